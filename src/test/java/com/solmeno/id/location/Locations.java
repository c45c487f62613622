package com.solmeno.id.location;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmeno.data.Location;
import com.solmeno.id.AppHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.robolectric.shadows.ShadowDialog;

/** Locations for the home and location tests, and the user's taps on an action sheet. */
public final class Locations {

    private Locations() {
    }

    /** Taps the row `text` of the action sheet that shows. */
    public static void tapSheetRow(AppHost host, int text) {
        View row = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), host.app.getString(text));
        if (row == null) throw new AssertionError("no sheet row " + host.app.getString(text));
        row.performClick();
        host.settle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The bytes the cloud serves for a location's picture. */
    public static byte[] cloudPicture(AppHost host, Location loc) throws IOException {
        try (InputStream in = new URL(host.sdk().getFrontUrl() + loc.getPic()).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /** The text of a dialog's view. */
    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
