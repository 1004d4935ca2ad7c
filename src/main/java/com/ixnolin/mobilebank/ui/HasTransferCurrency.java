/*
 * Declares one no-argument setTransferCurrency callback for implementers to fill in.
 */
package com.ixnolin.mobilebank.ui;

public interface HasTransferCurrency {

    void setTransferCurrency();
}
