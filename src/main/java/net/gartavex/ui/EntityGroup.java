/*
 * Subclasses supply the items and set the name through the protected setter; the name is null
 * until a subclass sets it.
 */
package net.gartavex.ui;

import java.util.List;

import net.gartavex.data.Entity;

/**
 * A named section of entities for grouped lists; the name is a header text or a group key,
 * depending on the subclass.
 */
public abstract class EntityGroup<T extends Entity> {

    private String name;

    public String getName() {
        return name;
    }

    protected void setName(String name) {
        this.name = name;
    }

    public abstract List<T> getItems();
}
