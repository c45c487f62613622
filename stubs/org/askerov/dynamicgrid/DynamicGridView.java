// Stand-in for org.askerov.dynamicgrid's DynamicGridView: a GridView with an edit mode in which the held cell follows the finger, the adapter's items move as it passes other cells (OnDragListener) and letting go ends the drag (OnDropListener).
package org.askerov.dynamicgrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

public class DynamicGridView extends GridView {
    public interface OnDropListener {
        void onActionDrop();
    }

    /** Each move is reported as one step to a neighbouring position (a swap of two cells). */
    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    private OnDropListener dropListener;
    private OnDragListener dragListener;
    private boolean editMode;
    private boolean pointerDown;
    private boolean dragging;
    private boolean cancelSent;
    private int dragPos = INVALID_POSITION;
    private View hidden;
    private Bitmap dragImage;
    private float lastX, lastY, grabDx, grabDy;
    private final Paint dragPaint = new Paint();

    public DynamicGridView(Context context) {
        this(context, null);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragPaint.setAlpha(200);
    }

    public void setOnDropListener(OnDropListener listener) {
        dropListener = listener;
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /** Starts edit mode and drags the cell at position while a finger is down (as on a long press). */
    public void startEditMode(int position) {
        // Unlike the library's DynamicGridView, which by default starts its cells wobbling when
        // edit mode begins, this stub only sets the flag. If a finger is down, it also starts the
        // drag; no cell is animated.
        editMode = true;
        if (pointerDown && !dragging) {
            startDrag(position);
        }
    }

    public void stopEditMode() {
        editMode = false;
        dragging = false;
        dragPos = INVALID_POSITION;
        dragImage = null;
        hideDragged();
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        lastX = ev.getX();
        lastY = ev.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            pointerDown = true;
            if (editMode && !dragging) {
                startDrag(pointToPosition((int) lastX, (int) lastY));
            }
        }
        if (dragging) {
            if (!cancelSent) {
                cancelSent = true;
                long now = SystemClock.uptimeMillis();
                MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, lastX, lastY, 0);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            if (action == MotionEvent.ACTION_MOVE) {
                moveDrag();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                pointerDown = false;
                endDrag();
            }
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pointerDown = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        hideDragged();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragging && dragImage != null) {
            canvas.drawBitmap(dragImage, lastX - grabDx, lastY - grabDy, dragPaint);
        }
    }

    private BaseDynamicGridAdapter gridAdapter() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof BaseDynamicGridAdapter ? (BaseDynamicGridAdapter) adapter : null;
    }

    private void startDrag(int position) {
        BaseDynamicGridAdapter adapter = gridAdapter();
        View cell = getChildAt(position - getFirstVisiblePosition());
        if (adapter == null || cell == null || position < 0 || position >= adapter.getItemsCount()) {
            return;
        }
        dragging = true;
        cancelSent = false;
        dragPos = position;
        dragImage = Bitmap.createBitmap(Math.max(1, cell.getWidth()), Math.max(1, cell.getHeight()),
                Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(dragImage));
        grabDx = lastX - cell.getLeft();
        grabDy = lastY - cell.getTop();
        hideDragged();
        getParent().requestDisallowInterceptTouchEvent(true);
        if (dragListener != null) {
            dragListener.onDragStarted(position);
        }
        invalidate();
    }

    private void moveDrag() {
        // The library's view scrolls the grid when the dragged cell nears its top or bottom edge,
        // and it animates the other cells sliding to their new places. This stub does neither: it
        // reorders the adapter's items and redraws at once, so only cells on screen can be
        // targets.
        invalidate();
        BaseDynamicGridAdapter adapter = gridAdapter();
        int target = pointToPosition((int) lastX, (int) lastY);
        if (adapter == null || target == INVALID_POSITION || target >= adapter.getItemsCount() || target == dragPos) {
            return;
        }
        int from = dragPos;
        int step = target > dragPos ? 1 : -1;
        while (dragPos != target) {
            int next = dragPos + step;
            if (dragListener != null) {
                dragListener.onDragPositionsChanged(dragPos, next);
            }
            dragPos = next;
        }
        adapter.reorderItems(from, target);
    }

    private void endDrag() {
        dragging = false;
        dragPos = INVALID_POSITION;
        dragImage = null;
        hideDragged();
        invalidate();
        if (dropListener != null) {
            dropListener.onActionDrop();
        }
    }

    /** Keeps the dragged item's cell invisible (its image follows the finger) and shows the others. */
    private void hideDragged() {
        View v = dragging ? getChildAt(dragPos - getFirstVisiblePosition()) : null;
        if (hidden != v) {
            if (hidden != null) {
                hidden.setVisibility(VISIBLE);
            }
            if (v != null) {
                v.setVisibility(INVISIBLE);
            }
            hidden = v;
        }
    }
}
