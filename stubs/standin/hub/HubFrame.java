// Stand-in hub: its own codec for the hub's binary frames (start mark, LE length, key, frame no, fields, 0xFF, checksum).
package standin.hub;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class HubFrame {

    static final byte[] START_MARK = "Smart_Id1_y:".getBytes(StandardCharsets.US_ASCII);
    private static final int HEADER = 24;

    /** One field: key and raw value bytes. */
    static final class Field {
        final int key;
        final byte[] value;

        Field(int key, byte[] value) {
            this.key = key;
            this.value = value;
        }

        /** The value as an unsigned little-endian number (1, 2, 4 or up to 8 bytes). */
        long num() {
            long v = 0;
            for (int i = Math.min(value.length, 8) - 1; i >= 0; i--) {
                v = (v << 8) | (value[i] & 0xff);
            }
            return v;
        }

        String str() {
            return new String(value, StandardCharsets.UTF_8);
        }
    }

    final int key;
    final int frameNo;
    final List<Field> fields;

    HubFrame(int key, int frameNo, List<Field> fields) {
        this.key = key;
        this.frameNo = frameNo;
        this.fields = fields;
    }

    /** The first field with this key, or null. */
    Field get(int fieldKey) {
        for (Field f : fields) {
            if (f.key == fieldKey) {
                return f;
            }
        }
        return null;
    }

    /** Every field with this key, in order. */
    List<Field> all(int fieldKey) {
        List<Field> ret = new ArrayList<>();
        for (Field f : fields) {
            if (f.key == fieldKey) {
                ret.add(f);
            }
        }
        return ret;
    }

    /**
     * Reads the next frame: skips to the start mark, reads the length at offset 12 and the rest.
     * A frame whose checksum matches neither rule (sum of bytes 14..n-2 mod 256, or of bytes
     * 14..n-3 mod 255) is dropped and the next one read. Returns null at the end of the stream.
     */
    static HubFrame read(InputStream in) throws IOException {
        while (true) {
            int matched = 0;
            while (matched < START_MARK.length) {
                int b = in.read();
                if (b < 0) {
                    return null;
                }
                if (b == (START_MARK[matched] & 0xff)) {
                    matched++;
                } else {
                    matched = b == (START_MARK[0] & 0xff) ? 1 : 0;
                }
            }
            byte[] lenBytes = readFully(in, 2);
            int len = (lenBytes[0] & 0xff) | (lenBytes[1] & 0xff) << 8;
            if (len < HEADER - 14 + 2) {
                continue;
            }
            byte[] frame = new byte[14 + len];
            System.arraycopy(START_MARK, 0, frame, 0, 12);
            frame[12] = lenBytes[0];
            frame[13] = lenBytes[1];
            System.arraycopy(readFully(in, len), 0, frame, 14, len);
            HubFrame f = parse(frame);
            if (f != null) {
                return f;
            }
        }
    }

    /** Parses one whole frame; null if its checksum or field layout is wrong. */
    static HubFrame parse(byte[] frame) {
        int n = frame.length;
        int sum = 0;
        for (int i = 14; i < n - 2; i++) {
            sum += frame[i] & 0xff;
        }
        int check = frame[n - 1] & 0xff;
        if (check != (sum + (frame[n - 2] & 0xff)) % 256 && check != sum % 255) {
            return null;
        }
        int key = u16(frame, 14);
        int frameNo = u16(frame, 16);
        List<Field> fields = new ArrayList<>();
        int p = HEADER;
        while (p + 2 < n) {
            if (p + 4 > n - 2) {
                return null;
            }
            int fk = u16(frame, p);
            int fl = u16(frame, p + 2);
            if (p + 4 + fl > n - 2) {
                return null;
            }
            fields.add(new Field(fk, Arrays.copyOfRange(frame, p + 4, p + 4 + fl)));
            p += 4 + fl;
        }
        return new HubFrame(key, frameNo, fields);
    }

    /** Encodes with the cloud encoder's checksum: sum of bytes 14..n-2 (end mark included) mod 256. */
    byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(START_MARK, 0, START_MARK.length);
        writeU16(out, 0);
        writeU16(out, key);
        writeU16(out, frameNo);
        out.write(new byte[6], 0, 6);
        for (Field f : fields) {
            writeU16(out, f.key);
            writeU16(out, f.value.length);
            out.write(f.value, 0, f.value.length);
        }
        out.write(0xff);
        out.write(0);
        byte[] frame = out.toByteArray();
        int len = frame.length - 14;
        frame[12] = (byte) len;
        frame[13] = (byte) (len >> 8);
        int sum = 0;
        for (int i = 14; i < frame.length - 1; i++) {
            sum += frame[i] & 0xff;
        }
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }

    /** Builds the fields of an outgoing frame. */
    static final class Builder {
        final List<Field> fields = new ArrayList<>();

        Builder u8(int key, long v) {
            return bytes(key, new byte[] { (byte) v });
        }

        Builder u16(int key, long v) {
            return bytes(key, new byte[] { (byte) v, (byte) (v >> 8) });
        }

        Builder u32(int key, long v) {
            return bytes(key, new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) });
        }

        Builder str(int key, String v) {
            return bytes(key, v.getBytes(StandardCharsets.UTF_8));
        }

        Builder bytes(int key, byte[] v) {
            fields.add(new Field(key, v == null ? new byte[0] : v.clone()));
            return this;
        }

        HubFrame frame(int key, int frameNo) {
            return new HubFrame(key, frameNo, fields);
        }
    }

    private static int u16(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
    }

    private static void writeU16(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0) {
                throw new EOFException();
            }
            off += r;
        }
        return b;
    }
}
