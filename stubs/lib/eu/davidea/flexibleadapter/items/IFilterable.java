// Stand-in for eu.davidea:flexible-adapter (not served by any registry here): search filtering.
package eu.davidea.flexibleadapter.items;

/** An item that the adapter's search text can match. */
public interface IFilterable {

    /**
     * @param constraint the adapter's search text, trimmed and lower-cased
     * @return true to keep the item shown
     */
    boolean filter(String constraint);
}
