/*
 * Receives a queued exchange's success or failure and can report whether it still wants that
 * outcome.
 */
package net.gartavex.exchange;

public interface ExchangeSubscriber {

    public boolean isStillWillingToExchange();

    public void exchangedAvecSuccess(ExchangeTaskAvecSuccess exchangeTaskAvecSuccess);

    public void exchangedAvecFailure(ExchangeTaskAvecFailure exchangeTaskAvecFailure);
}
