package com.solmeno.id.scene;

import static org.junit.Assert.fail;

import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.solmeno.id.AppHost;
import com.solmeno.id.Dialogs;
import com.solmeno.id2ui.am.R;
import com.peldetia.meitu.wheelviewdemo.view.LoopView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The user's part on the scene, timer and favourite screens: taps, long-press drags and swipes on lists and grids,
 * taps on action sheets and time wheels, answers to the app's blocking dialogs.
 */
public final class Fingers {

    private Fingers() {
    }

    /** The texts of `textId` in the rows the list shows, top to bottom. */
    public static List<String> texts(AppHost host, AbsListView list, int textId) {
        host.settle();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View t = list.getChildAt(i).findViewById(textId);
            if (t instanceof TextView && t.isShown()) out.add(((TextView) t).getText().toString());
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
            if (shows(list.getChildAt(i), text)) return list.getFirstVisiblePosition() + i;
        }
        return -1;
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Taps the list row showing `text`, as a short press and release on it. */
    public static void tap(AppHost host, AbsListView list, String text) {
        tap(host, list, row(host, list, text));
    }

    /** Taps the cell at `position` of the grid or list. */
    public static void tapAt(AppHost host, AbsListView list, int position) {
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

    /** Presses on the row (or cell) showing `text`, holds it until it lifts, drags it onto the one showing `onto`, lets go. */
    public static void drag(AppHost host, AbsListView list, String text, String onto) {
        View from = row(host, list, text);
        View to = row(host, list, onto);
        float x = from.getLeft() + from.getWidth() / 2f;
        float y = from.getTop() + from.getHeight() / 2f;
        float toX = to.getLeft() + to.getWidth() / 2f;
        float toY = to.getTop() + to.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        host.pass(ViewConfiguration.getLongPressTimeout() + 200);
        // One quick stroke: a row held near the list's edge would keep the list scrolling on every frame.
        for (int step = 1; step <= 4; step++) {
            touch(list, down, MotionEvent.ACTION_MOVE, x + (toX - x) * step / 4, y + (toY - y) * step / 4);
        }
        touch(list, down, MotionEvent.ACTION_UP, toX, toY);
        host.settle();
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

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static void touch(View target, long downTime, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        target.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Taps the row `item` of the action sheet on show. */
    public static void sheet(AppHost host, String item) {
        host.settle();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        View row = d == null || !d.isShowing() ? null : find(d.getWindow().getDecorView(), item);
        if (row == null) fail("no sheet showing " + item);
        row.performClick();
        host.settle();
    }

    /** Answers the next one-button dialog with OK, keeping what it said. */
    public static AtomicReference<String> readAndOk() {
        AtomicReference<String> said = new AtomicReference<String>();
        Dialogs.answer(d -> d.findViewById(R.id.bt_OK) != null, d -> {
            said.set(((TextView) d.findViewById(R.id.tv_content)).getText().toString());
            d.findViewById(R.id.bt_OK).performClick();
        });
        return said;
    }

    /** Answers the next name dialog with `name`. */
    public static void name(String name) {
        Dialogs.answer(d -> d.findViewById(R.id.et_name) != null, d -> {
            ((android.widget.EditText) d.findViewById(R.id.et_name)).setText(name);
            d.findViewById(R.id.bt_OK_return).performClick();
        });
    }

    /**
     * Turns the wheel, by taps on the rows next to its centre row, until it rests on `index`. The timer
     * screen draws its wheels' text at 15 sp, and a wheel's rows are twice its text high.
     */
    public static void wheelTo(AppHost host, LoopView wheel, int index) {
        float row = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, wheel.getResources().getDisplayMetrics());
        for (int turns = 0; wheel.getSelectedItem() != index; turns++) {
            if (turns > 40) fail("the wheel does not reach " + index);
            int step = Math.max(-2, Math.min(2, index - wheel.getSelectedItem()));
            float x = wheel.getWidth() / 2f;
            float y = wheel.getHeight() / 2f + step * row;
            long down = SystemClock.uptimeMillis();
            touch(wheel, down, MotionEvent.ACTION_DOWN, x, y);
            touch(wheel, down, MotionEvent.ACTION_UP, x, y);
            host.pass(700);
        }
    }
}
