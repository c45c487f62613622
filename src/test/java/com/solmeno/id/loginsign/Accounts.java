package com.solmeno.id.loginsign;

import com.solmeno.id.AppHost;
import com.solmeno.id.app.SdkCallbackImpl;
import com.solmeno.id2.sdk.DOOYAID2Sdk;

/** Accounts that exist before the app starts, as a sign-up on another phone leaves them. */
final class Accounts {

    /** Starts the SDK as the splash does (with its do-nothing callback) and signs the address up through it. */
    static void signedUp(AppHost host, String email, String password) {
        DOOYAID2Sdk.init(host.app);
        DOOYAID2Sdk.getSharedInstance().setSdkCallback(new SdkCallbackImpl());
        host.waitFor("the SDK bound", () -> DOOYAID2Sdk.getSharedInstance().isStarted());
        host.signUpElsewhere(email, password);
    }
}
