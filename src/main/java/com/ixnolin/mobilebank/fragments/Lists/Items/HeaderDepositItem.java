/*
 * Adds nothing to ColorBarHeaderItem, but as its own class it never equals a header of another
 * class that has the same id.
 */
package com.ixnolin.mobilebank.fragments.Lists.Items;

/**
 * Section header of the deposit list (one per deposit type): the group's title over a bar in the group's colour. Items of one
 * group share it; headers are equal by id.
 */
public class HeaderDepositItem extends ColorBarHeaderItem {

    public HeaderDepositItem(String id) {
        super(id);
    }
}
