package com.solmeno.id.hub;

import android.app.Activity;

/** The phone's Wi-Fi settings: the user leaves the app for it, joins a network there and comes back with Back. */
public class WifiSettings extends Activity {
}
