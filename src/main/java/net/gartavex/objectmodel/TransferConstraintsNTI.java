/*
 * Single shared fetcher of NTI transfer limits; observers of getCurrent() get the outcomes
 * described in TransferConstraints. A call to update while the last callback is still running is
 * only logged; otherwise a new NTI callback is made and its GET is enqueued through the current
 * Session.
 */
package net.gartavex.objectmodel;

import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.Session;

import okhttp3.CacheControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransferConstraintsNTI extends TransferConstraints {

    private static TransferConstraintsNTI _Current;

    public static TransferConstraintsNTI getCurrent() {
        if (_Current == null) {
            _Current = new TransferConstraintsNTI();
        }

        return _Current;
    }

    public void update(CacheControl cacheControl) throws LoginRequiredException {
        logger.debug("constraints update requested");

        // The check must see the old callback, so it runs before a new one is assigned.
        if (callback != null && callback.isRunning()) {
            logger.debug("the last constraint request is still Executing. cant execute {} constraints until the last has completed.", TransferType.NTI);
        } else {
            callback = new ConstraintsCallback(TransferType.NTI);

            if (Session.getCurrent() != null) {
                // cacheControl goes to Session as given; a reply served from cache is not
                // announced.
                call = Session.getCurrent().runGet(cacheControl, RequestFactory.getTransferConstraintsRequest(TransferType.NTI), tag);
                call.enqueue(callback);
            } else {
                logger.debug("Session is null, probably session has expired.");
            }
        }
    }

    // Debug
    private static final Logger logger = LoggerFactory.getLogger(TransferConstraintsNTI.class);
}
