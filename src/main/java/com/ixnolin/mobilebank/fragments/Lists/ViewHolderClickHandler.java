/*
 * Click and long-click callbacks that receive the clicked row's string id.
 */
package com.ixnolin.mobilebank.fragments.Lists;

public interface ViewHolderClickHandler {
    void onClick(String id);

    boolean onLongClick(String id);
}
