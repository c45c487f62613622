package com.solmeno.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The byte rules that ids, check codes and position commands rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataUtilsTest {

    /** A scene counts as the hub's only when its check code is the CRC-16/MODBUS of the hub's MAC. */
    @Test
    public void theHubCheckCodeIsCrc16Modbus() {
        assertEquals(0x4B37, DataUtils.caculateCRC16("123456789".getBytes(StandardCharsets.US_ASCII)));
        assertEquals(0xFFFF, DataUtils.caculateCRC16(new byte[0]));
    }

    /** A device address of 6 bytes is its id, little-endian, and the id gives the address back. */
    @Test
    public void deviceAddressesAndIdsConvertBothWays() {
        byte[] address = {0x03, (byte) 0xB2, (byte) 0xA1, 0x00, 0x01, 0x00};
        long id = DataUtils.bytesToLong(address);
        assertEquals(0x0001_00A1_B203L, id);
        byte[] back = DataUtils.longToBytes(id);
        assertArrayEquals(address, Arrays.copyOf(back, 6));
        assertEquals(0xB203, DataUtils.bytesToUInt16(address));
        assertEquals(0xA1B203L, DataUtils.bytesToUInt32(new byte[] {0x03, (byte) 0xB2, (byte) 0xA1}));
    }

    /** Position commands carry {flags, percent, angle}: 1 runs to the percent, 2 to the angle; out-of-range values are held to 0..100 and 0..180. */
    @Test
    public void positionDataFlagsAndHoldsItsRanges() {
        assertArrayEquals(new byte[] {1, 40, 0}, DataUtils.getPercentRunningLightDimmerData(true, false, (short) 40, (short) 0));
        assertArrayEquals(new byte[] {3, 100, (byte) 180}, DataUtils.getPercentRunningLightDimmerData(true, true, (short) 130, (short) 200));
        assertArrayEquals(new byte[] {2, 0, 0}, DataUtils.getPercentRunningLightDimmerData(false, true, (short) -5, (short) -1));
    }
}
