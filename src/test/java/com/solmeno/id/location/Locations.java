package com.solmeno.id.location;

import com.solmeno.data.Location;
import com.solmeno.id.AppHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Locations for the home and location tests. */
public final class Locations {

    private Locations() {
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
}
