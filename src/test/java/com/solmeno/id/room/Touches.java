package com.solmeno.id.room;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solmeno.id.AppHost;
import com.solmeno.id.Dialogs;
import com.solmeno.id.HomeActivity;
import com.solmeno.id.fragment.HomeFragment;
import com.solmeno.id2ui.am.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** The user's part in the room and device tests: taps, drags and swipes (as MotionEvents), sheet and dialog answers. */
public final class Touches {

    private Touches() {
    }

    /** The view of the home tab. */
    public static View homeTab(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) return f.getView();
        }
        throw new AssertionError("no home tab");
    }

    /** The grid of the home tab. */
    public static GridView homeGrid(HomeActivity home) {
        return (GridView) homeTab(home).findViewById(R.id.grid_data);
    }

    /** The first line of each cell shown, in order ("" for the add cell). */
    public static List<String> names(GridView grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            TextView name = (TextView) cell.findViewById(R.id.item_info1);
            names.add(name.getVisibility() == View.VISIBLE ? name.getText().toString() : "");
        }
        return names;
    }

    /** Taps the cell at `position`. */
    public static void tap(AppHost host, AbsListView grid, int position) {
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        host.settle();
    }

    /** Opens group `group` of the list by tapping its header, then taps the child row named `name`. */
    public static View tapChild(AppHost host, ExpandableListView list, int group, String name) {
        if (!list.isGroupExpanded(group)) {
            int at = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
            list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, list.getItemIdAtPosition(at));
            host.settle();
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            int at = list.getFirstVisiblePosition() + i;
            long packed = list.getExpandableListPosition(at);
            TextView label = (TextView) row.findViewById(R.id.tv_name);
            if (ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_CHILD
                    && ExpandableListView.getPackedPositionGroup(packed) == group && label != null
                    && name.equals(label.getText().toString())) {
                list.performItemClick(row, at, list.getItemIdAtPosition(at));
                host.settle();
                return row;
            }
        }
        throw new AssertionError("no row " + name + " in group " + group);
    }

    /** Taps the row with this text on the action sheet that shows (IosDialog). */
    public static void choose(AppHost host, String text) {
        host.settle();
        View row = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (row == null) throw new AssertionError("no \"" + text + "\" on the sheet");
        row.performClick();
        host.settle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Swipes the row at `position` to the left until its menu shows, then taps the menu's (one) item. */
    public static void swipeAndTapMenu(AppHost host, ListView list, int position) {
        View row = list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        float y = (row.getTop() + row.getBottom()) / 2f;
        float x = row.getRight() - 10;
        long down = SystemClock.uptimeMillis();
        send(list, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 8; i++) {
            send(list, down, MotionEvent.ACTION_MOVE, x - row.getWidth() * 0.8f * i / 8, y);
            host.pass(20);
        }
        send(list, down, MotionEvent.ACTION_UP, x - row.getWidth() * 0.8f, y);
        host.pass(400);
        down = SystemClock.uptimeMillis();
        send(list, down, MotionEvent.ACTION_DOWN, row.getRight() - 10, y);
        host.pass(20);
        send(list, down, MotionEvent.ACTION_UP, row.getRight() - 10, y);
        host.pass(100);
    }

    /** Types `text` into the next text dialog (DialogHelper's ENTER_INFO) and presses OK. */
    public static void answerText(String text) {
        Dialogs.answer(d -> d.findViewById(R.id.et_name) != null, d -> {
            ((EditText) d.findViewById(R.id.et_name)).setText(text);
            d.findViewById(R.id.bt_OK_return).performClick();
        });
    }

    /**
     * Adds the message of the next DialogHelper dialog to `seen` and presses its `buttonId`; a dialog without
     * that button (not the one the test expects) is ended with its first button, so the test fails on `seen`
     * instead of waiting in the dialog for ever.
     */
    public static void answerNoting(int buttonId, List<String> seen) {
        Dialogs.answer(d -> d.findViewById(R.id.tv_content) != null, d -> {
            seen.add(((TextView) d.findViewById(R.id.tv_content)).getText().toString());
            for (int id : new int[] { buttonId, R.id.bt_OK, R.id.bt_cancle_yn, R.id.bt_cancle }) {
                if (d.findViewById(id) != null) {
                    d.findViewById(id).performClick();
                    return;
                }
            }
        });
    }

    /** Holds the cell at `from` until the long press fires, slides over the cells to `to` and lets go. */
    public static void drag(AppHost host, AbsListView grid, int from, int to) {
        float[] start = centre(grid, from);
        float[] end = centre(grid, to);
        long down = SystemClock.uptimeMillis();
        send(grid, down, MotionEvent.ACTION_DOWN, start[0], start[1]);
        host.pass(ViewConfiguration.getLongPressTimeout() + 200);
        int steps = 8;
        for (int i = 1; i <= steps; i++) {
            send(grid, down, MotionEvent.ACTION_MOVE, start[0] + (end[0] - start[0]) * i / steps,
                    start[1] + (end[1] - start[1]) * i / steps);
            host.pass(50);
        }
        send(grid, down, MotionEvent.ACTION_UP, end[0], end[1]);
        host.pass(100);
    }

    private static float[] centre(AbsListView grid, int position) {
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        if (cell == null) throw new AssertionError("no cell " + position + " on screen");
        return new float[] { (cell.getLeft() + cell.getRight()) / 2f, (cell.getTop() + cell.getBottom()) / 2f };
    }

    private static void send(View view, long down, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }
}
