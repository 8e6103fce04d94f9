package com.alsavo.baseui.listview;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app framework's list adapter: it holds the rows; subclasses build the views.
 */
public abstract class DataAdapter extends BaseAdapter {
    protected List<Object> items = new ArrayList<>();

    public DataAdapter(ViewHolderDelegate delegate) {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void appendData(List<?> data) {
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void clearData() {
        items.clear();
        notifyDataSetChanged();
    }

    public void removeItem(Object item) {
        items.remove(item);
    }
}
