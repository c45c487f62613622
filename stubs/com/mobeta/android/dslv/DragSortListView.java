// Stand-in for the swipe-menu DragSortListView the app uses: a ListView whose rows move to a new place by a long press and drag (DropListener), and, when remove is enabled, swipe left to show the menu its SwipeMenuCreator builds (OnMenuItemClickListener).
package com.mobeta.android.dslv;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import cn.swu.swipemenulistview.SwipeMenu;
import cn.swu.swipemenulistview.SwipeMenuCreator;
import cn.swu.swipemenulistview.SwipeMenuItem;
import cn.swu.swipemenulistview.SwipeMenuListsener;

import java.util.List;

public class DragSortListView extends ListView {
    /** position: the row in the caller's adapter (headers not counted); index: the menu item. */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /** Called once a dragged row is let go; to is its new index in the adapter. */
    public interface DropListener {
        void drop(int from, int to);
    }

    /**
     * Speed, in pixels per ms, at which the list scrolls while a dragged row is held near its top or
     * bottom edge; w runs from 0 to 1 towards the edge, t is the time in ms since the last step.
     */
    public interface DragScrollProfile {
        float getSpeed(float w, long t);
    }

    private static final int NONE = 0, SWIPE = 1, DRAG = 2, SKIP = 3;

    private SwipeMenuCreator creator;
    private OnMenuItemClickListener menuListener;
    private DropListener dropListener;
    private DragScrollProfile scrollProfile = new DragScrollProfile() {
        @Override
        public float getSpeed(float w, long t) {
            return w;
        }
    };
    private boolean removeEnabled;
    /** On until a screen turns it off, as the screens that don't reorder do. */
    private boolean dragEnabled = true;
    private boolean inScroller;
    private ListAdapter userAdapter;

    private final int slop;
    private int mode = NONE;
    private float downX, downY, lastY;
    private Row touchRow;
    private float startOffset;
    private int openPos = INVALID_POSITION;
    private int dragPos = INVALID_POSITION;
    private Bitmap dragImage;
    private float grabDy;
    private final Paint dragPaint = new Paint();
    private boolean scrolling;
    private long lastScrollTime;

    private final DataSetObserver closer = new DataSetObserver() {
        @Override
        public void onChanged() {
            openPos = INVALID_POSITION;
        }

        @Override
        public void onInvalidated() {
            openPos = INVALID_POSITION;
        }
    };

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    private final Runnable dragScroll = new Runnable() {
        @Override
        public void run() {
            float band = getHeight() / 4f;
            float w;
            int dir;
            if (mode != DRAG || band <= 0) {
                scrolling = false;
                return;
            } else if (lastY < band) {
                w = (band - lastY) / band;
                dir = -1;
            } else if (lastY > getHeight() - band) {
                w = (lastY - getHeight() + band) / band;
                dir = 1;
            } else {
                scrolling = false;
                return;
            }
            if (!canScrollList(dir)) {
                scrolling = false;
                return;
            }
            long now = SystemClock.uptimeMillis();
            long t = Math.max(1, now - lastScrollTime);
            lastScrollTime = now;
            int dy = (int) (dir * scrollProfile.getSpeed(Math.min(1f, w), t) * t);
            if (dy != 0) {
                scrollListBy(dy);
                invalidate();
            }
            postOnAnimation(this);
        }
    };

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        dragPaint.setAlpha(200);
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setOnMenuClickListner(OnMenuItemClickListener listener) {
        menuListener = listener;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setDragScrollProfile(DragScrollProfile profile) {
        if (profile != null) {
            scrollProfile = profile;
        }
    }

    /** Lets a swipe to the left open a row's menu. */
    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    /** Lets a long press pick a row up and drag it to a new place. */
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /** For a list inside a ScrollView: it takes the height of all its rows. */
    public void setInscoller(boolean inScroller) {
        this.inScroller = inScroller;
        requestLayout();
    }

    /** Opens the menu of a shown row if the adapter lets it open. */
    public void smoothOpenMenu(int position) {
        Row row = rowFor(position);
        if (canOpen(row)) {
            openRow(row);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (userAdapter != null) {
            userAdapter.unregisterDataSetObserver(closer);
        }
        userAdapter = adapter;
        openPos = INVALID_POSITION;
        if (adapter != null) {
            adapter.registerDataSetObserver(closer);
        }
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (inScroller) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mode = NONE;
                downX = ev.getX();
                downY = lastY = ev.getY();
                touchRow = rowAt(ev.getX(), ev.getY());
                if (openPos != INVALID_POSITION) {
                    Row open = rowFor(openPos);
                    // A touch anywhere but on the open menu closes it and does nothing else.
                    if (touchRow == null || touchRow != open || ev.getX() < touchRow.getRight() - touchRow.menuWidth) {
                        closeMenu();
                        mode = SKIP;
                        return true;
                    }
                }
                if (dragEnabled && touchRow != null) {
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                lastY = ev.getY();
                if (mode == SKIP) {
                    return true;
                } else if (mode == DRAG) {
                    moveDrag();
                    return true;
                } else if (mode == SWIPE) {
                    float offset = startOffset + ev.getX() - downX;
                    touchRow.setOffset(Math.max(-touchRow.menuWidth, Math.min(0, offset)));
                    return true;
                }
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dx) > slop || Math.abs(dy) > slop) {
                    removeCallbacks(longPress);
                }
                if (Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy) && removeEnabled && canOpen(touchRow)) {
                    mode = SWIPE;
                    startOffset = touchRow.offset;
                    cancelSuper(ev);
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                int was = mode;
                mode = NONE;
                if (was == SKIP) {
                    return true;
                } else if (was == SWIPE) {
                    if (action == MotionEvent.ACTION_UP && touchRow.offset < -touchRow.menuWidth / 2f) {
                        openRow(touchRow);
                    } else {
                        if (openPos == touchRow.position) {
                            openPos = INVALID_POSITION;
                        }
                        touchRow.animateTo(0);
                    }
                    return true;
                } else if (was == DRAG) {
                    endDrag(action == MotionEvent.ACTION_UP);
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mode == DRAG && dragImage != null) {
            canvas.drawBitmap(dragImage, 0, lastY - grabDy, dragPaint);
        }
    }

    private void cancelSuper(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private boolean canOpen(Row row) {
        if (row == null || row.menu == null || row.menuWidth <= 0) {
            return false;
        }
        return !(userAdapter instanceof SwipeMenuListsener)
                || ((SwipeMenuListsener) userAdapter).getMenuCanOpen(row.position);
    }

    private void openRow(Row row) {
        if (openPos != INVALID_POSITION && openPos != row.position) {
            closeMenu();
        }
        openPos = row.position;
        row.animateTo(-row.menuWidth);
    }

    private void closeMenu() {
        Row row = rowFor(openPos);
        openPos = INVALID_POSITION;
        if (row != null) {
            row.animateTo(0);
        }
    }

    private void menuClicked(Row row, int index) {
        int position = row.position;
        openPos = INVALID_POSITION;
        row.animateTo(0);
        if (menuListener != null) {
            menuListener.onMenuItemClick(position, row.menu, index);
        }
    }

    private Row rowFor(int position) {
        if (position == INVALID_POSITION) {
            return null;
        }
        View v = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        return v instanceof Row ? (Row) v : null;
    }

    private Row rowAt(float x, float y) {
        int p = pointToPosition((int) x, (int) y);
        View v = p == INVALID_POSITION ? null : getChildAt(p - getFirstVisiblePosition());
        return v instanceof Row ? (Row) v : null;
    }

    private void startDrag() {
        if (mode != NONE || touchRow == null || touchRow.getParent() != this) {
            return;
        }
        mode = DRAG;
        dragPos = touchRow.position;
        dragImage = Bitmap.createBitmap(Math.max(1, touchRow.getWidth()), Math.max(1, touchRow.getHeight()),
                Bitmap.Config.ARGB_8888);
        touchRow.draw(new Canvas(dragImage));
        grabDy = lastY - touchRow.getTop();
        touchRow.setVisibility(INVISIBLE);
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, downX, lastY, 0);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        getParent().requestDisallowInterceptTouchEvent(true);
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        invalidate();
    }

    private void moveDrag() {
        invalidate();
        if (!scrolling) {
            scrolling = true;
            lastScrollTime = SystemClock.uptimeMillis();
            postOnAnimation(dragScroll);
        }
    }

    private void endDrag(boolean drop) {
        int from = dragPos;
        int to = targetPosition();
        dragPos = INVALID_POSITION;
        dragImage = null;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Row) {
                getChildAt(i).setVisibility(VISIBLE);
            }
        }
        if (drop && from != INVALID_POSITION && to != INVALID_POSITION && from != to && dropListener != null) {
            dropListener.drop(from, to);
        }
        invalidateViews();
    }

    /** The adapter index of the row under the middle of the dragged row. */
    private int targetPosition() {
        int n = getChildCount();
        int count = userAdapter == null ? 0 : userAdapter.getCount();
        if (n == 0 || count == 0 || dragImage == null) {
            return INVALID_POSITION;
        }
        float y = lastY - grabDy + dragImage.getHeight() / 2f;
        int i = 0;
        while (i < n - 1 && y >= getChildAt(i + 1).getTop()) {
            i++;
        }
        int p = getFirstVisiblePosition() + i - getHeaderViewsCount();
        return Math.max(0, Math.min(count - 1, p));
    }

    /** Wraps each row of the caller's adapter in a Row that carries its swipe menu. */
    private class MenuAdapter extends BaseAdapter implements WrapperListAdapter {
        private final ListAdapter inner;

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return inner;
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public boolean isEnabled(int position) {
            return inner.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return inner.areAllItemsEnabled();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            inner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            inner.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = (Row) convertView;
            View content = inner.getView(position, row == null ? null : row.content, DragSortListView.this);
            if (row == null) {
                row = new Row(getContext());
            }
            row.bind(position, content);
            return row;
        }
    }

    /** A row: the caller's view, with the menu laid out just past its right edge; both slide left to open. */
    private class Row extends ViewGroup {
        View content;
        SwipeMenu menu;
        LinearLayout menuView;
        int menuWidth;
        int position;
        float offset;
        ValueAnimator anim;

        Row(Context context) {
            super(context);
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        void bind(int position, View view) {
            this.position = position;
            if (content != view) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                addView(view, 0);
            }
            boolean rebuild = userAdapter instanceof SwipeMenuListsener
                    && ((SwipeMenuListsener) userAdapter).getMenuNeedUpdate(position);
            if (creator != null && (menu == null || rebuild)) {
                SwipeMenu m = new SwipeMenu();
                creator.create(m);
                setMenu(m);
            }
            if (anim != null) {
                anim.cancel();
                anim = null;
            }
            setOffset(position == openPos ? -menuWidth : 0);
            setVisibility(position == dragPos ? INVISIBLE : VISIBLE);
        }

        private void setMenu(SwipeMenu m) {
            if (menuView != null) {
                removeView(menuView);
            }
            menu = m;
            menuWidth = 0;
            menuView = new LinearLayout(getContext());
            List<SwipeMenuItem> items = m.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView tv = new TextView(getContext());
                tv.setText(item.getTitle());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                tv.setTextColor(item.getTitleColor());
                tv.setGravity(Gravity.CENTER);
                tv.setBackground(item.getBackground());
                final int index = i;
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menuClicked(Row.this, index);
                    }
                });
                menuView.addView(tv, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
            addView(menuView);
        }

        void setOffset(float x) {
            offset = x;
            content.setTranslationX(x);
            if (menuView != null) {
                menuView.setTranslationX(x);
            }
        }

        void animateTo(float target) {
            if (anim != null) {
                anim.cancel();
            }
            anim = ValueAnimator.ofFloat(offset, target);
            anim.setDuration(200);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator a) {
                    setOffset((Float) a.getAnimatedValue());
                }
            });
            anim.start();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams lp = content.getLayoutParams();
            int h = lp == null ? LayoutParams.WRAP_CONTENT : lp.height;
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, h));
            int height = content.getMeasuredHeight();
            if (menuView != null) {
                menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            content.layout(0, 0, r - l, b - t);
            if (menuView != null) {
                menuView.layout(r - l, 0, r - l + menuWidth, b - t);
            }
        }
    }
}
