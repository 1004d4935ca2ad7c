/*
 * Feeds a grid of square tiles, one TileWidget per Tile. Tiles are copied into a private list at
 * construction. On each call, getView sizes a newly created widget to one column of the screen
 * width, then resets the widget's background from the tile_colors array. It also resets the texts
 * and icon by looking up fields of R by the resource names the Tile carries. A failed lookup is
 * logged and falls back to an empty string or id 0.
 */
package com.ixnolin.mobilebank.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.telvavex.android.widget.TileWidget;
import com.ixnolin.mobilebank.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.gartavex.objectmodel.Tile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TileAdapter extends BaseAdapter {

    private static final Logger logger = LoggerFactory.getLogger(TileAdapter.class);
    private Context context;
    private final List<Tile> tiles;
    /**
     * Number of grid columns; it divides the screen width for the tile size, so it must be
     * non-zero.
     */
    int columnNum = 0;

    public TileAdapter(Context context, Collection<Tile> tiles, int columnNum) {
        this.context = context;
        // Copied, so later changes to the caller's collection do not alter what the adapter shows.
        this.tiles = new ArrayList<>(tiles);
        this.columnNum = columnNum;
    }

    /**
     * Find String resource from resource name string using Reflection
     */
    private static String getStringResource(Context context, String resourceName) {
        int id = 0;
        String resourceText = "";
        // A null or empty name returns the empty string without any reflection lookup.
        if (resourceName == null ||resourceName.length() ==0)
            return resourceText;
        try {
            // Reads the static int field of R.string that has this name to get its generated id,
            // then resolves that id to text in the current resources.
            id = R.string.class.getField(resourceName).getInt(null);
            resourceText = context.getResources().getString(id);
        } catch (IllegalAccessException e) {
            logger.error("ignored exception:",e);
        } catch (NoSuchFieldException e) {
            logger.error("ignored exception:",e);
        }
        return resourceText;
    }

    /**
     * Find Drawable resource from resource name string using Reflection
     */
    private static int getDrawableResourceID(Context context, String resourceName) {
        int id = 0;
        try {
            // There is no empty-name check here; an unknown name is logged and leaves id 0.
            id = R.drawable.class.getField(resourceName).getInt(null);
        } catch (IllegalAccessException e) {
            logger.error("ignored exception:",e);
        } catch (NoSuchFieldException e) {
            logger.error("ignored exception:",e);
        }
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TileWidget gridView;
        Tile t = tiles.get(position);

        if (convertView == null) {
            gridView = new TileWidget(this.context);

            // set layout parameters
            DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
            // Square cell: width and height are both the screen width divided by columnNum, e.g.
            // 1080 px over 3 columns gives 360 by 360 px. Only new widgets get this; recycled ones
            // keep their earlier size.
            gridView.setLayoutParams(new AbsListView.LayoutParams(metrics.widthPixels / columnNum,
                    metrics.widthPixels / columnNum));

        } else {
            gridView = (TileWidget) convertView;
        }

        // Color codes are 1-based: code 1 selects index 0 of tile_colors.
        int n = t.getBackgroundColorCode()-1;
        final TypedArray arr = context.getResources().obtainTypedArray(R.array.tile_colors);
        gridView.setBackgroundColor(arr.getColor(n, 0));
        // Returns the TypedArray to the framework; it must not be read after this.
        arr.recycle();

        gridView.setPrimaryText(getStringResource(this.context, t.getPrimaryTextResId()));
        gridView.setSecondaryText(getStringResource(this.context, t.getSecondaryTextResId()));
        gridView.setImage(getDrawableResourceID(this.context, t.getIconResId()));
        return gridView;
    }

    @Override
    public int getCount() {
        return tiles.size();
    }

    @Override
    public Object getItem(int position) {
        return tiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
