/*
 * Holds a request and the response it received, for ExchangeSubscriber.exchangedAvecSuccess. Both
 * values are fixed when the object is built.
 */
package net.gartavex.exchange;

import net.gartavex.exchange.core.Request;
import net.gartavex.exchange.core.Respond;

public final class ExchangeTaskAvecSuccess {
    public ExchangeTaskAvecSuccess(Request request, Respond respond) {
        setRequest(request);
        setRespond(respond);
    }

    private Request _Requst;

    public Request getRequest() {
        return _Requst;
    }

    private void setRequest(Request value) {
        _Requst = value;
    }

    private Respond _Respond;

    public Respond getRespond() {
        return _Respond;
    }

    private void setRespond(Respond value) {
        _Respond = value;
    }
}
