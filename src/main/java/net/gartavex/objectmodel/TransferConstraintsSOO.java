/*
 * Lazily created singleton that starts an asynchronous download of the transfer constraints for
 * the SOO transfer type, using the call, callback and tag fields inherited from
 * TransferConstraints. update does nothing while the previous callback still reports running.
 * Otherwise it sends a GET through the current Session and enqueues it with a fresh
 * ConstraintsCallback that handles the response.
 */
package net.gartavex.objectmodel;

import net.gartavex.exchange.LoginRequiredException;
import net.gartavex.exchange.RequestFactory;
import net.gartavex.exchange.Session;

import okhttp3.CacheControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransferConstraintsSOO extends TransferConstraints {
	private static final Logger logger = LoggerFactory.getLogger(TransferConstraintsSOO.class);
	
	private static TransferConstraintsSOO _Current;

	public static TransferConstraintsSOO getCurrent() {
		if (_Current == null)
			_Current = new TransferConstraintsSOO();
		return _Current;
	}

	public void update(CacheControl cacheControl) throws LoginRequiredException {
		logger.debug("constraints update requested");
		// Only one request runs at a time: a running callback turns this call into a no-op instead
		// of cancelling it.
		if (this.callback != null && this.callback.isRunning()) {
			logger.debug("the last constraint request is still Executing. cant execute {} constraints until the last has completed.", TransferType.SOO);
			return;
		}
		
		// The callback is replaced before the session check, so a missing session still leaves
		// this new, never-enqueued callback for the next running check.
		this.callback = new ConstraintsCallback(TransferType.SOO);
		
		if (Session.getCurrent() == null) {
			logger.debug("Session is null, probably session has expired.");
			return;
		}
		
		this.call = Session.getCurrent().runGet(cacheControl, 
				RequestFactory.getTransferConstraintsRequest(TransferType.SOO),
				tag);
		this.call.enqueue(this.callback);
	}
}
