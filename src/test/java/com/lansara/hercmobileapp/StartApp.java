/*
 * Runs the app's launch path once for inspection rather than for assertions: a new AppHost is
 * launched, the screen's texts and those of any dialog over it are printed, and a picture is saved
 * under target/start. NATIVE graphics mode makes Robolectric draw real pixels, which the
 * screenshot needs. The host is stopped in finally, so a failing launch still releases it.
 */
package com.lansara.hercmobileapp;

import android.app.Activity;
import android.app.Dialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone would (run it with `mvn -q test -Dtest=StartApp`): the service
 * stand-in, then the launcher activity, then what it starts. Prints the texts the screen shows and
 * saves a picture of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity screen = host.launch();
            System.out.println("Started " + screen.getClass().getSimpleName() + " (service stand-in at " + host.service.baseUrl() + ")");
            System.out.println("Screen texts: " + AppHost.texts(screen.getWindow().getDecorView()));
            // A dialog, such as the first-start country choice, has its own window, so its texts
            // are read separately from the screen's.
            Dialog dialog = AppHost.dialog();
            if (dialog != null) {
                System.out.println("Dialog texts: " + AppHost.texts(dialog.getWindow().getDecorView()));
            }
            File png = AppHost.screenshot(screen, new File("target/start/welcome.png"));
            System.out.println("Picture of the screen: " + png.getAbsolutePath());
        } finally {
            host.stop();
        }
    }
}
