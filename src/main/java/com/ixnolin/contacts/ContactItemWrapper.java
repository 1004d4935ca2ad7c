/*
 * A plain holder with getters and setters; nothing here fills or checks the fields, so name and
 * familyName stay null until set and id starts at 0.
 */
package com.ixnolin.contacts;

/**
 * A contact reduced to what the list sorts and groups on: its id and its name and family name in
 * the current language.
 */
public class ContactItemWrapper {

    private int id;
    private String name;
    private String familyName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }
}
