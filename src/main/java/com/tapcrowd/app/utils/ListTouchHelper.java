package com.tapcrowd.app.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Swipe and long-press on the rows of a list. A row swiped sideways is handed to the callback as
 * selected; a long press is reported with its position. Swipes are not taken while the list
 * scrolls, until the scroll ends or startSelection is called.
 */
public class ListTouchHelper implements View.OnTouchListener {

    public interface Callback {
        void onItemsSelected(ListView view, int[] positions);

        boolean onItemLongPress(int position);
    }

    private final GestureDetector detector;
    private boolean paused;

    public ListTouchHelper(final ListView listView, final Callback callback) {
        detector = new GestureDetector(listView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                int position = down == null ? ListView.INVALID_POSITION : listView.pointToPosition((int) down.getX(), (int) down.getY());
                if (paused || position == ListView.INVALID_POSITION || Math.abs(velocityX) <= Math.abs(velocityY)
                        || Math.abs(up.getX() - down.getX()) < listView.getWidth() / 3f) {
                    return false;
                }
                callback.onItemsSelected(listView, new int[]{position});
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int position = listView.pointToPosition((int) e.getX(), (int) e.getY());
                if (position != ListView.INVALID_POSITION) {
                    callback.onItemLongPress(position);
                }
            }
        });
    }

    /** Takes swipes again. */
    public void startSelection() {
        paused = false;
    }

    /** Pauses swipes while the list is scrolled by touch. */
    public AbsListView.OnScrollListener getScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                paused = scrollState == SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return detector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP;
    }
}
