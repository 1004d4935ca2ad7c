/*
 * Hook that HttpClient's network interceptor calls just before sending, when an OkHttp request's
 * tag implements it.
 */
package net.gartavex.exchange;

public interface ExchangeHttpClientEventHandler {
    void beforeNetworkExchange();
}
