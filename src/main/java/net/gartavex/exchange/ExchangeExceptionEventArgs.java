/*
 * Holds the request that failed and the exception caught while sending it, passed to
 * onExchangeException. The values are fixed when the object is built.
 */
package net.gartavex.exchange;

import net.gartavex.exchange.core.Request;

public final class ExchangeExceptionEventArgs {
    public ExchangeExceptionEventArgs(Request request, Exception error) {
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
