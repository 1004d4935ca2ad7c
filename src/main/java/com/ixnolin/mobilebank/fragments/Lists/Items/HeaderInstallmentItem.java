/*
 * Adds nothing to ColorBarHeaderItem, but as its own class it never equals a header of another
 * class that has the same id.
 */
package com.ixnolin.mobilebank.fragments.Lists.Items;

/**
 * Section header of a loan's installment list (one per pay status): the group's title over a bar in the group's colour.
 * Installments of one group share it; headers are equal by id.
 */
public class HeaderInstallmentItem extends ColorBarHeaderItem {

    public HeaderInstallmentItem(String id) {
        super(id);
    }
}
