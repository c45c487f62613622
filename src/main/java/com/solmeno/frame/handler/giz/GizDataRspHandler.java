/*
 * Routes each decoded response from a cloud-connected device to the shared frame consumer after
 * tagging it with that device's host id. Every frame key is pushed. A link response first moves
 * its host version field onto the stored host record. A timer list response marks the device's
 * data load finished and broadcasts a completion notice. Errors while handling are logged and
 * swallowed, and a connection error drops the frame factory kept for that host.
 */
package com.solmeno.frame.handler.giz;

import android.content.Intent;

import com.solmeno.data.Constants;
import com.solmeno.data.HostBox;
import com.solmeno.data.center.DataCenter;
import com.solmeno.frame.Frame;
import com.solmeno.frame.FrameConsumer;
import com.solmeno.frame.FrameFactory;
import com.solmeno.id2.cloud.giz.GizDataManager;
import com.solmeno.id2.cloud.giz.ID2GizDevice;
import com.solmeno.id2.sdk.DOOYAID2Sdk;
import com.solmeno.netty.client.handler.HeartBeatReqHandler;
import com.solmeno.threading.ExecutorFactory;
import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.LoggerManager;

import java.util.concurrent.ScheduledExecutorService;

public class GizDataRspHandler {
	private final static Logger Log = LoggerManager.getLogger(HeartBeatReqHandler.class);
	ScheduledExecutorService executor = (ScheduledExecutorService) ExecutorFactory.getSingleThreadScheduledExecutor();
	private FrameConsumer frameConsumer = FrameConsumer.getInstance();

	private GizDataManager gizDataManager;
	public GizDataRspHandler(GizDataManager gizDataManager){
		this.gizDataManager = gizDataManager;
	}
	
	/**
	 * A null msg is ignored, and any msg that is not a Frame fails the cast and is logged by the
	 * catch below.
	 */
	public void handle(ID2GizDevice dev, Object msg) throws Exception {
		if (msg == null) {
			return;
		}
		try {
			long hostId = dev.getHostId();
			Frame f = (Frame) msg;
			// The host id is set before any push so that consumers can tell which host the frame
			// came from.
			f.setHostId(hostId);

			Constants.FrameKey key = f.getKey();
			switch (key) {
			case AUTH_RSP:
				Log.d("%s:" + "用户认证请求收到", dev.getMacAddress());
				frameConsumer.pushFrame(f);
				break;
			case LINK_RSP:
				if (f.hasDataField(Constants.DataKey.HOST_VERSION)) {
					HostBox host = DataCenter.getHostBox(hostId);
					// The field is removed rather than read, so the pushed frame no longer carries
					// the host version. A HostBox must already be registered for this host id.
					host.setHostVersion((String) f.removeDataFiled(
							Constants.DataKey.HOST_VERSION).getData());
				}
				Log.d("%s:" + "用户认证请求收到", dev.getMacAddress());
				frameConsumer.pushFrame(f);
				break;
			case READ_HUB_INFO_RSP:
				Log.d("%s:" + "HUB信息收到", dev.getMacAddress());
				frameConsumer.pushFrame(f);
				break;
			case ROOM_LIST_RSP:
				Log.d("%s:" + "房间列表收到", dev.getMacAddress());
				frameConsumer.pushFrame(f);
				break;
			case DEVICE_LIST_RSP:
				Log.d("%s:" + "设备列表收到", dev.getMacAddress());
				frameConsumer.pushFrame(f);
				break;
			case SCENE_LIST_RSP:
				Log.d("%s:" + "场景列表收到", dev.getMacAddress());
				frameConsumer.pushFrame(f);
				break;
			case TIMER_LIST_RSP:
				Log.d("%s:" + "定时器列表收到", dev.getMacAddress());				
				frameConsumer.pushFrame(f);
				// The flag is set before the broadcast so that receivers already see the device as
				// loaded.
				dev.setDataLoadFinished(true);
				Log.d("%s:" + "发送HUB信息请求报文", dev.getMacAddress());
				notifyDataLoadFinised(dev.getHostId());
				break;
			default:
				frameConsumer.pushFrame(f);
			}
		} catch (Exception e) {
			Log.e("LanDataRspHandler", e);
		}
	}

	public void exceptionCaught(ID2GizDevice dev, Throwable cause) {
		FrameFactory.removeInstance(dev.getHostId());
	}
	
	/**
	 * Sends an intent that carries the host id as a long extra through DataCenter.
	 */
	private void notifyDataLoadFinised(long hostId){
		Intent intent = new Intent();
		intent.setAction(DOOYAID2Sdk.ACTION_READ_ALL_DATA_FINISHED);
		intent.putExtra(DOOYAID2Sdk.EXTRA_KEY_DATA, hostId);
		DataCenter.dataNotify(intent);
	}
}
