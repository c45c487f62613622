/*
 * Checks that FrameEncoder and FrameDecoder agree on the frame format. Each test builds a Frame
 * from typed DataFields and turns it into bytes with the encode helper. The bytes then go to the
 * one decoder this class holds, which returns null while a frame is still incomplete. The tests
 * cover round trips of every field type, the exact byte layout of a small frame, and decoding from
 * a stream that arrives in pieces.
 */
package com.solmeno.frame.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solmeno.data.Constants.DataKey;
import com.solmeno.data.Constants.FrameKey;
import com.solmeno.frame.DataField;
import com.solmeno.frame.Frame;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cloud channel's frame encoder and decoder, as GizDataManager and FrameCenter use them. */
@RunWith(RobolectricTestRunner.class)
public class FrameCodecTest {

    private final FrameEncoder encoder = new FrameEncoder();
    /**
     * The decoder is built with the same byte order the encoder uses, so both tests read back the
     * multi-byte fields the encoder wrote.
     */
    private final FrameDecoder decoder = new FrameDecoder(Frame.ID_DEFAULT_ORDER, 10240, 12, 2, 0, 0, true, 0);

    /**
     * Copies out only the readable bytes, which drains the buffer, so each test compares or
     * re-wraps a plain array of exactly one encoded frame.
     */
    private static byte[] encode(FrameEncoder encoder, Frame frame) throws Exception {
        ByteBuf out = Unpooled.buffer();
        encoder.encode(frame, out);
        byte[] bytes = new byte[out.readableBytes()];
        out.readBytes(bytes);
        return bytes;
    }

    @Test
    public void everyFieldTypeSurvivesEncodeAndDecode() throws Exception {
        ArrayList<DataField<?>> fields = new ArrayList<DataField<?>>();
        fields.add(new DataField<Byte>(DataKey.PICTURE, (byte) 7));
        fields.add(new DataField<Short>(DataKey.NUMBER, (short) 200));
        fields.add(new DataField<Integer>(DataKey.DELAY_TIME, 0xBEEF));
        fields.add(new DataField<Long>(DataKey.TIMER_LOOP_MARK, 0x7FL << 24));
        fields.add(new DataField<byte[]>(DataKey.ROOM_ID, new byte[] {1, 2, 3, 4, 5, 6, 7, 8}));
        fields.add(new DataField<String>(DataKey.NAME, "Salle à manger"));
        Frame frame = new Frame(FrameKey.ROOM_ADD_REQ, 513, fields);

        // Wrapping the whole array hands the decoder exactly one complete frame, so this single
        // call must return it.
        Frame back = (Frame) decoder.decode(Unpooled.wrappedBuffer(encode(encoder, frame)));

        assertEquals(FrameKey.ROOM_ADD_REQ, back.getKey());
        assertEquals(513, back.getFrameNo());
        assertEquals(6, back.getDataCount());
        assertEquals((byte) 7, back.getDataField(DataKey.PICTURE).getData());
        assertEquals((short) 200, back.getDataField(DataKey.NUMBER).getData());
        assertEquals(0xBEEF, back.getDataField(DataKey.DELAY_TIME).getData());
        assertEquals(0x7FL << 24, back.getDataField(DataKey.TIMER_LOOP_MARK).getData());
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, (byte[]) back.getDataField(DataKey.ROOM_ID).getData());
        assertEquals("Salle à manger", back.getDataField(DataKey.NAME).getData());
    }

    /** The wire layout the hub reads: little-endian header, patched length, end mark and byte-sum checksum. */
    @Test
    public void encodedFrameHasTheWireLayout() throws Exception {
        ArrayList<DataField<?>> fields = new ArrayList<DataField<?>>();
        fields.add(new DataField<Short>(DataKey.WIFI_SECRET_KEY, (short) 0x30));
        byte[] bytes = encode(encoder, new Frame(FrameKey.READ_HUB_INFO_REQ, 1, fields));

        // After the 12-byte ASCII tag, 0x11 0x00 reads little-endian as 17, the bytes after the
        // length field: 31 in all minus the 14 up to it. 0x01 0x00 is frame number 1, and the
        // short 0x30 comes just before the 0xFF end mark and the last, checksum byte.
        byte[] expected = {'S', 'm', 'a', 'r', 't', '_', 'I', 'd', '1', '_', 'y', ':',
                0x11, 0x00, 0x15, 0x00, 0x01, 0x00, 0, 0, 0, 0, 0, 0,
                0x60, 0x02, 0x01, 0x00, 0x30, (byte) 0xFF, (byte) 0xA8};
        assertArrayEquals(expected, bytes);
    }

    /** Bytes arrive in pieces: nothing comes out until a whole frame is there, then frames one at a time. */
    @Test
    public void decoderWaitsForWholeFramesAndTakesOneAtATime() throws Exception {
        ArrayList<DataField<?>> fields = new ArrayList<DataField<?>>();
        fields.add(new DataField<String>(DataKey.USER_NAME, "a@b.c"));
        byte[] first = encode(encoder, new Frame(FrameKey.USER_DEL_REQ, 1, fields));
        byte[] second = encode(encoder, new Frame(FrameKey.USER_LIST_REQ, 2, new ArrayList<DataField<?>>()));
        // The buffer uses the order the decoder was built with, so its reads of this buffer match
        // what the encoder wrote.
        ByteBuf in = Unpooled.buffer().order(Frame.ID_DEFAULT_ORDER);

        // All but the last byte of the first frame: the decoder must yield nothing yet and leave
        // these bytes for the next call.
        in.writeBytes(first, 0, first.length - 1);
        assertNull(decoder.decode(in));
        in.writeBytes(first, first.length - 1, 1);
        in.writeBytes(second);

        // With the first frame completed and a second behind it, each call takes exactly one frame
        // in arrival order, and the final null shows no bytes are left over.
        Frame a = (Frame) decoder.decode(in);
        Frame b = (Frame) decoder.decode(in);
        assertEquals(FrameKey.USER_DEL_REQ, a.getKey());
        assertEquals("a@b.c", a.getDataField(DataKey.USER_NAME).getData());
        assertEquals(FrameKey.USER_LIST_REQ, b.getKey());
        assertEquals(0, b.getDataCount());
        assertNull(decoder.decode(in));
    }
}
