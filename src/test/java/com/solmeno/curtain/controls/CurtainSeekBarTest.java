package com.solmeno.curtain.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solmeno.id2ui.am.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The curtain bar of the control screens, drawn to real pixels and moved by a finger. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CurtainSeekBarTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    private static void lay(View bar, int width) {
        bar.measure(exactly(width), exactly(200));
        bar.layout(0, 0, width, 200);
    }

    /** A horizontal bar, blue on white and without a thumb, laid out at width x 200. */
    private CurtainSeekBar curtain(int width, int paddingLeft, String head, String mode, boolean split, int sideOffset) {
        CurtainSeekBar bar = new CurtainSeekBar(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.curtainOrientation, "horizontal").addAttribute(R.attr.curtainHeadPosition, head)
                .addAttribute(R.attr.curtainMode, mode).addAttribute(R.attr.curtainSplitModeEnable, String.valueOf(split))
                .addAttribute(R.attr.curtainSideOffset, sideOffset + "px").addAttribute(R.attr.showCurtainThumbBar, "false")
                .addAttribute(R.attr.curtainColor, "#0000ff").addAttribute(R.attr.curtainBackgroundColor, "#ffffff")
                .build());
        bar.setPadding(paddingLeft, 0, 0, 0);
        lay(bar, width);
        return bar;
    }

    private static Bitmap pixels(View bar) {
        Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The progress after a finger goes down at x on the bar's lower half and moves dx to the right. */
    private static float dragged(CurtainSeekBar bar, float x, float dx) {
        pixels(bar);
        long t = SystemClock.uptimeMillis();
        assertTrue(bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 150, 0)));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, 150, 0));
        return bar.getProgress();
    }

    @Test
    public void theBarFillsItsTrackAndFollowsTheFingerFromEachHead() {
        // A full curtain with its head on the right and a side offset reaches the track's far edge.
        CurtainSeekBar right = curtain(400, 0, "right", "flat", false, 20);
        right.setProgress(100);
        assertEquals(Color.BLUE, pixels(right).getPixel(5, 150));

        // Split slats with the head on the right mirror onto the left half, not onto the curtain.
        CurtainSeekBar slats = curtain(400, 0, "right", "blade", true, 0);
        slats.setProgress(100);
        assertNotEquals(Color.WHITE, pixels(slats).getPixel(5, 150));

        // With the head on top a curtain grows rightwards, so a drag to the right opens it; split
        // or not, and as far wherever its track starts.
        assertTrue(dragged(curtain(400, 0, "top", "flat", false, 0), 100, 50) > 0);
        float near = dragged(curtain(400, 0, "top", "flat", true, 0), 60, 50);
        assertEquals(near, dragged(curtain(600, 200, "top", "flat", true, 0), 260, 50), 0.5f);

        // A bar turned after it was drawn draws as one made that way.
        CurtainSeekBar turned = new CurtainSeekBar(app);
        CurtainSeekBar made = new CurtainSeekBar(app);
        made.setOrientation(BaseView.Oritention.Horizontal);
        for (CurtainSeekBar bar : new CurtainSeekBar[] {turned, made}) {
            bar.setProgress(60);
            lay(bar, 400);
        }
        pixels(turned);
        turned.setOrientation(BaseView.Oritention.Horizontal);
        assertTrue(pixels(made).sameAs(pixels(turned)));

        // A smooth change that replaces one without an end listener still reports its own end.
        boolean[] ended = {false};
        made.setProgress(10, true);
        made.setProgress(90, true, () -> ended[0] = true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(ended[0]);
    }
}
