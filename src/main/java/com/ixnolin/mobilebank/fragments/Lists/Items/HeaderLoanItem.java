/*
 * Adds nothing to ColorBarHeaderItem, but as its own class it never equals a header of another
 * class that has the same id.
 */
package com.ixnolin.mobilebank.fragments.Lists.Items;

/**
 * Section header of the loan, card, branch and cheque-book lists: the group's title over a bar in the group's colour. Items of one
 * group share it; headers are equal by id.
 */
public class HeaderLoanItem extends ColorBarHeaderItem {

    public HeaderLoanItem(String id) {
        super(id);
    }
}
