package com.solmeno.id.control;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solmeno.id.AppHost;

import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * A finger on the control screens' views, as real MotionEvents. The screen is drawn first (the views
 * measure their tracks and thumbs while drawing); the finger goes down on the first spot of the view
 * that takes it (its thumb, or its track), moves, and lifts.
 */
public final class Touch {

    private final AppHost host;
    private final View view;
    private final long downTime = SystemClock.uptimeMillis();
    private float x = -1, y = -1;

    private Touch(AppHost host, View view) {
        this.host = host;
        this.view = view;
    }

    /** The texts `view` draws, joined, e.g. the value in a seek bar's bubble. */
    public static String drawnText(View view) {
        ShadowLegacyCanvas shadow = drawn(view);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) text.append(shadow.getDrawnTextEvent(i).text);
        return text.toString();
    }

    /** `view` drawn once onto a canvas that records what was drawn. */
    public static ShadowLegacyCanvas drawn(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return (ShadowLegacyCanvas) shadowOf(canvas);
    }

    /** The finger goes down on `view` where it takes it. */
    public static Touch down(AppHost host, View view) {
        return down(host, view, 0, view.getWidth());
    }

    /** The finger goes down on `view` where it takes it, between x = fromX and toX. */
    public static Touch down(AppHost host, View view, int fromX, int toX) {
        AppHost.draw((Activity) view.getContext());
        Touch t = new Touch(host, view);
        search:
        for (int py = 0; py < view.getHeight(); py += 2) {
            for (int px = fromX; px < toX; px += 2) {
                if (view.dispatchTouchEvent(t.event(MotionEvent.ACTION_DOWN, px, py))) {
                    t.x = px;
                    t.y = py;
                    break search;
                }
            }
        }
        if (t.x < 0) throw new AssertionError("nothing on " + view + " takes the finger");
        host.settle();
        return t;
    }

    /** The finger goes down on the middle of `view` (a button, an icon). */
    public static Touch press(AppHost host, View view) {
        Touch t = new Touch(host, view);
        t.x = view.getWidth() / 2f;
        t.y = view.getHeight() / 2f;
        view.dispatchTouchEvent(t.event(MotionEvent.ACTION_DOWN, t.x, t.y));
        host.settle();
        return t;
    }

    /** Moves the finger by (dx, dy) pixels in a few steps; the display redraws after each. */
    public Touch move(float dx, float dy) {
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4));
            host.settle();
            AppHost.draw((Activity) view.getContext());
        }
        x += dx;
        y += dy;
        return this;
    }

    public void up() {
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
        host.settle();
    }

    /** A parent takes the gesture from the view. */
    public void cancel() {
        view.dispatchTouchEvent(event(MotionEvent.ACTION_CANCEL, x, y));
        host.settle();
    }

    /** Down on the view, moved by (dx, dy), lifted. */
    public static void drag(AppHost host, View view, float dx, float dy) {
        down(host, view).move(dx, dy).up();
    }

    private MotionEvent event(int action, float ex, float ey) {
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, ex, ey, 0);
    }
}
