package com.solmeno.id;

import static org.junit.Assert.fail;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.peldetia.meitu.wheelviewdemo.view.LoopView;
import com.solmeno.id.fragment.HomeFragment;
import com.solmeno.id2ui.am.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/**
 * The user's finger: taps, long-press drags and swipes (as MotionEvents) on lists, grids and time wheels, taps on
 * action sheets (IosDialog), and what the lists show.
 */
public final class Fingers {

    private Fingers() {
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

    /** The texts of `textId` in the rows (or cells) the list shows, in order; "" where that text is hidden. */
    public static List<String> texts(AppHost host, AbsListView list, int textId) {
        host.settle();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View t = list.getChildAt(i).findViewById(textId);
            if (t instanceof TextView) {
                out.add(t.getVisibility() == View.VISIBLE ? ((TextView) t).getText().toString() : "");
            }
        }
        return out;
    }

    /** The position of the row showing `text`, waiting until the list shows it. */
    public static int position(AppHost host, AbsListView list, String text) {
        int[] at = { -1 };
        host.waitFor("a row showing " + text, () -> (at[0] = indexOf(list, text)) >= 0);
        return at[0];
    }

    /** The row showing `text`. */
    public static View row(AppHost host, AbsListView list, String text) {
        return list.getChildAt(position(host, list, text) - list.getFirstVisiblePosition());
    }

    private static int indexOf(AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getFirstVisiblePosition() + i;
        }
        return -1;
    }

    /** The view in `v` that shows `text`, or null. */
    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row showing `text`, as a short press and release on it. */
    public static void tap(AppHost host, AbsListView list, String text) {
        tap(host, list, row(host, list, text));
    }

    /** Taps the cell (or row) at `position`, once the list shows it. */
    public static void tap(AppHost host, AbsListView list, int position) {
        host.waitFor("cell " + position + " shown", () -> list.getChildCount() > position - list.getFirstVisiblePosition());
        tap(host, list, list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    private static void tap(AppHost host, AbsListView list, View row) {
        float x = row.getLeft() + row.getWidth() / 4f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        host.pass(50);
        touch(list, down, MotionEvent.ACTION_UP, x, y);
        host.pass(200);
    }

    /**
     * Holds the cell (or row) at `from` until the long press fires, slides over the others to `to` and lets go.
     * Time passes on each step; the drag-sort list stops its edge scrolling where it cannot scroll.
     */
    public static void drag(AppHost host, AbsListView list, int from, int to) {
        float[] start = centre(list, from);
        float[] end = centre(list, to);
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, start[0], start[1]);
        host.pass(ViewConfiguration.getLongPressTimeout() + 200);
        int steps = 8;
        for (int i = 1; i <= steps; i++) {
            touch(list, down, MotionEvent.ACTION_MOVE, start[0] + (end[0] - start[0]) * i / steps,
                    start[1] + (end[1] - start[1]) * i / steps);
            host.pass(50);
        }
        touch(list, down, MotionEvent.ACTION_UP, end[0], end[1]);
        host.pass(100);
    }

    private static float[] centre(AbsListView list, int position) {
        View cell = list.getChildAt(position - list.getFirstVisiblePosition());
        if (cell == null) throw new AssertionError("no cell " + position + " on screen");
        return new float[] { (cell.getLeft() + cell.getRight()) / 2f, (cell.getTop() + cell.getBottom()) / 2f };
    }

    /** Swipes the row showing `text` to the left until its menu shows, then taps the menu item `item`. */
    public static void swipeMenu(AppHost host, AbsListView list, String text, String item) {
        View row = row(host, list, text);
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getRight() - 10;
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 6; step++) {
            touch(list, down, MotionEvent.ACTION_MOVE, x - row.getWidth() * 0.12f * step, y);
            host.pass(20);
        }
        touch(list, down, MotionEvent.ACTION_UP, x - row.getWidth() * 0.72f, y);
        host.pass(400);
        View menu = find(row, item);
        if (menu == null) fail("no menu item " + item + " on the row showing " + text);
        menu.performClick();
        host.settle();
    }

    /** Taps the row `text` of the action sheet (IosDialog) on show. */
    public static void sheet(AppHost host, String text) {
        host.settle();
        Dialog d = ShadowDialog.getLatestDialog();
        View row = d == null || !d.isShowing() ? null : find(d.getWindow().getDecorView(), text);
        if (row == null) fail("no sheet showing " + text);
        if (!row.performClick()) fail("the sheet's row " + text + " does nothing");
        host.settle();
    }

    /** Taps the wheel `rows` rows below its centre row (above, if negative), and lets it settle; its rows are twice its text (`textSp`) high. */
    public static void turn(AppHost host, LoopView wheel, int rows, float textSp) {
        float row = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSp, wheel.getResources().getDisplayMetrics());
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f + rows * row;
        long down = SystemClock.uptimeMillis();
        touch(wheel, down, MotionEvent.ACTION_DOWN, x, y);
        touch(wheel, down, MotionEvent.ACTION_UP, x, y);
        host.pass(700);
    }

    /** Turns the wheel, by taps on the rows next to its centre row, until it rests on `index`. */
    public static void wheelTo(AppHost host, LoopView wheel, int index, float textSp) {
        for (int turns = 0; wheel.getSelectedItem() != index; turns++) {
            if (turns > 40) fail("the wheel does not reach " + index);
            turn(host, wheel, Math.max(-2, Math.min(2, index - wheel.getSelectedItem())), textSp);
        }
    }

    private static void touch(View target, long downTime, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        target.dispatchTouchEvent(e);
        e.recycle();
    }
}
