/*
 * Orders objects by the date they expose, in the direction set at construction.
 */
package net.gartavex.data;

public class SortByDateComparator implements java.util.Comparator<SortableByDate>{
    private SortOrder _SortOrder;
    public SortOrder getSortOrder(){
        return _SortOrder;
    }
    public SortByDateComparator(SortOrder order){
        _SortOrder = order;
    }
    public int compare(SortableByDate a, SortableByDate b){
        // Ascending negates the comparison, so later dates sort first; Descending or a null order
        // keeps earlier dates first.
        if(_SortOrder == SortOrder.Ascending){
            return a.getSortableDate().compareTo(b.getSortableDate())*-1;
        }else{
            return a.getSortableDate().compareTo(b.getSortableDate());
        }

    }
}
