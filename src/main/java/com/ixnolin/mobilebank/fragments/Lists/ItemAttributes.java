/*
 * Holds a list item's display attributes: a bar color, a divider color and a header given either
 * as text or as a resource ID. Each constructor sets only one header form, leaving the other at
 * its default.
 */
package com.ixnolin.mobilebank.fragments.Lists;

public class ItemAttributes {
    int barColor;
    int dividerColor;
    String headerName;
    /**
     * Stays 0 unless set by the two-argument constructor or its setter.
     */
    int headerNameResourceID;

    public ItemAttributes(int barColor, int dividerColor, String headerName) {
        this.barColor = barColor;
        this.dividerColor = dividerColor;
        this.headerName = headerName;
    }

    /**
     * Divider color copies the bar color here, and headerName stays null.
     */
    public ItemAttributes(int barColor, int headerNameResourceID) {
        this.barColor = barColor;
        this.dividerColor = barColor;
        this.headerNameResourceID = headerNameResourceID;
    }

    /**
     * Sets no header, so headerName is null and the resource ID is 0.
     */
    public ItemAttributes(int barColor) {
        this.barColor = barColor;
        this.dividerColor = barColor;
    }

    public int getBarColor() {
        return barColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public String getHeaderName() {
        return headerName;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    public int getHeaderNameResourceID() {
        return headerNameResourceID;
    }

    public void setHeaderNameResourceID(int headerNameResourceID) {
        this.headerNameResourceID = headerNameResourceID;
    }
}
