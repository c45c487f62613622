// Stand-in for org.askerov.dynamicgrid's BaseDynamicGridAdapter: an adapter that keeps its own copy of the items, which a DynamicGridView reorders while a cell is dragged.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {
    public static final int INVALID_ID = -1;

    private final Context context;
    private final List<Object> items = new ArrayList<Object>();

    /** The number of columns is the grid's own (numColumns); it is not kept here. */
    public BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        this.context = context;
        this.items.addAll(items);
    }

    /** Replaces the copy of the items and redraws. */
    public void set(List<?> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /** Moves an item: removed at from, inserted at to. */
    public void reorderItems(int from, int to) {
        items.add(to, items.remove(from));
        notifyDataSetChanged();
    }

    int getItemsCount() {
        return items.size();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /** INVALID_ID for a position past the items, such as a subclass's extra cell. */
    @Override
    public long getItemId(int position) {
        return position >= 0 && position < items.size() ? position : INVALID_ID;
    }

    protected Context getContext() {
        return context;
    }
}
