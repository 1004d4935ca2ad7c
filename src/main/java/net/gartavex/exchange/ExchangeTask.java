/*
 * Binds a subscriber to the request to be run for it. Both are set only through the constructor.
 * reNew builds a new task for the same subscriber, using the Request returned by Request.reNew.
 */
package net.gartavex.exchange;

import net.gartavex.exchange.core.Request;

public final class ExchangeTask {
    public ExchangeTask(ExchangeSubscriber subscriber, Request request) {
        setSubscriber(subscriber);
        setRequest(request);
    }

    private ExchangeSubscriber _subscriber;

    public ExchangeSubscriber getSubscriber() {
        return _subscriber;
    }

    private void setSubscriber(ExchangeSubscriber value) {
        _subscriber = value;
    }

    private Request _Requst;

    public Request getRequest() {
        return _Requst;
    }

    private void setRequest(Request value) {
        _Requst = value;
    }

    /**
     * The subscriber is shared with the new task, while the request comes from _Requst.reNew().
     */
    public ExchangeTask reNew() {
        return new ExchangeTask(_subscriber, _Requst.reNew());
    }
}
