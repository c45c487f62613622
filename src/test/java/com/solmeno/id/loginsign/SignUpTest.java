/*
 * Signs up by e-mail from the sign-in screen's link. A new address gets the attention message,
 * returns to the sign-in screen and can sign in at once with the same password. The refusals are
 * tried in turn on one open screen: an address without an at sign, passwords that differ, and an
 * address that Accounts.signedUp registered before the launch.
 */
package com.solmeno.id.loginsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solmeno.id.AppHost;
import com.solmeno.id.Dialogs.Said;
import com.solmeno.id.HomeActivity;
import com.solmeno.id2ui.am.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signing up by e-mail on the sign-up screen, and the checks it makes. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    private void openSignUp() {
        host.launch();
        host.pass(3100);
        host.await(SignInActivity.class);
        host.click(R.id.tv_signUp);
        host.await(SignUpActivity.class);
    }

    private void fill(String email, String password, String confirm) {
        host.type(R.id.et_email, email);
        host.type(R.id.et_password, password);
        host.type(R.id.et_confirm_pw, confirm);
    }

    @Test
    public void aNewAddressGetsAnAccountThatSignsIn() {
        openSignUp();
        fill("ann@home.example", "secret1", "secret1");
        // The message is read from the sign-up click, and only then is the return to the sign-in
        // screen awaited.
        Said said = host.clickForMessage(R.id.bt_signUp);
        host.await(SignInActivity.class);
        assertEquals(host.app.getString(R.string.content_attention), said.content);

        host.type(R.id.et_email, "ann@home.example");
        host.type(R.id.et_password, "secret1");
        host.click(R.id.bt_signIn);
        host.await(HomeActivity.class);
        host.waitFor("the signed-in user", () -> host.sdk().getCurrentUser().isLogined());
        // The signed-in user's name is the address that was typed at sign-up.
        assertEquals("ann@home.example", host.sdk().getCurrentUser().getName());
    }

    @Test
    public void aBadAddressOrUnequalPasswordsAreRefusedAndATakenAddressIsNamed() {
        Accounts.signedUp(host, "taken@home.example", "secret1");
        openSignUp();

        // The bad address here and the unequal passwords next both give content_re_enter; only
        // this case also checks the error title.
        fill("ann.home.example", "secret1", "secret1");
        Said badAddress = host.clickForMessage(R.id.bt_signUp);
        assertEquals(host.app.getString(R.string.title_error), badAddress.title);
        assertEquals(host.app.getString(R.string.content_re_enter), badAddress.content);

        fill("ann@home.example", "secret1", "secret2");
        Said unequal = host.clickForMessage(R.id.bt_signUp);
        assertEquals(host.app.getString(R.string.content_re_enter), unequal.content);

        // The address is valid and the passwords are equal, so only the account made by
        // Accounts.signedUp before the launch can cause email_unavailable.
        fill("taken@home.example", "secret1", "secret1");
        Said taken = host.clickForMessage(R.id.bt_signUp);
        assertEquals(host.app.getString(R.string.email_unavailable), taken.content);
        assertTrue(host.top() instanceof SignUpActivity);
    }
}
