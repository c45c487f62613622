/*
 * Changes the password from the personal settings of a signed-in user; each test reaches the reset
 * screen through the settings screen. A successful change ends on the sign-in screen with the
 * address already filled in. Signing in from there must then give a user whose stored password is
 * the new one. The failing cases stay on the reset screen with the SDK still started.
 */
package com.solmeno.id.loginsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.solmeno.id.AppHost;
import com.solmeno.id.Dialogs;
import com.solmeno.id.Dialogs.Said;
import com.solmeno.id.HomeActivity;
import com.solmeno.id.setting.PerSonalSetting;
import com.solmeno.id2ui.am.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Changing the password in the settings, which signs the user out. */
@RunWith(RobolectricTestRunner.class)
public class ResetPWTest {

    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    private void openResetPassword() {
        host.signIn();
        host.click(R.id.rLayout_person_setting);
        host.await(PerSonalSetting.class);
        host.click(R.id.lay_reset);
        host.await(ResetPWActivity.class);
    }

    /**
     * Fills the old, new and confirmation fields in turn; the second test calls it again on the
     * same screen for its next case.
     */
    private void fill(String old, String fresh, String confirm) {
        host.type(R.id.et_old_pw, old);
        host.type(R.id.et_new_pw, fresh);
        host.type(R.id.et_confirm_pw, confirm);
    }

    @Test
    public void aChangedPasswordSignsOutAndTheSignInScreenSignsInWithIt() {
        openResetPassword();
        fill(AppHost.PASSWORD, "secret2", "secret2");
        host.click(R.id.bt_done);
        host.await(SignInActivity.class);
        assertEquals(host.email, ((TextView) host.top().findViewById(R.id.et_email)).getText().toString());

        // Set up before the sign-in click, so any dialog that comes during the sign-in below is
        // pressed OK and recorded. Its content is checked only at the end, after the home screen
        // and user checks.
        Said error = Dialogs.pressing(R.id.bt_OK); // an error, if one came, would say why
        host.click(R.id.bt_signIn); // with the login the screen fills in
        host.await(HomeActivity.class);
        host.waitFor("the signed-in user", () -> host.sdk().getCurrentUser().isLogined());
        // The user the SDK now holds carries the new password, so the sign-in used secret2 and not
        // AppHost.PASSWORD.
        assertEquals("secret2", host.sdk().getCurrentUser().getPassswd());
        assertNull(error.content);
    }

    @Test
    public void aWrongOldPasswordOrUnequalNewOnesAreRefused() {
        openResetPassword();

        // secret9 is not the old password, so the wrong-password error is expected even though
        // both new ones match.
        fill("secret9", "secret2", "secret2");
        Said wrongOld = host.clickForMessage(R.id.bt_done);
        assertEquals(host.app.getString(R.string.error_password), wrongOld.content);

        // Now the old password is right, but secret2 and secret3 differ.
        fill(AppHost.PASSWORD, "secret2", "secret3");
        Said unequal = host.clickForMessage(R.id.bt_done);
        assertEquals(host.app.getString(R.string.content_pw_is_not_same), unequal.content);
        assertTrue(host.top() instanceof ResetPWActivity);
        assertTrue(host.sdk().isStarted()); // still signed in
    }
}
