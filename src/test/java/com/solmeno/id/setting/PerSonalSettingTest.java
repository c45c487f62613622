package com.solmeno.id.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.solmeno.data.User;
import com.solmeno.id.AppHost;
import com.solmeno.id.Dialogs;
import com.solmeno.id.Fingers;
import com.solmeno.id.HomeActivity;
import com.solmeno.id.loginsign.SignInActivity;
import com.solmeno.id.utils.ID2Config;
import com.solmeno.id.utils.UserUtils;
import com.solmeno.id2ui.am.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The personal settings change the nickname and the picture in the cloud, and sign the user out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PerSonalSettingTest {

    /** Where the screen has the cropper write the picture it uploads. */
    private static final String CROPPED = ID2Config.BASE_DIRECTORY + "/id/temp_pic/icon.jpeg";

    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    /** Signs in and opens the personal settings from the home drawer; gives home. */
    private HomeActivity openSettings() {
        HomeActivity home = host.signIn();
        host.click(R.id.rLayout_person_setting);
        host.await(PerSonalSetting.class);
        return home;
    }

    /** Taps the picture row, then the sheet's row with this text; waits until the cloud has answered with a new picture. */
    private String changePicture(int rowText) {
        User user = host.sdk().getCurrentUser();
        String before = user.getPicUri();
        host.click(R.id.lay_ico);
        Fingers.sheet(host, host.app.getString(rowText));
        host.waitFor("the new picture in the cloud", () -> user.getPicUri() != null && !user.getPicUri().equals(before));
        return user.getPicUri();
    }

    /** The picture as the cloud serves it to the app. */
    private byte[] cloudPicture(String path) throws IOException {
        try (InputStream in = new URL(host.sdk().getFrontUrl() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void aNewNicknameAndAGalleryPictureReachTheCloud() throws IOException {
        HomeActivity home = openSettings();
        User user = host.sdk().getCurrentUser();

        Dialogs.enter("Ann");
        host.click(R.id.lay_name);
        host.waitFor("the cloud's nickname", () -> "Ann".equals(user.getNickName()));
        assertEquals("Ann", ((TextView) host.top().findViewById(R.id.tv_name)).getText().toString());

        String picture = changePicture(R.string.select_photo);
        assertArrayEquals(Files.readAllBytes(Paths.get(CROPPED)), cloudPicture(picture));

        host.click(R.id.bt_titlebar_left);
        assertSame(home, host.await(HomeActivity.class));
    }

    @Test
    public void aCameraPhotoOrTheDefaultPictureReachTheCloud() throws IOException {
        openSettings();

        String photo = changePicture(R.string.take_photo);
        assertArrayEquals(Files.readAllBytes(Paths.get(CROPPED)), cloudPicture(photo));

        String standard = changePicture(R.string.default_profile);
        try (InputStream icon = host.app.getResources().openRawResource(R.drawable.app_icon)) {
            assertArrayEquals(icon.readAllBytes(), cloudPicture(standard));
        }
    }

    /** Signing out, after the user has once said no. */
    @Test
    public void signingOutEndsOnSignInWithTheAddressAndNoAutomaticLogin() {
        HomeActivity home = openSettings();

        Dialogs.answer(R.id.bt_cancle_yn);
        host.click(R.id.bt_sign_out);
        assertTrue(host.top() instanceof PerSonalSetting);

        Dialogs.answer(R.id.bt_OK_return_yn);
        host.click(R.id.bt_sign_out);
        host.await(SignInActivity.class);
        assertTrue(home.isDestroyed());
        assertEquals(host.email, ((TextView) host.top().findViewById(R.id.et_email)).getText().toString());
        assertTrue(UserUtils.restoreLoginedStatus(host.app)); // the next start opens sign-in
    }
}
