package com.alsavo.baseui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Stand-in for the app framework's list container: a pull list whose header row stays at position
 * 0, and an image shown when the list is empty.
 */
public class ListViewLayout extends FrameLayout {
    private final PullListView listView;
    private final ImageView emptyView;

    public ListViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new PullListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        emptyView = new ImageView(context);
        emptyView.setVisibility(GONE);
        addView(emptyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public PullListView getListView() {
        return listView;
    }

    /**
     * Hides the pull header; its row keeps position 0.
     */
    public void removeHeaderView() {
        listView.header.setVisibility(GONE);
    }

    public void setEmptyImage(int drawableResId) {
        emptyView.setImageResource(drawableResId);
    }

    public void setAllowRefresh(boolean allowRefresh) {
    }

    public void showEmpty() {
        emptyView.setVisibility(VISIBLE);
    }

    /**
     * Appends the rows to the list's adapter. This stand-in has no paging, so hasMore changes
     * nothing.
     */
    public void showData(List<?> data, boolean hasMore) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        ((DataAdapter) adapter).appendData(data);
        emptyView.setVisibility(GONE);
    }

    /**
     * A list with a pull-to-refresh header row; the stand-in neither refreshes nor loads more.
     */
    public static class PullListView extends ListView {
        private final View header;

        public PullListView(Context context) {
            super(context);
            header = new View(context);
            addHeaderView(header);
        }

        public void setPullRefreshEnable(boolean enable) {
        }

        public void setPullLoadEnable(boolean enable) {
        }

        public void stopRefresh() {
        }
    }
}
