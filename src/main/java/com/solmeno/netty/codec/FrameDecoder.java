/*
 * Turns each buffer cut out by the IDLengthFieldBasedFrameDecoder parent into a Frame object
 * tagged with the host id stored on the channel. It reads a fixed header (start mark, length,
 * frame key, frame number, reserved bytes), then a run of key/length/value data fields, then a
 * one-byte end mark and a one-byte checksum. Each field value is converted according to the type
 * its data key declares. The channel must carry the IDClient.HOST_ID attribute before any complete
 * frame arrives, or decoding fails.
 */
package com.solmeno.netty.codec;

import com.solmeno.data.Constants;
import com.solmeno.data.DataUtils;
import com.solmeno.frame.DataField;
import com.solmeno.frame.Frame;
import com.solmeno.netty.client.IDClient;
import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.LoggerManager;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.CorruptedFrameException;

import java.nio.ByteOrder;

public class FrameDecoder extends IDLengthFieldBasedFrameDecoder {
    private Logger Log = LoggerManager.getLogger(FrameDecoder.class);

    public FrameDecoder(ByteOrder byteOrder, int maxFrameLength, int lengthFieldOffset, int lengthFieldLength, int lengthAdjustment, int initialBytesToStrip, boolean failFast, int tailerLength) {
        super(byteOrder, maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, initialBytesToStrip, failFast, tailerLength);
    }

    @Override
    protected Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {

        // A null result from the parent means no complete frame is buffered yet; returning null
        // tells Netty to wait for more bytes.
        ByteBuf buf = (ByteBuf) super.decode(ctx, in);
        Frame f = null;
        if (buf == null) {
            return null;
        }
        // The host id is read per frame from the channel attribute, so it must be set before the
        // first full frame is decoded.
        Long hostId = ctx.attr(IDClient.HOST_ID).get();
        if (hostId == null) {
            throw new IllegalStateException("HOST_ID value not supplied .");
        }
        f = new Frame();
        f.setHostId(hostId);
        byte[] startmark = new byte[12];
        buf.readBytes(startmark);
        f.setFrameStartMark(startmark);
        f.setLenght(buf.readUnsignedShort());
        f.setKey(Constants.FrameKey.valueOf(buf.readUnsignedShort()));
        // hexDump does not move the reader index, so the log shows the bytes from the frame number
        // onward and the parse below is unaffected.
        Log.i("%s", f.getKey().toString() + ":" + ByteBufUtil.hexDump(buf));
        f.setFrameNo(buf.readUnsignedShort());
        // The number of reserved bytes consumed equals the length of the array that
        // Frame.getReserved() returns.
        buf.readBytes(f.getReserved());

        // Fields are read while more than two bytes remain; the last two are the end mark and the
        // checksum read after the loop. For example, with 10 bytes left, a field with key, length
        // 4 and 4 value bytes consumes 8, leaving 2 and ending the loop.
        while (buf.readerIndex() + 2 < buf.writerIndex()) {
            DataField<?> field = null;
            Constants.DataKey key = Constants.DataKey.valueOf(buf.readUnsignedShort());
            int lenght = buf.readUnsignedShort();
            // Rejects a declared field length larger than what is left in the frame, before any
            // value bytes are allocated or read.
            if (lenght > buf.readableBytes()) {
                throw new CorruptedFrameException("data field length " + lenght + " exceeds readable bytes " + buf.readableBytes());
            }
            byte[] valuebuf = new byte[lenght];
            buf.readBytes(valuebuf);
            switch (key.getType()) {
                case UInt8:
                    field = new DataField<Short>(key, DataUtils.bytesToUInt8(valuebuf));
                    break;
                case UInt16:
                    field = new DataField<Integer>(key, DataUtils.bytesToUInt16(valuebuf));
                    break;
                case UInt32:
                    field = new DataField<Long>(key, DataUtils.bytesToUInt32(valuebuf));
                    break;
                case String:
                    field = new DataField<String>(key, new String(valuebuf, DataField.DEFAULT_CHARSET));
                    break;
                case Bytes:
                    field = new DataField<byte[]>(key, valuebuf);
                    break;
                case Byte:
                    // A Byte field with zero length yields no field, and the continue below skips
                    // it without storing anything.
                    if (valuebuf.length > 0) {
                        field = new DataField<Byte>(key, valuebuf[0]);
                    }
                    break;
                case Unknow:
                    field = new DataField<byte[]>(key, valuebuf);
                    break;
                default:
                    break;
            }
            // A null field (empty Byte value or a type with no case) is dropped, though its key,
            // length and value bytes have already been consumed.
            if (field == null) {
                continue;
            }
            field.setLength(lenght);
            f.putDataField(field);
            Log.d("%s", field);

        }
        f.setFrameEndMark(buf.readByte());
        f.setCheckSum(buf.readByte());
        return f;
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // Passes the exception on unchanged to the next handler in the pipeline.
        ctx.fireExceptionCaught(cause);
    }

}
