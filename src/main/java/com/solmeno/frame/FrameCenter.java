/*
 * Keeps one frame writer per host id, with two background loops on a cached thread pool. Callers
 * hand frames to pushFrame, and the write loop takes them one at a time. write encodes each frame
 * into a shared buffer under a lock and passes the bytes to the device as a "binary" command,
 * tagged with the frame's send serial number. Frames flagged for resend go to a second queue,
 * where the resend loop writes them again after a LAN or cloud timeout, up to a count limit, and
 * then drops them. Both loops block with wait/notify on their queue's monitor. stopThisFrameCenter
 * ends both loops, frees the buffer and unregisters the instance.
 */
package com.solmeno.frame;

import android.content.Context;
import android.content.Intent;

import com.solmeno.data.Constants;
import com.solmeno.data.HostBox;
import com.solmeno.data.center.DataCenter;
import com.solmeno.frame.codec.FrameEncoder;
import com.solmeno.id2.cloud.giz.ID2GizDevice;
import com.solmeno.id2.sdk.DOOYAID2Sdk;
import com.solmeno.id2.sdk.SDKConfig;
import com.solmeno.id2.utils.ID2SdkUtils;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.LoggerManager;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

public class FrameCenter {
    private static final Logger Log = LoggerManager.getLogger(FrameCenter.class);
    /**
     * Holds at most one instance per host id; getInstance adds entries and stopThisFrameCenter
     * removes them.
     */
    private static Map<Long, FrameCenter> frameCenters = new ConcurrentHashMap<Long, FrameCenter>();

    private ID2GizDevice id2GizDevice;

    private long hostId;

    private Context appContext;

    /**
     * Set only by stopThisFrameCenter; write and both start methods check it and do nothing once
     * it is true.
     */
    private boolean isStop = false;

    private Future<?> writeDeamonTaskFuture;

    private Future<?> rewriteDeamonTaskFuture;

    /**
     * Frames waiting to be resent. It is scanned and changed only while its own monitor is held,
     * and stopRewriteDeamon sets it to null.
     */
    private ConcurrentLinkedQueue<Frame> resendFrameQueue = new ConcurrentLinkedQueue<Frame>();
    private ConcurrentLinkedQueue<Frame> writeFrameQueue = new ConcurrentLinkedQueue<Frame>();
    private ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * Loop flag for the write loop; only stopWriteDeamon clears it.
     */
    private boolean isStartWrite = true;
    private boolean isReWriteDeamonStart = false;
    /**
     * Reused for every frame, so all use goes through writeLock; it is cleared after each
     * non-empty encode has been sent.
     */
    private ByteBuf writeBuf = Unpooled.buffer(10240).order(SDKConfig.DEFAULT_BYTE_ORDER);
    private ReentrantLock writeLock = new ReentrantLock();
    private FrameEncoder frameEncoder = new FrameEncoder();
    /**
     * Reused for every write; only the "binary" entry is replaced each time.
     */
    private ConcurrentHashMap<String, Object> commandMap = new ConcurrentHashMap<String, Object>();

    /**
     * Starts both loops. isStop is already false from its initializer, so the checks in the start
     * methods pass.
     */
    private FrameCenter(ID2GizDevice id2GizDevice, Context context) {
        this.id2GizDevice = id2GizDevice;
        this.hostId = id2GizDevice.getHostId();
        this.appContext = context;
        startWriteFrameDemo();
        startRewriteDeamon();
        this.isStop = false;
    }

    /**
     * Uses double-checked creation: a lock-free lookup first, then a second lookup under the class
     * lock, so two threads asking for one host can't build two instances with two pairs of loops.
     * Returns null for a null device. The context is used only when the instance is created.
     */
    public static FrameCenter getInstance(Context context, ID2GizDevice id2GizDevice) {
        FrameCenter frameCenter = null;
        if (id2GizDevice != null) {
            frameCenter = frameCenters.get(id2GizDevice.getHostId());
            if (frameCenter == null) {
                synchronized (FrameCenter.class) {
                    frameCenter = frameCenters.get(id2GizDevice.getHostId());
                    if (frameCenter == null) {
                        Log.v("id2GizDevice mac=%s frameCenter creat", id2GizDevice.getMacAddress());
                        frameCenter = new FrameCenter(id2GizDevice, context);
                        frameCenters.put(id2GizDevice.getHostId(), frameCenter);
                    }
                }
            }
        }
        return frameCenter;
    }

    /**
     * Adds the frame and notifies while holding the queue's monitor, which wakes the write loop if
     * it is waiting in wait().
     */
    public void pushFrame(Frame f) {
        synchronized (writeFrameQueue) {
            writeFrameQueue.add(f);
            writeFrameQueue.notify();
        }
    }

    /**
     * Skips null frames and frames with key UNKNOW, the same frames write would ignore.
     */
    private void pushResendFrame(Frame f) {
        if (f != null && f.getKey() != Constants.FrameKey.UNKNOW) {
            synchronized (resendFrameQueue) {
                resendFrameQueue.add(f);
                resendFrameQueue.notify();
            }
        }
    }

    /**
     * Submits the write loop unless the pool is shut down or the center is stopped. Each pass
     * waits while the queue is empty, polls one frame, writes it, may queue it for resend, and
     * then sleeps CLOUD_DATA_SEND_TIME_SPAN, so frames go out paced rather than in a burst.
     */
    private void startWriteFrameDemo() {
        if (null == executorService || executorService.isShutdown() || isStop) return;
        writeDeamonTaskFuture = executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Keeps its own reference, so the loop keeps using the same queue object after
                // stopWriteDeamon sets the field to null.
                ConcurrentLinkedQueue<Frame> writeFrameQueue = FrameCenter.this.writeFrameQueue;
                while (isStartWrite) {
                    // Interruption is only logged here. cancel(true) makes wait or sleep throw
                    // InterruptedException, which is caught below, and the loop then checks
                    // isStartWrite again.
                    if (Thread.currentThread().isInterrupted()) {
                        Log.e("write daemon interrupted.");
                    }
                    try {
                        synchronized (writeFrameQueue) {
                            // If the thread wakes while the queue is still empty, poll returns
                            // null, the next line throws, and the generic catch logs it before the
                            // loop waits again.
                            if (writeFrameQueue.isEmpty()) {
                                writeFrameQueue.wait();
                            }
                        }
                        Frame curFrame = writeFrameQueue.poll();
                        long hostId = curFrame.getHostId();
                        if (id2GizDevice == null) {
                            Log.w("write data to host(%d),but related id2GizDevice not exist", hostId);
                            continue;
                        }
                        write(id2GizDevice, curFrame, curFrame.getGizSendSnNo());
                        // Only frames flagged for resend are queued, and only while the device is
                        // online. The send time is stamped now, so the resend timeout counts from
                        // this write.
                        if (curFrame.isNeedResend() && id2GizDevice.isOnline()) {
                            pushResendFrame(curFrame.setSendTime(System.currentTimeMillis()));
                        }
                        Thread.sleep(SDKConfig.CLOUD_DATA_SEND_TIME_SPAN);
                    } catch (InterruptedException interupt) {
                        Log.w("write deamon,%s", interupt.toString());
                    } catch (Exception e) {
                        Log.w("write deamon,%s", e.toString());
                    }
                }

                if (isStartWrite) {
                    Log.d("frameCenter frame write deamon finishing ....  2 seconds later restart");
                    try {
                        Thread.sleep(2000);
                        startWriteFrameDemo();
                    }catch (Exception e){
                        Log.e("frameCenter frame write deamon restart. %s", e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * The isReWriteDeamonStart guard stops a second call from submitting another resend loop.
     */
    private void startRewriteDeamon() {
        if (executorService == null || executorService.isShutdown() || isStop || isReWriteDeamonStart)
            return;
        isReWriteDeamonStart = true;
        rewriteDeamonTaskFuture = executorService.submit(new Runnable() {
            @Override
            public void run() {
                Log.d("start resend deamon,started:%b", isReWriteDeamonStart);

                // This local name refers to the resend queue, not the write queue.
                ConcurrentLinkedQueue<Frame> writeFrameQueue = FrameCenter.this.resendFrameQueue;
                while (isReWriteDeamonStart) {
                    if (Thread.currentThread().isInterrupted()) {
                        Log.e("resend  daemon interrupted.");
                    }
                    try {
                        synchronized (writeFrameQueue) {
                            if (writeFrameQueue.isEmpty()) {
                                writeFrameQueue.wait();
                            }
                        }
                        // The whole scan holds the queue's monitor, so pushResendFrame and both
                        // removeResendFrame methods block until it ends. With 20 queued frames,
                        // the 10 ms sleep per frame holds the monitor for at least 200 ms.
                        synchronized (writeFrameQueue) {
                            for (Iterator<Frame> iterator = writeFrameQueue.iterator(); iterator.hasNext(); ) {
                                Frame frame = iterator.next();
                                // A ConcurrentLinkedQueue never holds null elements, so this
                                // branch, which would end the loop task, is not reached from
                                // iteration.
                                if (frame == null) {
                                    return;
                                }
                                long hostId = frame.getHostId();
                                ID2GizDevice id2Device = id2GizDevice;
                                if (id2Device == null) {
                                    Log.e("resend data to host(%d),but related id2GizDevice not exist", hostId);
                                    continue;
                                }
                                //时间/次数,条件满足，重发
                                if (System.currentTimeMillis() - frame.getSendTime() > (id2Device.getGizDevice().isLAN() ? SDKConfig.LAN_DATA_RESEND_TIME_SPAN : SDKConfig.CLOUD_DATA_RESEND_TIME_SPAN)) {
                                    if (frame.getResendCount() < (id2Device.getGizDevice().isLAN() ? SDKConfig.LAN_DATA_RESEND_COUNT : SDKConfig.CLOUD_DATA_RESEND_COUNT)) {
                                        // If the device is not controlled, neither send time nor
                                        // count changes, so the frame stays due and is retried on
                                        // the first scan after the device becomes controlled.
                                        if (id2Device.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceControlled) {
                                            write(id2Device, frame, frame.getGizSendSnNo());
                                            frame.setSendTime(System.currentTimeMillis());
                                            frame.incResendCount();
                                            Log.w("重发帧{mac:%s,%s(no:%d)}第%d次", id2Device.getMacAddress(), frame.getKey(), frame.getGizSendSnNo(), frame.getResendCount());
                                        }
                                    } else {
                                        Log.e("已经重发{mac:%s,%s(no:%d)}%d次,放弃重发", id2Device.getMacAddress(), frame.getKey(), frame.getGizSendSnNo(), frame.getResendCount());
                                        // Removing during iteration is allowed because this
                                        // queue's iterator is weakly consistent; the monitor is
                                        // reentrant and already held.
                                        removeResendFrame(frame);
                                        // Dropping an all-data request also clears the
                                        // all-data-request-sent flag on the device wrapper.
                                        if (frame.getKey() == Constants.FrameKey.ALL_DATA_REQ) {
                                            updateDataRequestStatus(id2Device.getGizDevice(), false);
                                            Log.e("HUB{mac:%s} 数据请求已发送重置为false", id2Device.getMacAddress());
                                        }
                                    }

                                }
                                Thread.sleep(10);
                            }
                        }
                        // While frames remain queued, wait() is skipped, so the queue is rescanned
                        // about every 50 ms plus 10 ms per frame.
                        Thread.sleep(50);
                    } catch (InterruptedException interupt) {
                        Log.w("resend deamon,%s", interupt.toString());
                    } catch (Exception e) {
                        Log.w("resend deamon,%s", e.toString());
                    }
                }
                if (isReWriteDeamonStart) {
                    Log.d("giz frame resend deamon finishing ....  2 seconds later restart");
                    try {
                        Thread.sleep(2000);
                        startWriteFrameDemo();
                    }catch (Exception e){
                        Log.e("giz frame resend deamon restart. %s", e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * The device argument is only checked for null; the flag is set on this instance's
     * id2GizDevice, which is also returned.
     */
    private ID2GizDevice updateDataRequestStatus(GizWifiDevice device, boolean allDataReqSend) {
        if (device == null) return null;
        if (id2GizDevice != null) {
            id2GizDevice.setAllDataReqSend(allDataReqSend);
        }
        return id2GizDevice;
    }

    /**
     * Removes by equals, so it matches only the same frame as Frame.equals defines it.
     */
    private void removeResendFrame(Frame f) {
        if (f != null && f.getKey() != Constants.FrameKey.UNKNOW) {
            synchronized (resendFrameQueue) {
                boolean result = resendFrameQueue.remove(f);
                if (result)
                    Log.v("removeResendFrame mac=%s, frameKey=%s", id2GizDevice.getMacAddress(), f.getKey());
            }
        }
    }

    /**
     * Removes every queued frame that matches both the host id and the send serial number.
     */
    public void removeResendFrame(long hostId, int frameNo) {
        synchronized (resendFrameQueue) {
            for (Iterator<Frame> frameIterator = resendFrameQueue.iterator(); frameIterator.hasNext(); ) {
                Frame f = frameIterator.next();
                if (hostId == f.getHostId() && frameNo == f.getGizSendSnNo()) {
                    Log.v("removeResendFrame mac=%s, frameKey=%s", id2GizDevice.getMacAddress(), f.getKey());
                    frameIterator.remove();
                }
            }
        }
    }

    private void stopWriteDeamon() {
        // The flag is cleared before cancelling, so the interrupted loop sees false and exits
        // instead of waiting again.
        isStartWrite = false;
        if (writeDeamonTaskFuture != null) writeDeamonTaskFuture.cancel(true);
        if (writeFrameQueue != null) {
            writeFrameQueue.clear();
            writeFrameQueue = null;
        }
        Log.d("stop write deamon,started:%b", isStartWrite);
    }
    private void stopRewriteDeamon() {
        // Cleared before cancelling for the same reason as in stopWriteDeamon.
        isReWriteDeamonStart = false;
        if (rewriteDeamonTaskFuture != null) rewriteDeamonTaskFuture.cancel(true);
        if (resendFrameQueue != null) {
            resendFrameQueue.clear();
            resendFrameQueue = null;
        }
        Log.d("stop resend deamon,started:%b", isReWriteDeamonStart);
    }
    /**
     * Returns without action when the center is stopped, the frame is null or has key UNKNOW, no
     * device is present, or DataCenter.checkoutMacInLocation rejects the MAC.
     */
    private void write(ID2GizDevice id2GizDevice, Frame frame, int sn) {
        if (id2GizDevice == null || isStop || frame == null || frame.getKey() == Constants.FrameKey.UNKNOW || id2GizDevice.getGizDevice() == null || !DataCenter.checkoutMacInLocation(id2GizDevice.getMacAddress()))
            return;
        GizWifiDevice gizWiFiDevice = id2GizDevice.getGizDevice();
        // When the device is not controlled, nothing is sent. USER_UPLOAD_REQ and ALL_DATA_REQ
        // frames are cached in the host's DataCenter if a HostBox exists, and upload requests are
        // also marked for resend. Other keys are only logged.
        if (gizWiFiDevice.getNetStatus() != GizWifiDeviceNetStatus.GizDeviceControlled) {
            Log.w("frane key :"+frame.getKey()+"write data to gizDevice(%s),it is not in GizDeviceControlled mode,in %s mode", id2GizDevice.getMacAddress(), gizWiFiDevice.getNetStatus());
            ID2SdkUtils.saveDebugHex(appContext, "frane key :"+frame.getKey()+"write data to gizDevice(" + id2GizDevice.getMacAddress() + "),it is not in GizDeviceControlled mode,in " + gizWiFiDevice.getNetStatus() + " mode");
            HostBox box = DataCenter.getHostBox(id2GizDevice.getHostId());
            if (null != box && (frame.getKey() == Constants.FrameKey.USER_UPLOAD_REQ || frame.getKey() == Constants.FrameKey.ALL_DATA_REQ)) {
                DataCenter dataCenter = DataCenter.getInstance(box.getHostId());
                if (frame.getKey() == Constants.FrameKey.USER_UPLOAD_REQ)
                    frame.setNeedResend(true);
                dataCenter.putCacheFrame(frame);
            }
        } else {
            // Before encoding an all-data request, a request-start intent with result true is sent
            // through DataCenter.dataNotify.
            if (frame.getKey() == Constants.FrameKey.ALL_DATA_REQ) {
                Intent intent = new Intent(DOOYAID2Sdk.ACTION_REQUEST_START);
                intent.putExtra(DOOYAID2Sdk.EXTRA_KEY_RESULT, true);
                DataCenter.dataNotify(intent);
            }
            Log.d("write{mac:%s,%s(%d)}", id2GizDevice.getMacAddress(), frame.getKey(), frame.getGizSendSnNo());
            try {
                // The write loop and the resend loop both call write, so this lock makes them take
                // turns with writeBuf, frameEncoder and commandMap.
                writeLock.lock();
                frameEncoder.encode(frame, writeBuf);
                // The readable bytes are the encoded length; an empty encoding sends nothing.
                int count = writeBuf.readableBytes();
                if (count > 0) {
                    byte[] data = new byte[count];
                    writeBuf.readBytes(data);
                    commandMap.put("binary",data);
                    gizWiFiDevice.write(commandMap, sn);
                    // clear resets both indexes so the next frame encodes from the start of the
                    // buffer.
                    writeBuf.clear();
                }
            } catch (Exception e) {
                Log.e("write,error = %s", e);
            } finally {
                writeLock.unlock();
            }
        }
    }

    public void stopThisFrameCenter() {
        // isStop is set first, so any write that starts after this point returns at its first
        // check.
        isStop = true;
        stopWriteDeamon();
        stopRewriteDeamon();
        // shutdownNow interrupts both loop threads as well as any task still running in the pool.
        executorService.shutdownNow();
        // release drops the Netty reference count on the buffer; the field is then set to null and
        // is not used again.
        writeBuf.release();
        writeBuf = null;
        frameEncoder = null;
        writeLock = null;
        if (commandMap != null) {
            commandMap.clear();
            commandMap = null;
        }
        if (frameCenters != null) {
            // Removing the entry lets a later getInstance for this host build a new instance.
            frameCenters.remove(hostId);
        }
        Log.d("stop frameCenter deamon,started:%b mac=%s", isStartWrite, id2GizDevice.getMacAddress());
    }
    /**
     * Iterating a ConcurrentHashMap's values while stopThisFrameCenter removes entries is allowed,
     * because the iteration is weakly consistent.
     */
    public static void stopAllFrameCenter() {
        for (FrameCenter frameCenter : frameCenters.values()) {
            if (frameCenter != null) {
                frameCenter.stopThisFrameCenter();
            }
        }
    }

    /**
     * Checks for null because stopping sets the queue field to null.
     */
    public void clearWriteFrameQueue(){
        if(writeFrameQueue != null){
            writeFrameQueue.clear();
        }
    }

    public void clearResendFrameQueue(){
        // Checks for null because stopRewriteDeamon sets the resend queue to null.
        if(resendFrameQueue != null){
            resendFrameQueue.clear();
        }

    }


}
