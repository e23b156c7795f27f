/*
 * Draws five rows from its adapter and turns them with touch, showing the current item bold in the
 * middle with its unit. Every setter ends in rebuild, which throws away the rows and asks the
 * adapter for new ones. A change to the adapter's data therefore shows only after one of the
 * setters runs. Drags and flings go through a GestureDetector that moves the current item by whole
 * steps. The interception flag hands the touch from the rows to the wheel once a drag starts.
 */
package com.cyriria.wheel.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical wheel: the current item of its adapter in the middle, two items on each side. A drag
 * or fling turns it a whole item at a time, so it always rests on an item; a tap on an item turns
 * it there. A cyclic wheel goes round from the last item to the first.
 */
public class WheelView extends LinearLayout
{
    /**
     * Items above and below the middle; with 2, rebuild makes 5 rows.
     */
    private static final int SIDE_ITEMS = 2;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private boolean cyclic;
    private String unit;
    private boolean dragging;
    /**
     * Scroll distance not yet turned into steps, carried between onScroll calls and cleared at
     * each touch-down.
     */
    private float dragged;
    private final GestureDetector gestures;

    public WheelView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e)
            {
                dragged = 0;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                dragging = true;
                dragged += distanceY;
                // distanceY is positive when the finger moves up, so moving up turns to later
                // items. With rows 40 high, 95 accumulated gives 2 steps and leaves 15; -95 gives
                // -2 and leaves -15, as the cast cuts toward zero.
                int steps = (int) (dragged / itemHeight());
                if (steps != 0)
                {
                    dragged -= steps * itemHeight();
                    setCurrentItem(currentItem + steps);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                // Positive velocity is a downward fling, so the wheel goes back: 800 px/s with
                // rows 40 high is 800 / 160, which is 5 items back.
                setCurrentItem(currentItem - (int) (velocityY / (itemHeight() * 4)));
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter adapter)
    {
        viewAdapter = adapter;
        // Runs the current index through the new adapter's bounds and rebuilds.
        setCurrentItem(currentItem);
    }

    public int getCurrentItem()
    {
        return currentItem;
    }

    public void setCurrentItem(int index)
    {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count > 0)
        {
            // With 12 items, cyclic turns -1 into 11 and 12 into 0; otherwise -1 becomes 0 and 15
            // becomes 11. With no items the index is kept as it is.
            index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
        }
        currentItem = index;
        rebuild();
    }

    public void setCyclic(boolean isCyclic)
    {
        cyclic = isCyclic;
        rebuild();
    }

    public void setUnit(String unitText)
    {
        unit = unitText;
        rebuild();
    }

    /** The adapter index shown at offset from the middle, or -1 for an empty place. */
    private int indexAt(int offset)
    {
        // Cyclic with 3 items and current 0, offset -2 gives 1, so a short list repeats on the
        // wheel. Non-cyclic, offsets past either end give -1.
        int count = viewAdapter.getItemsCount();
        int index = currentItem + offset;
        if (cyclic && count > 0)
        {
            return ((index % count) + count) % count;
        }
        return index >= 0 && index < count ? index : -1;
    }

    private void rebuild()
    {
        removeAllViews();
        if (viewAdapter == null)
        {
            return;
        }
        for (int offset = -SIDE_ITEMS; offset <= SIDE_ITEMS; offset++)
        {
            final int index = indexAt(offset);
            // convertView is always null, so each rebuild makes new views.
            View item = index < 0 ? viewAdapter.getEmptyItem(null, this) : viewAdapter.getItem(index, null, this);
            if (offset == 0 && item instanceof TextView)
            {
                TextView text = (TextView) item;
                text.setTypeface(null, Typeface.BOLD);
                if (unit != null)
                {
                    // append keeps the adapter's text and adds the unit after a space.
                    text.append(" " + unit);
                }
            }
            // Empty places get no click listener, so a tap there does nothing; a tap on a row
            // makes it current.
            if (index >= 0)
            {
                item.setOnClickListener(new OnClickListener()
                {
                    public void onClick(View v)
                    {
                        setCurrentItem(index);
                    }
                });
            }
            addView(item);
        }
    }

    private int itemHeight()
    {
        int h = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
        // Before layout the rows measure 0, so 40 is used, which keeps the gesture divisions from
        // dividing by zero.
        return h > 0 ? h : 40;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        gestures.onTouchEvent(ev);
        // Taps reach the rows until onScroll sets dragging; from then on the wheel takes the
        // events.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        gestures.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)
        {
            // The drag flag ends with the gesture, so the next touch starts with the rows again.
            dragging = false;
        }
        return true;
    }
}
