package com.solmeno.id;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does, with Robolectric as the host and the stand-in cloud and hub on this
 * machine: launches the manifest's launcher activity, allows the permissions it asks for, lets its 3 s
 * pass, and writes a screenshot of each screen it reaches to target/screens. Run it with
 * `mvn -B test -Dtest=StartApp`; the ordinary test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        File screens = new File("target/screens");
        Activity shown = host.launch();
        int n = 0;
        host.screenshot(screens, ++n + "-" + shown.getClass().getSimpleName());
        for (int quiet = 0; quiet < 100; quiet++) {
            host.pass(50);
            if (host.top() != shown && host.top() != null) {
                shown = host.top();
                host.pass(500);
                System.out.println("Screen: " + shown.getClass().getName());
                host.screenshot(screens, ++n + "-" + shown.getClass().getSimpleName());
                quiet = 0;
            }
        }
        System.out.println("Screenshots in " + screens.getAbsolutePath());
        host.close();
    }
}
