/*
 * Base screen that keeps the shared SDK instance started and logged in, records every live screen
 * in the shared PageManager stack, and gives subclasses one lazily built loading dialog. onCreate
 * logs the saved user in again after the activity was recreated, then pushes the activity.
 * onResume registers the activity as the SDK callback and shows the loading dialog when the
 * network check fails while hosts are known. onDestroy closes the dialog and pops the activity.
 * Most SDK callbacks only log or write a debug record, and subclasses override the ones they need;
 * touches outside a focused EditText hide the soft keyboard.
 */
package com.solmeno.id;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solmeno.data.Constants;
import com.solmeno.data.Device;
import com.solmeno.data.Favorite;
import com.solmeno.data.HostBox;
import com.solmeno.data.Room;
import com.solmeno.data.Scene;
import com.solmeno.data.SensorTrigger;
import com.solmeno.data.Timer;
import com.solmeno.data.User;
import com.solmeno.id.help.DialogHelper;
import com.solmeno.id.utils.UserUtils;
import com.solmeno.id2.sdk.DOOYAID2Sdk;
import com.solmeno.id2.utils.ID2SdkUtils;
import com.solmeno.id2ui.am.R;
import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.LoggerManager;
import com.zf.iosdialog.widget.AlertDialog;
import com.zf.iosdialog.widget.LoadingDialog;
import com.zf.iosdialog.widget.TimeOutListener;

public class BaseActivity extends FragmentActivity implements
		DOOYAID2Sdk.DOOYAID2SdkInterface, TimeOutListener {
	/**
	 * Static fields are shared by every subclass instance, so a value set in one screen's onCreate
	 * is seen by all screens.
	 */
	protected static Logger Log = LoggerManager.getLogger(BaseActivity.class);
	protected static PageManager pageManager = PageManager.getSharedPageManager();
	/**
	 * Refreshed only in onCreate when the SDK was already started and has a current host box;
	 * otherwise it keeps its previous value.
	 */
	public static long currentHostId;
	/**
	 * One dialog per activity, created on first show and then reused, so repeated show calls never
	 * stack dialogs.
	 */
	protected LoadingDialog loadingDialog;
	/**
	 * Copied from the SDK on every onCreate, so it holds the value read when the newest screen was
	 * created.
	 */
	protected static boolean MULTI_HOST_SUPPORT;
	protected static boolean ACCOUT_MANAGER_MODLE;
	protected static boolean isLocalLogin = false;
	/**
	 * Shared by all screens; set on the restore path or lazily later in onCreate.
	 */
	protected static DOOYAID2Sdk id2SDK;
	/**
	 * Stops didCheckRequestStart from showing the loading dialog more than once; a reported
	 * network disconnect resets it to false.
	 */
	private boolean flag_start = false;
	public boolean isStartExternalActivity = false;// 判断是否跳转外部应用

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null bundle means the activity is being recreated, so the saved user is logged in
		// again before anything else uses the SDK.
		if (savedInstanceState != null) {
			Log.w("onCreate savedInstanceState is not null because app killed by system,then wait DataService bind");
			// Retry budget: each failed attempt restarts the SDK and waits 100 ms, and after the
			// fifth failure the app is relaunched instead.
			int bindCount = 5;
			while (true) {
				try {
					String[] userInfo = new String[3];
					UserUtils.restoreLoginedUserInfo(this, userInfo);
					boolean loginOut = UserUtils.restoreLoginedStatus(this);
					// Logs in only when the third stored field is non-empty and the user did not
					// log out; either way one pass without an exception ends the loop.
					if (!TextUtils.isEmpty(userInfo[2]) && !loginOut) {
						id2SDK = DOOYAID2Sdk.getSharedInstance();
						id2SDK.userLogin(userInfo[0], userInfo[1]);
					}
					break;
				} catch (Exception e) {
					// Example: failures take bindCount 5→4→3→2→1 with a sleep after each, and the
					// fifth failure gives 0 and takes the relaunch branch.
					bindCount--;
					id2SDK.start();
					if (bindCount <= 0) {
						// Restarts the app from its launch intent with the task cleared, then
						// finishes this recreated screen because the session could not be
						// restored.
						Intent i = getBaseContext().getPackageManager()
								.getLaunchIntentForPackage(
										getBaseContext().getPackageName());
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);
						finish();
						break;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		// The push happens even after the relaunch branch called finish; onDestroy pops the
		// activity later.
		pageManager.push(this);
		MULTI_HOST_SUPPORT = DOOYAID2Sdk.isMultiHostMode();
		ACCOUT_MANAGER_MODLE = DOOYAID2Sdk.isAccountManagerModle();
		isLocalLogin = DOOYAID2Sdk.isLocalLogin();
		if (id2SDK == null) {
			id2SDK = DOOYAID2Sdk.getSharedInstance();
		}
		// After a fresh start currentHostId is not refreshed here; it is read only when the SDK
		// was already running.
		if (!id2SDK.isStarted()) {
			id2SDK.start();
		} else {
			HostBox host = id2SDK.getCurrentHostBox();
			if (host != null)
				currentHostId = host.getHostId();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering on every resume directs SDK callbacks to the activity now in front.
		if (id2SDK != null) {
			id2SDK.setSdkCallback(this);
			// Defaults to connected, so an IllegalStateException while the service is still
			// starting shows no dialog.
			boolean isCloudConnect = true;
			try {
				isCloudConnect = id2SDK.isNetworkConnect();
			} catch (IllegalStateException e) {
				Log.v("服务正在启动");
			}
			if (!isCloudConnect) {
				// With an empty host list a lost connection shows no dialog.
				if (id2SDK.getHostList().size() > 0) {
					showLoadingDialog();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed before pop, which removes and finishes every stack entry equal
		// to this activity.
		closeLoadingDialog();
		pageManager.pop(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN checks the keyboard; other actions go to the window first and fall back
		// to onTouchEvent.
		boolean ret = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			// True only for a focused EditText touched outside its bounds, so v is non-null inside
			// this branch.
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			// The down event is still dispatched after hiding the keyboard, so the touched view
			// receives it.
			ret = super.dispatchTouchEvent(ev);
		} else {
			if (getWindow().superDispatchTouchEvent(ev)) {
				ret = true;
			} else {
				ret = onTouchEvent(ev);
			}
		}
		return ret;
	}

	/**
	 * Compares the touch point with the view's rectangle taken from getLocationInWindow, using
	 * exclusive bounds, so a touch exactly on an edge counts as outside. Example: an EditText at
	 * (10, 100) sized 200×50 keeps the keyboard for a touch at (50, 120) and hides it for (50,
	 * 160).
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			}
			return true;
		}
		// No focus, or focus on a view other than an EditText, never hides the keyboard.
		return false;
	}

	/**
	 * Builds the dialog once, passing this activity as both context and TimeOutListener; later
	 * calls only set the title and show it if hidden.
	 */
	public void showLoadingDialog(String title) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, this);
			loadingDialog.setCanceledOnTouchOutside(false); // 不可以点击外区别取消
		}
		loadingDialog.setTitle(title);
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/**
	 * Same as the titled version but with an empty title, so a reused dialog loses any earlier
	 * title.
	 */
	public void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, this);
			loadingDialog.setCanceledOnTouchOutside(false); // 不可以点击外区别取消
		}
		loadingDialog.setTitle("");
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/**
	 * Does nothing when the dialog was never built or is hidden, so it never makes the dialog
	 * appear.
	 */
	public void updateLoadingDialogTitle(String title) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.setTitle(title);
		}
	}

	/**
	 * Can be called any number of times; it dismisses only a dialog that is showing.
	 */
	public void closeLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Resolves the string resource id and delegates to the String version.
	 */
	public void showLoadingDialog(int title) {
		showLoadingDialog(getString(title));
	}

	/**
	 * The id is a string resource used as the message; the title is fixed and the single button
	 * has a null listener.
	 */
	protected void showAlertDialog(int id) {
		AlertDialog dlg = new AlertDialog(BaseActivity.this)
				.builder()
				.setTitle(getString(R.string.title_delete_warming))
				.setMsg(getString(id))
				.setPositiveButton(getString(R.string.sure), null);
		dlg.show();
	}

	/**
	 * The callbacks below are defaults that log, record a debug message through
	 * ID2SdkUtils.saveDebugHex, or do nothing; subclasses override them to react.
	 */
	@Override
	public void sdkInitResult(boolean result) {
		Log.i("sdk init result: " + result);
	}

	@Override
	public void idHostLoginResult(long hostId, int result) {
		Log.i("h %d auth result: %d", hostId, result);
	}

	@Override
	public void idHostLoseTcpConnection(long hostId) {
		Log.i("h %d lose connection", hostId);
	}

	@Override
	public void frameWriteFail(long hostId, String fKey) {

	}

	@Override
	public void roomCreated(long hostId, Room room) {
		Log.i(room + "  create");
	}

	@Override
	public void roomUpdated(long hostId, Room room) {
		Log.i(room + "  update");
	}

	@Override
	public void roomdDeleted(long hostId, Room room) {
		Log.i(room + "  deleted");
	}

	@Override
	public void deviceCreated(long hostId, Device device) {
		Log.i(device + "  create");
	}

	@Override
	public void deviceUpdated(long hostId, Device device) {
		Log.i(device + "  update");
	}

	@Override
	public void deviceDeleted(long hostId, Device device) {
		Log.i(device + "  deleted");
	}

	@Override
	public void sceneCreated(long hostId, Scene scene) {
		Log.i(scene + "  created");
	}

	@Override
	public void sceneUpdated(long hostId, Scene scene) {
		Log.i(scene + "  update");
	}

	@Override
	public void sceneDeleted(long hostId, Scene scene) {
		Log.i(scene + "  deleted");
	}

	@Override
	public void timerCreated(long hostId, Timer timer) {
		Log.i(timer + "  create");
	}

	@Override
	public void timerUpdated(long hostId, Timer timer) {
		Log.i(timer + "  update");
	}

	@Override
	public void timerDeleted(long hostId, Timer timer) {
		Log.i(timer + "  deleted");
	}

	@Override
	public void sensorTriggerCreated(long hostId, SensorTrigger sensorTrigger) {
		Log.i(sensorTrigger + "  create");
	}

	@Override
	public void sensorTriggerUpdated(long hostId, SensorTrigger sensorTrigger) {
		Log.i(sensorTrigger + "  update");
	}

	@Override
	public void sensorTriggerDeleted(long hostId, SensorTrigger sensorTrigger) {
		Log.i(sensorTrigger + "  deleted");
	}

	/**
	 * Favourite, user and account request callbacks are empty here and take effect only when a
	 * subclass overrides them.
	 */
	@Override
	public void favoriteCreated(long hostId, Favorite<?> fav) {

	}

	@Override
	public void favoriteDeleted(long hostId, Favorite<?> fav) {

	}

	@Override
	public void userCreated(long hostId, User user) {

	}

	@Override
	public void userUpdate(long hostId, User user) {

	}

	@Override
	public void userDeleted(long hostId, User user) {

	}

	@Override
	public void hostFound(HostBox hostBox) {
		Log.i(hostBox + "  found");
	}

	@Override
	public void hostUpdate(HostBox hostBox) {
		Log.i(hostBox + "  update");
	}

	@Override
	public void hostDataLoadFinish(long hostId) {
		Log.i("hostDataLoadFinish:%d", hostId);
	}

	@Override
	public void didRegisterUser(boolean result, String uid, String errorMessage) {

	}

	@Override
	public void didRequestSendPhoneSMSCode(boolean result, String errorMessage) {

	}

	@Override
	public void didRequestSendVerifyCode(boolean result, String errorMessage) {

	}

	@Override
	public void didVerifyPhoneSMSCode(boolean result, String errorMessage) {

	}

	@Override
	public void didGetCaptchaCode(boolean result, String errorMessage,
			String token, String captchaId, String captchaURL) {

	}

	@Override
	public void didGetUserInfo(boolean result, String errorMessage,
			User userInfo) {

	}

	@Override
	public void didChangeUserEmail(boolean result, String errorMessage) {

	}

	@Override
	public void didChangeUserInfo(boolean result, String errorMessage) {

	}

	@Override
	public void didChangeUserPassword(boolean result, int errorCode,
			String errorMessage) {

	}

	@Override
	public void didChangeUserPhone(boolean result, String errorMessage) {

	}

	/**
	 * Closes the loading dialog whatever the result, then logs and records the outcome.
	 */
	@Override
	public void didUserLogin(boolean result, int errorCode, String errorMessage) {
		closeLoadingDialog();
		String msg = String.format("didUserLogin : result=%s, errorCode=%d, errorMessage=%s",
				"" + result, errorCode, errorMessage);
		Log.v(msg);
		ID2SdkUtils.saveDebugHex(getApplicationContext(), msg);
	}

	@Override
	public void didUserLogout(boolean result, String errorMessage) {

	}

	/**
	 * 返回wifi配置结果
	 * 
	 * @param result
	 *            true成功，false失败
	 * @param did
	 *            设备标识
	 * @param errorMessage
	 *            配置错误信息
	 */
	@Override
	public void didWifiConfigResult(boolean result, String did,
			String errorMessage) {
		String msg = "didWifiConfigResult result:" + result + " error :"
				+ errorMessage;
		ID2SdkUtils.saveDebugHex(getApplicationContext(), msg);
	}

	@Override
	public void didBindDevice(boolean result,String did, String errorMessage) {
		Log.i("didBindDevice result:" + result);
		ID2SdkUtils.saveDebugHex(getApplicationContext(),
				"didBindDevice result:" + result);
	}

	@Override
	public void didUnBindDevice(boolean result,String did, String errorMessage) {
		Log.i("didUnBindDevice result:" + result);
		ID2SdkUtils.saveDebugHex(getApplicationContext(),
				"didUnBindDevice result:" + result);
	}

	@Override
	public void didSetDeviceSubscribe(boolean result,String did, String errotMessage) {
		Log.i("didSetDeviceSubscribe result:" + result + " errotMessage :"
				+ errotMessage);
		ID2SdkUtils.saveDebugHex(getApplicationContext(),
				"didSetDeviceSubscribe result :" + result + " ,"
						+ errotMessage);
	}

	@Override
	public void didSetDeviceCostumInfo(boolean result, String errorMessage) {
		Log.i("didSetDeviceCostumInfo result:" + result);
		ID2SdkUtils.saveDebugHex(getApplicationContext(),
				"didSetDeviceCostumInfo result:" + result);
	}

	@Override
	public void didFrameSendFailed(long hostId, String fKey, String error) {
		// The message is formatted once for the debug record, while the logger applies the same
		// pattern itself.
		String msg = String.format(
				"didFrameSendFailed: hostId=%d  key=%s  error=%s",
				hostId, fKey, error);
		Log.w("didFrameSendFailed: hostId=%d  key=%s  error=%s",
				hostId, fKey, error);
		ID2SdkUtils.saveDebugHex(getApplicationContext(), msg);
	}

	/**
	 * Shows a single-button error dialog with the timeout text; this method does not dismiss the
	 * loading dialog.
	 */
	@Override
	public void timeOutConnectError() {
		Log.w("timeOutConnectError");
		DialogHelper helper = new DialogHelper(BaseActivity.this, DialogHelper.DialogType.ERROR_SIGLE,
				getString(R.string.title_error),
				getString(R.string.content_time_out));
		helper.showNoResuleDialog();
	}

	@Override
	public void didRegistCloudUser(boolean result, String errorMessage) {
		Log.i("registClouduser result :" + result + " ," + errorMessage);
		ID2SdkUtils.saveDebugHex(getApplicationContext(),
				"registClouduser result :" + result + " ," + errorMessage);
	}

	@Override
	public void checkCloudUserResult(boolean result, String errorMessage) {
		Log.i("checkCloudUser result :" + result + " ," + errorMessage);
		ID2SdkUtils.saveDebugHex(getApplicationContext(),
				"checkCloudUser result :" + result + " ," + errorMessage);
	}

	@Override
	public void didAddLocation(boolean result, String errorMessage,
			String location) {
		Log.i("didAddLocation result :" + result + " ," + errorMessage + " ,"
				+ location);
		ID2SdkUtils.saveDebugHex(getApplicationContext(),
				"didAddLocation result :" + result + " ," + errorMessage + " ,"
						+ location);
	}

	@Override
	public void didChangerCloudPassword(boolean result, String errorMessage) {
		Log.i("didChangerCloudPassword result :" + result + " ," + errorMessage);
	}

	@Override
	public void didDelLocation(boolean result, String errorMessage) {
		Log.i("didDelLocation result :" + result + " ," + errorMessage);
	}

	@Override
	public void didRequestClouduserInfo(boolean result, String errorMessage) {
		Log.i("didRequestClouduserInfo result :" + result + " ," + errorMessage);
	}

	@Override
	public void didRequestCloudAll(boolean result, String errorMessage) {
		Log.i("didRequestCloudAll result :" + result + " ," + errorMessage);
		ID2SdkUtils.saveDebugHex(getApplicationContext(),
				"didRequestCloudAll result :" + result + " ," + errorMessage);
	}

	@Override
	public void didChangeLocationInfo(boolean result, String errorMessage) {
		Log.i("didChangeLocationInfo result :" + result + " ," + errorMessage);
	}

	@Override
	public void didAddCloudHubToLocation(boolean result, String message) {
		Log.i("didAddCloudHubToLocation result :" + result + " ," + message);
		ID2SdkUtils.saveDebugHex(getApplicationContext(),
				"didAddCloudHubToLocation result :" + result + " ," + message);
	}

	@Override
	public void didDelCloudHub(boolean result, String email, String message) {
		Log.i("didDelCloudHub result :" + result + " ,email," + email + " "
				+ message);
		ID2SdkUtils.saveDebugHex(getApplicationContext(),
				"didDelCloudHub result :" + result + " ,email," + email + " "
						+ message);
	}

	@Override
	public void didRequestUserPermission(boolean result, String errorMessage,
			Constants.Role role) {
		Log.i("didRequestUserPermission result :" + result + " ," + errorMessage + ", " + role);
	}

	@Override
	public void didChangeCloudUserInfo(boolean resultNickName,
			boolean resultIcon, String errorMessage) {
		Log.i("didChangeCloudUserInfo resultNickName :" + resultNickName
				+ "resultIcon :" + resultIcon + "message :" + errorMessage);
	}

	// 返回频繁请求检测结果
	@Override
	public void didCheckRequestComplete(boolean result) {
		// A true result closes the dialog opened by didCheckRequestStart; false leaves it showing.
		Log.i("didCheckRequestComplete result :" + result);
		if (result) {
			closeLoadingDialog();
		}
	}

	@Override
	public void didAddUserPermission(boolean result, Object object) {
		Log.i("didAddUserPermission result :" + result + "data :" + object);
		ID2SdkUtils.saveDebugHex(getApplicationContext(),
				"didAddUserPermission result:" + result + " data :" + object);
	}

	@Override
	public void didSetHostTime(boolean result, String errorMessage) {
		Log.i("didSetHostTime result :" + result + "," + errorMessage);
		ID2SdkUtils.saveDebugHex(getApplicationContext(),
				"didSetHostTime result :" + result + "," + errorMessage);
	}

	@Override
	public void didNetworkConnectChanged(boolean networkConnect) {
		// Only a disconnect clears flag_start, so the next started check can show the dialog
		// again.
		Log.i("didNetworkConnectChanged  networkConnect:%s", networkConnect);
		if (!networkConnect) {
			flag_start = false;
		}
	}

	@Override
	public void didRequestAppLatestVersion(boolean result, String version,
			String date, String linkURL, String remark, String binaryMd5) {
		Log.i("didRequestAppLatestVersion");
	}

	@Override
	public void didRequestDevicePointStatus(Device device) {
		Log.i("didRequestDevicePointStatus");
	}

	@Override
	public void didDiscoveredBySoftap(String did) {
		Log.i("didDiscoveredBySoftap mac :" + did);
	}

	@Override
	public void didCheckRequestStart(boolean result) {
		// Repeated start reports show the dialog only once until a disconnect resets flag_start.
		Log.i("didCheckRequestStart result :" + result);
		if (result) {
			if (!flag_start) {
				showLoadingDialog();
				flag_start = true;
			}
		}
	}

	@Override
	public void didRequestLocation(boolean result, String errorMessage) {
		Log.i("didRequestLocation result :" + result + " ," + errorMessage);
	}

	@Override
	public void didEditCloudHubRemark(boolean result, String errorMessage) {
		Log.i("didEditCloudHubRemark result :" + result + " ," + errorMessage);
		ID2SdkUtils.saveDebugHex(getApplicationContext(),
				"didEditCloudHubRemark result :" + result + " ," + errorMessage);
	}

	/**
	 * Data-check and Wi-Fi change reports are ignored unless a subclass overrides them.
	 */
	@Override
	public void didiCheckDatas(boolean result) {
	}

	@Override
	public void didWifiChanged(boolean isConnect, String SSID) {
	}

	@Override
	public void didOperatorFailed(Constants.Error error) {
		Log.i("didOperatorFailed Error :" + error);
	}
}
