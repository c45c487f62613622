/*
 * Drives the forgot-password screen, reached from the sign-in screen's link after a launch. One
 * test first creates the account with Accounts.signedUp, before the app launches, so the reset
 * request has an account to find. The other leaves the account absent to get the unknown-account
 * message, then tries an address without an at sign.
 */
package com.solmeno.id.loginsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solmeno.id.AppHost;
import com.solmeno.id.Dialogs.Said;
import com.solmeno.id2ui.am.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Asking for a password reset mail on the forgot-password screen. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPWTest {

    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    private void openForgotPassword() {
        host.launch();
        host.pass(3100);
        host.await(SignInActivity.class);
        host.click(R.id.tv_forgotPW);
        host.await(ForgotPWActivity.class);
    }

    @Test
    public void aKnownAddressGetsTheResetMail() {
        Accounts.signedUp(host, "dan@home.example", "secret1");
        openForgotPassword();

        // The typed address differs from the signed-up one only in its capital D, yet the
        // check-email message is expected, so the lookup must match it regardless of that letter's
        // case.
        host.type(R.id.et_email, "Dan@home.example");
        Said said = host.clickForMessage(R.id.bt_next);
        assertEquals(host.app.getString(R.string.content_check_email), said.content);
    }

    @Test
    public void anUnknownAccountIsNamedAndABadAddressIsNotSent() {
        openForgotPassword();

        host.type(R.id.et_email, "nobody@home.example");
        Said said = host.clickForMessage(R.id.bt_next);
        assertEquals(host.app.getString(R.string.account_not_exist), said.content);

        // An address without an at sign is refused with a toast rather than a dialog message, and
        // the screen stays open.
        host.type(R.id.et_email, "nobody.home.example");
        host.click(R.id.bt_next);
        assertEquals(host.app.getString(R.string.content_address_error), ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof ForgotPWActivity);
    }
}
