/*
 * Backs an Android list with the entities in _ArrayList, which supplies the count, items and row
 * ids, and separately tracks one selected position. The position is a bare index, with -1 meaning
 * none.
 */
package net.gartavex.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import net.gartavex.data.Entity;

public class EntityAdapter<T extends Entity> extends BaseAdapter {

    protected ArrayList<T> _ArrayList;
    protected LayoutInflater _Inflater;

    /**
     * -1 marks no selection. clearSelection restores it, and hasSelectedItem tests against it.
     */
    private int selectedPosition = -1;

    @Override
    public int getCount() {
        return _ArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return _ArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids come from each entity's getId, so an id follows its item rather than its
        // position.
        return _ArrayList.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void clearSelection() {
        selectedPosition = -1;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public boolean hasSelectedItem() {
        return (selectedPosition != -1);
    }
}
