package com.solmeno.frame;

/**
 * A frame of the cloud channel; the cloud codecs carry it as is.
 */
public class CloudFrame {
}
