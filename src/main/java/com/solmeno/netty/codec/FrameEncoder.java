/*
 * Serialises a Frame into its wire layout: a 12-byte start mark, a 2-byte length, the 2-byte frame
 * key, the 2-byte frame number, the reserved bytes, each data field as key, length and value, then
 * an end mark and a checksum byte. The frame is first built in a scratch buffer so that the length
 * and checksum can be patched in once all bytes are known. The finished bytes are then copied into
 * Netty's output buffer.
 */
package com.solmeno.netty.codec;

import com.solmeno.frame.DataField;
import com.solmeno.frame.Frame;
import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.LoggerManager;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class FrameEncoder extends MessageToByteEncoder<Frame> {
    private Logger Log = LoggerManager.getLogger(FrameEncoder.class);

    @Override
    public void encode(ChannelHandlerContext ctx, Frame msg, ByteBuf out) throws Exception {
        if (msg == null) {
            throw new NullPointerException("msg can not be null");
        }
        // A separate buffer is used because the length at offset 12 and the last checksum byte can
        // only be set after the whole frame is written.
        ByteBuf src = Unpooled.buffer();
        src = src.order(Frame.ID_DEFAULT_ORDER);
        src.writeBytes(msg.getFrameStartMark());
        src.writeShort(msg.getLenght());
        src.writeShort(msg.getKey().getValue());
        src.writeShort(msg.getFrameNo());
        src.writeBytes(msg.getReserved());
        try {

            for (DataField<?> f : msg.getData()) {
                src.writeShort(f.getKey().getValue());
                // The length written is the field's stored length, not one measured from the
                // value, so the two must agree for the frame to parse again.
                src.writeShort(f.getLength());
                switch (f.getKey().getType()) {
                    case UInt8:
                    case Byte:
                        // UInt8 and Byte values both take one byte; only the low 8 bits of the
                        // number are written.
                        src.writeByte(((Number) f.getData()).shortValue());
                        break;
                    case UInt16:
                        src.writeShort(((Number) f.getData()).intValue());
                        break;
                    case UInt32:
                        // Long values for UInt32 fields are narrowed to int, which keeps their low
                        // 32 bits as the four bytes written.
                        src.writeInt(((Number) f.getData()).intValue());
                        break;
                    case String:
                        src.writeBytes(((String) f.getData()).getBytes(DataField.DEFAULT_CHARSET));
                        break;
                    case Bytes:
                        src.writeBytes((byte[]) f.getData());
                        break;
                    // Types without a case, such as Unknow, get a key and length but no value
                    // bytes.
                    default:
                        break;
                }

            }
            src.writeByte(msg.getFrameEndMark());
            src.writeByte(msg.getCheckSum());
            // The length counts every byte after the start mark and the length field. Example: 2
            // reserved bytes and one 5-byte field (2 key + 2 length + 1 value) give a 25-byte
            // frame, so the length is 25 - 14 = 11.
            src.setShort(12, src.writerIndex() - 14);
            // The checksum byte is written last, after the length is patched; the length bytes lie
            // in the 14-byte prefix that the checksum skips.
            src.setByte(src.writerIndex() - 1, getCheckSum(src));

            Log.i("%s", msg.getKey().toString() + ":" + ByteBufUtil.hexDump(src));
            out.writeBytes(src);
        } catch (Exception e) {
            Log.e(e);
            throw e;
        }

    }

    /**
     * 校验和计算
     */
    private byte getCheckSum(ByteBuf frame) {
        if (frame == null
                || frame.writerIndex() < 14) {
            throw new IllegalStateException("frame is null or frame in invalide");
        }
        // The reader index is saved and restored so that out.writeBytes(src) still copies the
        // frame from its first byte.
        int index = frame.readerIndex();
        frame.skipBytes(14);
        int checkSumTmp = 0;
        // Sums the unsigned bytes from offset 14 up to, but not including, the end mark and
        // checksum slot; the loop runs writerIndex - 16 times, each pass reading one byte.
        for (int i = frame.readerIndex(); i < frame.writerIndex()
                - 2; i++) {
            checkSumTmp = checkSumTmp + frame.readUnsignedByte();
        }
        frame.readerIndex(index);

        // Example: a byte sum of 600 gives 600 % 255 = 90, stored as that byte.
        return (byte) (checkSumTmp % 255);
    }
}
