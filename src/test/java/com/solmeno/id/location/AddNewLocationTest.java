/*
 * Tests adding, editing and deleting locations through AddNewLocationActivity. A new location's
 * picture may come from the gallery, the camera or the default drawable. Each chosen picture must
 * reach the cloud byte for byte: the cropped file, or the raw drawable. The intents the app sends
 * out are read from host.outside in the order sent. The drawer list is checked after each save or
 * delete. Refusals must leave the user where they were: a sixth location, a wrong password, a
 * location with a hub, and a save the cloud rejects.
 */
package com.solmeno.id.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.solmeno.data.Location;
import com.solmeno.id.AppHost;
import com.solmeno.id.Dialogs;
import com.solmeno.id.Fingers;
import com.solmeno.id.HomeActivity;
import com.solmeno.id.hub.SetHubActivity;
import com.solmeno.id.utils.ID2Config;
import com.solmeno.id2ui.am.R;
import com.zf.iosdialog.widget.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Adding a location (name, picture); editing a location and deleting it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddNewLocationTest {

    /**
     * Where the cropped picture lands; the cloud picture is compared with this file's bytes.
     */
    private static final String CROPPED = ID2Config.BASE_DIRECTORY + "/solmeno/temp_pic/icon.jpeg";

    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    private List<String> outsideActions() {
        List<String> actions = new ArrayList<String>();
        // Intents accumulate from the start of the test, so later checks see every earlier action
        // too.
        for (Intent i : host.outside) actions.add(i.getAction());
        return actions;
    }

    /** The drawer's locations, sorted: it lists them in the SDK's map order, which follows their cloud ids. */
    private List<String> drawerLocations(HomeActivity home) {
        List<String> names = new ArrayList<String>(Fingers.texts(host, (ListView) home.findViewById(R.id.lv_location), R.id.tv_name));
        Collections.sort(names);
        return names;
    }

    @Test
    public void aNewLocationGetsItsNameAndAPictureFromTheGallery() throws IOException {
        host.signIn();
        // The add button on the home screen opens an empty location screen.
        host.click(R.id.bt_add);
        host.await(AddNewLocationActivity.class);
        Dialogs.enter("Cabin");
        host.click(R.id.rLayout_name);
        assertEquals("Cabin", ((TextView) host.top().findViewById(R.id.tv_name)).getText().toString());
        host.click(R.id.rLayout_ico);
        Fingers.sheet(host, host.app.getString(R.string.select_photo));
        // Choosing a gallery photo sends a pick intent, then a crop intent, in that order.
        assertEquals(List.of(Intent.ACTION_PICK, "com.android.camera.action.CROP"), outsideActions());

        host.click(R.id.tv_titlebar_right);
        HomeActivity home = host.await(HomeActivity.class);

        Location cabin = host.locationNamed("Cabin");
        assertNotNull(cabin);
        // The uploaded picture must equal the cropped file exactly.
        assertArrayEquals(Files.readAllBytes(new File(CROPPED).toPath()), Locations.cloudPicture(host, cabin));
        assertEquals(List.of("Cabin"), drawerLocations(home));
    }

    @Test
    public void aNewLocationTakesItsPictureFromTheCameraOrTheDefault() throws IOException {
        host.signIn();
        host.click(R.id.bt_add);
        Dialogs.enter("Cabin");
        host.click(R.id.rLayout_name);
        host.click(R.id.rLayout_ico);
        Fingers.sheet(host, host.app.getString(R.string.take_photo));
        // The camera path sends a capture intent, then the same crop intent.
        assertEquals(List.of(MediaStore.ACTION_IMAGE_CAPTURE, "com.android.camera.action.CROP"), outsideActions());
        host.click(R.id.tv_titlebar_right);
        host.await(HomeActivity.class);
        assertArrayEquals(Files.readAllBytes(new File(CROPPED).toPath()),
                Locations.cloudPicture(host, host.locationNamed("Cabin")));

        host.click(R.id.bt_add);
        Dialogs.enter("Barn");
        host.click(R.id.rLayout_name);
        host.click(R.id.rLayout_ico);
        Fingers.sheet(host, host.app.getString(R.string.default_profile));
        host.click(R.id.tv_titlebar_right);
        HomeActivity home = host.await(HomeActivity.class);
        Location barn = host.locationNamed("Barn");
        // The default picture is the raw bytes of house_1; try-with-resources closes the stream.
        try (InputStream house = host.app.getResources().openRawResource(R.drawable.house_1)) {
            assertArrayEquals(house.readAllBytes(), Locations.cloudPicture(host, barn));
        }
        // Both locations are listed, Barn before Cabin once sorted.
        assertEquals(List.of("Barn", "Cabin"), drawerLocations(home));
    }

    @Test
    public void aSixthLocationIsRefused() {
        host.signIn();
        // host.location makes the five locations directly, not through the screen.
        for (String name : new String[] {"A", "B", "C", "D", "E"}) host.location(name);
        Intent extras = new Intent();
        extras.putExtra("DEVICE_LOCATION", host.locationNamed("A"));
        host.start(AddNewLocationActivity.class, extras);
        // Opening one location and going back leaves HomeActivity on top, where the add button is
        // then pressed.
        host.back();
        host.await(HomeActivity.class);

        Dialogs.Said said = host.clickForMessage(R.id.bt_add);
        assertEquals(host.app.getString(R.string.content_max_location), said.content);
        // The refusal opens no new screen.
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

        Dialogs.enter("Cabin");
        host.click(R.id.rLayout_name);
        host.click(R.id.rLayout_ico);
        Fingers.sheet(host, host.app.getString(R.string.select_photo));
        host.click(R.id.tv_titlebar_right);
        HomeActivity shown = host.await(HomeActivity.class);

        Location cabin = host.locationNamed("Cabin");
        // The same id shows the location was edited, not replaced by a new one.
        assertEquals(home.getLocationId(), cabin.getLocationId());
        assertArrayEquals(Files.readAllBytes(new File(CROPPED).toPath()), Locations.cloudPicture(host, cabin));
        assertEquals(List.of("Cabin"), drawerLocations(shown));
    }

    /**
     * Checks a rename entered before opening a hub and coming back is still sent on save.
     */
    @Test
    public void aRenameIsSentAfterAHubWasOpenedAndLeft() {
        host.signInWithHub();
        host.start(AddNewLocationActivity.class, new Intent().putExtra("DEVICE_LOCATION", host.locationNamed("Home")));
        Dialogs.enter("Cabin");
        host.click(R.id.rLayout_name);
        ListView hubs = (ListView) host.top().findViewById(R.id.lv_add_hub);
        hubs.performItemClick(hubs.getAdapter().getView(0, null, hubs), 0, 0);
        host.settle();
        host.await(SetHubActivity.class);
        host.click(R.id.bt_titlebar_left);
        host.await(AddNewLocationActivity.class);

        host.click(R.id.tv_titlebar_right);
        host.await(HomeActivity.class);
        assertNotNull(host.locationNamed("Cabin"));
    }

    @Test
    public void aSaveTheCloudRefusesLeavesTheScreenFree() throws IOException {
        host.signIn();
        Location home = host.location("Home");
        host.start(AddNewLocationActivity.class, new Intent().putExtra("DEVICE_LOCATION", home));
        Dialogs.enter("Cabin");
        host.click(R.id.rLayout_name);
        // Another phone deletes the location before this one saves it.
        String uid = host.sdk().getCurrentUser().getUid();
        // Another client deletes the location through the cloud's HTTP endpoint; opening the
        // stream sends the request.
        new URL(host.sdk().getFrontUrl() + "Api/Member/del_location?uid=" + uid + "&lid=" + home.getLocationId()).openStream().close();

        host.clickForMessage(R.id.tv_titlebar_right);
        assertTrue(host.top() instanceof AddNewLocationActivity);
        // After the refusal no loading dialog may still be showing over the screen.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof LoadingDialog && d.isShowing());
    }

    @Test
    public void deletingALocationAsksForThePassword() {
        host.signIn();
        Intent extras = new Intent();
        extras.putExtra("DEVICE_LOCATION", host.location("Home"));
        host.start(AddNewLocationActivity.class, extras);

        Dialogs.enter("wrong1");
        Dialogs.Said said = host.clickForMessage(R.id.bt_delete);
        // A wrong password gives the password-error text, and the location stays.
        assertEquals(host.app.getString(R.string.title_password_error), said.content);
        assertTrue(host.top() instanceof AddNewLocationActivity);
        assertNotNull(host.locationNamed("Home"));

        // The correct password deletes it: it is gone from the SDK and the drawer is empty.
        Dialogs.enter(AppHost.PASSWORD);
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

        // No password is set up: the click alone must produce the message that the location has a
        // device.
        Dialogs.Said said = host.clickForMessage(R.id.bt_delete);
        assertEquals(host.app.getString(R.string.content_the_location_has_device), said.content);
        assertTrue(host.top() instanceof AddNewLocationActivity);
        assertNotNull(host.locationNamed("Home"));
    }
}
