/*
 * Holds three public constant strings, card, source and destination, and nothing else.
 */
package com.ixnolin.ebank.mobilebanking.api.exception;

public class ErrorReasonHandler {

    public static final String CARD = "card";
    public static final String SOURCE = "source";
    public static final String DESTINATION = "destination";
}
