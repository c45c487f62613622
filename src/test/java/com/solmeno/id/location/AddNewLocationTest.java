package com.solmeno.id.location;

import static com.solmeno.id.location.Locations.tapSheetRow;
import static com.solmeno.id.location.Locations.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solmeno.data.Location;
import com.solmeno.id.AppHost;
import com.solmeno.id.Dialogs;
import com.solmeno.id.HomeActivity;
import com.solmeno.id.utils.ID2Config;
import com.solmeno.id2ui.am.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J11: add a location (name, picture). J12: edit a location and delete it. */
@RunWith(RobolectricTestRunner.class)
public class AddNewLocationTest {

    private static final String CROPPED = ID2Config.BASE_DIRECTORY + "/solmeno/temp_pic/icon.jpeg";

    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    /** Answers the next dialog that asks for a text (a name, a password) with `text`. */
    private static void willEnter(String text) {
        Dialogs.answer(d -> d.findViewById(R.id.et_name) != null, d -> {
            ((EditText) d.findViewById(R.id.et_name)).setText(text);
            d.findViewById(R.id.bt_OK_return).performClick();
        });
    }

    /** Answers the next one-button dialog and keeps its message. */
    private static AtomicReference<String> willAcknowledge() {
        AtomicReference<String> said = new AtomicReference<String>();
        Dialogs.answer(d -> d.findViewById(R.id.bt_OK) != null, d -> {
            said.set(text(d, R.id.tv_content));
            d.findViewById(R.id.bt_OK).performClick();
        });
        return said;
    }

    private List<String> outsideActions() {
        List<String> actions = new ArrayList<String>();
        for (Intent i : host.outside) actions.add(i.getAction());
        return actions;
    }

    private static List<String> drawerLocations(HomeActivity home) {
        ListView list = home.findViewById(R.id.lv_location);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    @Test
    public void aNewLocationGetsItsNameAndAPictureFromTheGallery() throws IOException {
        host.signIn();
        host.click(R.id.bt_add);
        host.await(AddNewLocationActivity.class);
        willEnter("Cabin");
        host.click(R.id.rLayout_name);
        assertEquals("Cabin", ((TextView) host.top().findViewById(R.id.tv_name)).getText().toString());
        host.click(R.id.rLayout_ico);
        tapSheetRow(host, R.string.select_photo);
        assertEquals(List.of(Intent.ACTION_PICK, "com.android.camera.action.CROP"), outsideActions());

        host.click(R.id.tv_titlebar_right);
        HomeActivity home = host.await(HomeActivity.class);

        Location cabin = host.locationNamed("Cabin");
        assertNotNull(cabin);
        assertArrayEquals(Files.readAllBytes(new File(CROPPED).toPath()), Locations.cloudPicture(host, cabin));
        assertEquals(List.of("Cabin"), drawerLocations(home));
    }

    @Test
    public void aNewLocationTakesItsPictureFromTheCameraOrTheDefault() throws IOException {
        host.signIn();
        host.click(R.id.bt_add);
        willEnter("Cabin");
        host.click(R.id.rLayout_name);
        host.click(R.id.rLayout_ico);
        tapSheetRow(host, R.string.take_photo);
        assertEquals(List.of(MediaStore.ACTION_IMAGE_CAPTURE, "com.android.camera.action.CROP"), outsideActions());
        host.click(R.id.tv_titlebar_right);
        host.await(HomeActivity.class);
        assertArrayEquals(Files.readAllBytes(new File(CROPPED).toPath()),
                Locations.cloudPicture(host, host.locationNamed("Cabin")));

        host.click(R.id.bt_add);
        willEnter("Barn");
        host.click(R.id.rLayout_name);
        host.click(R.id.rLayout_ico);
        tapSheetRow(host, R.string.default_profile);
        host.click(R.id.tv_titlebar_right);
        HomeActivity home = host.await(HomeActivity.class);
        Location barn = host.locationNamed("Barn");
        try (InputStream house = host.app.getResources().openRawResource(R.drawable.house_1)) {
            assertArrayEquals(house.readAllBytes(), Locations.cloudPicture(host, barn));
        }
        assertEquals(List.of("Cabin", "Barn"), drawerLocations(home));
    }

    @Test
    public void aSixthLocationIsRefused() {
        host.signIn();
        for (String name : new String[] {"A", "B", "C", "D", "E"}) host.location(name);
        Intent extras = new Intent();
        extras.putExtra("DEVICE_LOCATION", host.locationNamed("A"));
        host.start(AddNewLocationActivity.class, extras);
        host.back();
        host.await(HomeActivity.class);

        AtomicReference<String> said = willAcknowledge();
        host.click(R.id.bt_add);
        assertEquals(host.app.getString(R.string.content_max_location), said.get());
        assertTrue(host.top() instanceof HomeActivity);
    }

    @Test
    public void aLocationIsRenamedAndGetsANewPicture() throws IOException {
        host.signIn();
        Location home = host.location("Home");
        Intent extras = new Intent();
        extras.putExtra("DEVICE_LOCATION", home);
        host.start(AddNewLocationActivity.class, extras);
        assertEquals("Home", ((TextView) host.top().findViewById(R.id.tv_name)).getText().toString());

        willEnter("Cabin");
        host.click(R.id.rLayout_name);
        host.click(R.id.rLayout_ico);
        tapSheetRow(host, R.string.select_photo);
        host.click(R.id.tv_titlebar_right);
        HomeActivity shown = host.await(HomeActivity.class);

        Location cabin = host.locationNamed("Cabin");
        assertEquals(home.getLocationId(), cabin.getLocationId());
        assertArrayEquals(Files.readAllBytes(new File(CROPPED).toPath()), Locations.cloudPicture(host, cabin));
        assertEquals(List.of("Cabin"), drawerLocations(shown));
    }

    @Test
    public void deletingALocationAsksForThePassword() {
        host.signIn();
        Intent extras = new Intent();
        extras.putExtra("DEVICE_LOCATION", host.location("Home"));
        host.start(AddNewLocationActivity.class, extras);

        willEnter("wrong1");
        AtomicReference<String> said = willAcknowledge();
        host.click(R.id.bt_delete);
        assertEquals(host.app.getString(R.string.title_password_error), said.get());
        assertTrue(host.top() instanceof AddNewLocationActivity);
        assertNotNull(host.locationNamed("Home"));

        willEnter(AppHost.PASSWORD);
        host.click(R.id.bt_delete);
        HomeActivity home = host.await(HomeActivity.class);
        assertNull(host.locationNamed("Home"));
        assertEquals(List.of(), drawerLocations(home));
    }

    @Test
    public void aLocationWithAHubIsNotDeleted() {
        host.signInWithHub();
        Intent extras = new Intent();
        extras.putExtra("DEVICE_LOCATION", host.locationNamed("Home"));
        host.start(AddNewLocationActivity.class, extras);

        AtomicReference<String> said = willAcknowledge();
        host.click(R.id.bt_delete);
        assertEquals(host.app.getString(R.string.content_the_location_has_device), said.get());
        assertTrue(host.top() instanceof AddNewLocationActivity);
        assertNotNull(host.locationNamed("Home"));
    }
}
