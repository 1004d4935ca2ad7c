/*
 * Holds a request and the exception that ended its task, for
 * ExchangeSubscriber.exchangedAvecFailure. Both values are fixed when the object is built.
 */
package net.gartavex.exchange;

import net.gartavex.exchange.core.Request;

public final class ExchangeTaskAvecFailure {
    public ExchangeTaskAvecFailure(Request request, Exception error) {
        setRequest(request);
        setError(error);
    }

    private Request _Requst;

    public Request getRequest() {
        return _Requst;
    }

    private void setRequest(Request value) {
        _Requst = value;
    }

    private Exception _Error;

    public Exception getError() {
        return _Error;
    }

    private void setError(Exception value) {
        _Error = value;
    }
}
