package com.solmeno.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solmeno.id.fragment.FavoritesFragment;
import com.solmeno.id.fragment.HomeFragment;
import com.solmeno.id.fragment.SceneFragment;
import com.solmeno.id.fragment.TimerFragment;
import com.solmeno.id.location.AddNewLocationActivity;
import com.solmeno.id.setting.PerSonalSetting;
import com.solmeno.id.utils.ID2Utils;
import com.solmeno.id.utils.UserUtils;
import com.solmeno.id2.sdk.DOOYAID2Sdk;
import com.solmeno.id2ui.am.R;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.Function;

/** Home's tabs, drawer, new-version note and quit; the current location from the title-bar popup. */
@RunWith(HomeActivityTest.ProcessEnds.class)
@Config(instrumentedPackages = "com.solmeno.id.HomeActivity$")
public class HomeActivityTest {

    /**
     * On a device Process.killProcess(myPid()) ends the app, so the System.exit(0) after it in the quit
     * button never runs; Robolectric only records the kill, and the exit would end the test JVM. This
     * runner lets the exit return, as the process had already gone. Robolectric rewrites such calls only in
     * the classes it instruments, hence the button's class (HomeActivity$N) in instrumentedPackages.
     */
    public static class ProcessEnds extends RobolectricTestRunner {
        public ProcessEnds(Class<?> test) throws InitializationError {
            super(test);
        }

        @Override
        protected Collection<Interceptor> findInterceptors() {
            List<Interceptor> all = new ArrayList<Interceptor>(super.findInterceptors());
            all.add(new ExitReturns());
            return all;
        }
    }

    /** System.exit(status) returns at once. */
    public static class ExitReturns extends Interceptor {
        public ExitReturns() {
            super(new MethodRef(System.class, "exit"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            return (theClass, value, params) -> null;
        }

        @Override
        public MethodHandle getMethodHandle(String name, MethodType type)
                throws NoSuchMethodException, IllegalAccessException {
            return MethodHandles.lookup().findStatic(ExitReturns.class, "exit", type);
        }

        static void exit(int status) {
        }
    }

    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void homeShowsItsFourTabsAndTheDrawer() {
        HomeActivity home = host.signInWithHub();
        View edit = home.findViewById(R.id.tv_titlebar_right);

        assertEquals(HomeFragment.class, shownTab(home));
        host.click(R.id.rb_favorites);
        assertEquals(FavoritesFragment.class, shownTab(home));
        assertEquals(View.VISIBLE, edit.getVisibility());
        host.click(R.id.rb_scene);
        assertEquals(SceneFragment.class, shownTab(home));
        host.click(R.id.rb_timer);
        assertEquals(TimerFragment.class, shownTab(home));
        host.click(R.id.rb_home);
        assertEquals(HomeFragment.class, shownTab(home));
        assertEquals(View.GONE, edit.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_titlebar_right).getVisibility());

        host.click(R.id.iv_titlebar_left);
        View drawer = home.findViewById(R.id.lay_sliding);
        drawFrames(home, 40);
        assertTrue(((DrawerLayout) home.findViewById(R.id.lay_drawer)).isDrawerOpen(drawer));
        ImageView user = home.findViewById(R.id.iv_userIco);
        assertEquals(R.drawable.app_icon, shadowOf(user.getDrawable()).getCreatedFromResId());
        ListView locations = home.findViewById(R.id.lv_location);
        assertEquals("Home", ((TextView) locations.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("1.1.24.0815", ((TextView) home.findViewById(R.id.iv_vertion_tv)).getText().toString());
        assertNull("a fresh install shows no version note", versionNote());

        host.click(R.id.rLayout_help);
        Intent help = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(ID2Utils.getHelpUri(home), help.getDataString());

        host.click(R.id.rLayout_person_setting);
        host.await(PerSonalSetting.class);
        host.back();
        host.await(HomeActivity.class);

        locations.performItemClick(locations.getChildAt(0), 0, locations.getItemIdAtPosition(0));
        host.settle();
        AddNewLocationActivity settings = host.await(AddNewLocationActivity.class);
        assertEquals("Home", ((TextView) settings.findViewById(R.id.tv_name)).getText().toString());
    }

    /**
     * A first start after an update: the previous version left a stored login, this version has no note
     * setting yet, so the splash sets it on; the version server answers with its `cloud.version` (default
     * "31", the manifest's versionCode) and its description. The note shows once for this version.
     */
    @Test
    public void theNewVersionNoteShowsOnceOnTheFirstStartAfterAnUpdate() {
        DOOYAID2Sdk.init(host.app);
        host.waitFor("the SDK bound", () -> host.sdk().isStarted());
        host.signUpElsewhere("update@home.example", AppHost.PASSWORD);
        UserUtils.storeLoginedUserInfo(host.app, "update@home.example", AppHost.PASSWORD, "token");
        UserUtils.storeLoginedStatus(host.app, false);

        host.launch();
        host.await(HomeActivity.class);
        host.waitFor("the version note", () -> versionNote() != null);
        Dialog note = versionNote();
        assertEquals("Version 31", ((TextView) note.findViewById(R.id.tv_des)).getText().toString());
        note.findViewById(R.id.bt_OK).performClick();
        host.settle();
        assertFalse(note.isShowing());

        // The next start: the server answers the same, the note has been shown for this version.
        host.top().finish();
        host.settle();
        host.launch();
        host.await(HomeActivity.class);
        long end = System.currentTimeMillis() + 3000; // the answer came within a second above
        while (System.currentTimeMillis() < end) host.pass(50);
        assertNull(versionNote());
    }

    @Test
    public void backAsksBeforeQuitting() {
        HomeActivity home = host.signIn();

        host.back();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.quit_app_tip),
                ((TextView) ask.findViewById(R.id.tv_content)).getText().toString());
        ask.findViewById(R.id.bt_cancle_yn).performClick();
        host.settle();
        assertFalse(ask.isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(host.top() == home && !home.isFinishing());

        host.back();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_OK_return_yn).performClick();
        assertTrue(home.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void theTitleBarPopupChoosesTheCurrentLocation() {
        HomeActivity home = host.signInWithHub();
        host.room("Hall");
        host.location("Cabin");
        assertEquals(List.of("Hall", ""), cells(home));

        ListView rows = openPopup();
        // Listed in the SDK's map order, which follows the locations' cloud ids.
        List<String> names = Fingers.texts(host, rows, R.id.tv_name);
        List<String> sorted = new ArrayList<String>(names);
        Collections.sort(sorted);
        assertEquals(List.of("Cabin", "Home"), sorted);
        rows.getChildAt(names.indexOf("Cabin")).performClick();
        host.settle();
        assertEquals("Cabin", host.sdk().getCurrentLocation().getName());
        assertFalse(shadowOf(host.app).getLatestPopupWindow().isShowing());
        assertEquals(List.of(""), cells(home));

        openPopup().getChildAt(0).performClick();
        host.settle();
        assertEquals("Home", host.sdk().getCurrentLocation().getName());
        assertEquals(List.of("Hall", ""), cells(home));
    }

    /** The one tab of the four that shows. */
    private static Class<?> shownTab(HomeActivity home) {
        Class<?> shown = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                assertNull("two tabs show", shown);
                shown = f.getClass();
            }
        }
        return shown;
    }

    /** The display draws the screen `n` times, which moves the drawer's slide on. */
    private void drawFrames(HomeActivity home, int n) {
        for (int i = 0; i < n; i++) {
            AppHost.draw(home);
            host.pass(20);
        }
    }

    /** The new-version note if it shows. */
    private static Dialog versionNote() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tv_des) != null) return d;
        }
        return null;
    }

    private ListView openPopup() {
        host.click(R.id.iv_titlebar_right);
        PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(R.id.lv_hostbox);
    }

    /** The names on the home grid's cells ("" for the add cell). */
    private List<String> cells(HomeActivity home) {
        return Fingers.texts(host, Fingers.homeGrid(home), R.id.item_info1);
    }
}
