/*
 * A ListView that calls its load listener when scrolled to the bottom and its refresh listener
 * when pulled down from the top. Each request sets a busy flag that blocks further requests until
 * the owner calls onLoadComplete or onRefreshComplete. After each page, setResultSize decides
 * through hasMore whether more pages are asked for. The footer always stays in the list;
 * setLoadEnable only hides it.
 */
package com.cyriria.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevik.tsvalarmnew.R;

/**
 * A list that asks for the next page when it is scrolled to its end and for a refresh when it is
 * pulled down at its top. Its footer row stands at position adapter.getCount(); there is no header,
 * so positions are data indexes.
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener
{
    public interface OnLoadListener
    {
        void onLoad();
    }

    public interface OnRefreshListener
    {
        void onRefresh();
    }

    /** How far a pull at the top must go, in pixels, to ask for a refresh. */
    private static final int PULL_DISTANCE = 100;

    private OnLoadListener loadListener;
    private OnRefreshListener refreshListener;
    private boolean loadEnable = true;
    private boolean refreshEnable = true;
    private boolean isLoading = false;
    private boolean isRefreshing = false;
    private boolean hasMore = true;
    /**
     * Compared with each result size; a result below it ends paging.
     */
    private int pageSize = 10;
    /**
     * -1 when the touch did not start with the first row visible, which turns the pull check off.
     */
    private float downY = -1;
    private final TextView footer;

    public MyListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        footer = new TextView(context);
        footer.setPadding(16, 16, 16, 16);
        footer.setText(R.string.nextstep);
        addFooterView(footer);
        setOnScrollListener(this);
    }

    public void setOnLoadListener(OnLoadListener listener)
    {
        loadListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener listener)
    {
        refreshListener = listener;
    }

    public void setLoadEnable(boolean enable)
    {
        loadEnable = enable;
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setRefreshEnable(boolean enable)
    {
        refreshEnable = enable;
    }

    public void setPageSize(int size)
    {
        pageSize = size;
    }

    /** A result of fewer than a page means there is no more data. */
    public void setResultSize(int size)
    {
        // With page size 10, a result of 7 sets hasMore false and the footer shows the all-loaded
        // text, while a result of 10 keeps paging on.
        hasMore = size >= pageSize;
        footer.setText(hasMore ? R.string.nextstep : R.string.toast_all_data_load);
    }

    public void onLoadComplete()
    {
        isLoading = false;
    }

    public void onRefreshComplete()
    {
        isRefreshing = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // The footer is always counted, so an empty list has a total of 1 and never loads.
        // Otherwise, reaching the last row, footer included, asks once for the next page.
        if (totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount
                && loadEnable && hasMore && !isLoading && loadListener != null)
        {
            // Set before the call, so scroll events fired during onLoad cannot start a second
            // load.
            isLoading = true;
            loadListener.onLoad();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // A pull only counts when the first row is visible at touch-down.
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // Down at y 50 and up at 180 is 130 pixels, past the 100 needed, so a refresh is
                // asked for.
                if (downY >= 0 && ev.getY() - downY > PULL_DISTANCE && refreshEnable
                        && !isRefreshing && refreshListener != null)
                {
                    isRefreshing = true;
                    refreshListener.onRefresh();
                }
                downY = -1;
                break;
        }
        // ListView still handles the scrolling, so the pull check watches the touch without
        // consuming it.
        return super.onTouchEvent(ev);
    }
}
