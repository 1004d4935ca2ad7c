/*
 * Orders objects by the sign text they expose, ignoring case, in the direction set at
 * construction.
 */
package net.gartavex.data;

public class SortBySignComparator implements java.util.Comparator<SortableBySign>{
    private SortOrder _SortOrder;
    public SortOrder getSortOrder(){
        return _SortOrder;
    }
    public SortBySignComparator(SortOrder order){
        _SortOrder = order;
    }
    public int compare(SortableBySign a, SortableBySign b){
        // Ascending negates the comparison, so "b" sorts before "A"; Descending or a null order
        // keeps "A" before "b".
        if(_SortOrder == SortOrder.Ascending){
            return a.getSortableSign().compareToIgnoreCase(b.getSortableSign())*-1;
        }else{
            return a.getSortableSign().compareToIgnoreCase(b.getSortableSign());
        }

    }
}
