/*
 * Implements every callback of DOOYAID2Sdk.DOOYAID2SdkInterface with an empty body, so an instance
 * can be passed to the SDK wherever a listener is needed, and every event it reports is dropped.
 * No fields are kept, so callbacks can arrive in any order without effect. Account, device, host,
 * entity and cloud-location results all follow the same pattern: the arguments are received and
 * never read.
 */
package com.solmeno.id.app;

import com.solmeno.data.Constants;
import com.solmeno.data.Device;
import com.solmeno.data.Favorite;
import com.solmeno.data.HostBox;
import com.solmeno.data.Room;
import com.solmeno.data.Scene;
import com.solmeno.data.SensorTrigger;
import com.solmeno.data.Timer;
import com.solmeno.data.User;
import com.solmeno.id2.sdk.DOOYAID2Sdk;

public class SdkCallbackImpl implements DOOYAID2Sdk.DOOYAID2SdkInterface {

	/**
	 * Account results for registration, user info, phone, email, user info edits, password, login
	 * and logout ignore the success flag and resultMsg. A failed login, for example, leaves
	 * nothing behind here.
	 */
	@Override
	public void didRegisterUser(boolean success, String resultMsg, String email) {
		
	}

	@Override
	public void didGetUserInfo(boolean success, String resultMsg, User user) {
		
	}

	@Override
	public void didChangeUserPhone(boolean success, String resultMsg) {
		
	}

	@Override
	public void didChangeUserEmail(boolean success, String resultMsg) {

	}

	@Override
	public void didChangeUserInfo(boolean success, String resultMsg) {

	}

	@Override
	public void didChangeUserPassword(boolean success, int resultCode, String resultMsg) {

	}

	@Override
	public void didUserLogin(boolean success, int resultCode, String resultMsg) {

	}

	@Override
	public void didUserLogout(boolean success, String resultMsg) {

	}

	/**
	 * Binding, unbinding, subscription and Wi-Fi configuration results are dropped as well, and
	 * the sn and userId arguments are not stored.
	 */
	@Override
	public void didBindDevice(boolean success, String resultMsg, String sn) {

	}

	@Override
	public void didUnBindDevice(boolean success, String resultMsg, String userId) {

	}

	@Override
	public void didSetDeviceSubscribe(boolean success, String resultMsg, String userId) {
		
	}

	@Override
	public void didWifiConfigResult(boolean success, String resultMsg, String extError) {

	}

	@Override
	public void didSetDeviceCostumInfo(boolean success, String resultMsg) {

	}

	@Override
	public void didRequestUserPermission(boolean success, String resultMsg, Constants.Role role) {

	}

	@Override
	public void didCheckRequestComplete(boolean success) {

	}

	@Override
	public void didAddUserPermission(boolean success, Object host) {

	}

	/**
	 * The Device argument is never read, so a point-status reply changes nothing through this
	 * listener.
	 */
	@Override
	public void didRequestDevicePointStatus(Device device) {

	}

	@Override
	public void didDiscoveredBySoftap(String hostUuid) {

	}

	@Override
	public void didCheckRequestStart(boolean success) {

	}

	/**
	 * Frame send failures and didOperatorFailed errors are not logged or forwarded. The
	 * frameDataStr and frameCommand values are discarded.
	 */
	@Override
	public void didFrameSendFailed(long nativeHandle, String frameDataStr,
			String frameCommand) {

	}

	@Override
	public void didOperatorFailed(Constants.Error error) {

	}

	/**
	 * The host lifecycle callbacks run from sdkInitResult through idHostLoseTcpConnection. They
	 * deliver HostBox objects and nativeHandle values that are not kept, so no host can be looked
	 * up later from this object.
	 */
	@Override
	public void sdkInitResult(boolean success) {

	}

	@Override
	public void hostFound(HostBox hostBox) {

	}

	@Override
	public void hostUpdate(HostBox hostBox) {

	}

	@Override
	public void hostDataLoadFinish(long nativeHandle) {

	}

	@Override
	public void idHostLoginResult(long nativeHandle, int result) {

	}

	@Override
	public void idHostLoseTcpConnection(long nativeHandle) {

	}

	@Override
	public void frameWriteFail(long nativeHandle, String frameDataStr) {

	}

	/**
	 * Rooms, devices, scenes, timers, sensor triggers and users each get a created, updated and
	 * deleted callback carrying nativeHandle plus the entity. Favorites get only created and
	 * deleted. None of these callbacks take any action.
	 */
	@Override
	public void roomCreated(long nativeHandle, Room room) {

	}

	@Override
	public void roomUpdated(long nativeHandle, Room room) {

	}

	@Override
	public void roomdDeleted(long nativeHandle, Room room) {

	}

	@Override
	public void deviceCreated(long nativeHandle, Device device) {

	}

	@Override
	public void deviceUpdated(long nativeHandle, Device device) {

	}

	@Override
	public void deviceDeleted(long nativeHandle, Device device) {

	}

	@Override
	public void sceneCreated(long nativeHandle, Scene scene) {

	}

	@Override
	public void sceneUpdated(long nativeHandle, Scene scene) {

	}

	@Override
	public void sceneDeleted(long nativeHandle, Scene scene) {

	}

	@Override
	public void timerCreated(long nativeHandle, Timer timer) {

	}

	@Override
	public void timerUpdated(long nativeHandle, Timer timer) {

	}

	@Override
	public void timerDeleted(long nativeHandle, Timer timer) {

	}

	@Override
	public void sensorTriggerCreated(long nativeHandle,
			SensorTrigger sensorTrigger) {

	}

	@Override
	public void sensorTriggerUpdated(long nativeHandle,
			SensorTrigger sensorTrigger) {

	}

	@Override
	public void sensorTriggerDeleted(long nativeHandle,
			SensorTrigger sensorTrigger) {

	}

	@Override
	public void favoriteCreated(long nativeHandle, Favorite<?> favorite) {

	}

	@Override
	public void favoriteDeleted(long nativeHandle, Favorite<?> favorite) {

	}

	@Override
	public void userCreated(long nativeHandle, User user) {
		
	}

	@Override
	public void userUpdate(long nativeHandle, User user) {
		
	}

	@Override
	public void userDeleted(long nativeHandle, User user) {
		
	}

	/**
	 * The SMS code, cloud user, location and cloud hub callbacks, through didEditCloudHubRemark,
	 * discard their results. The locationId passed to didAddLocation and didDelCloudHub is not
	 * kept.
	 */
	@Override
	public void didRequestSendPhoneSMSCode(boolean success, String resultMsg) {
		
	}

	@Override
	public void didVerifyPhoneSMSCode(boolean success, String resultMsg) {
		
	}

	@Override
	public void didRegistCloudUser(boolean success, String resultMsg) {

	}

	@Override
	public void didChangeCloudUserInfo(boolean success, boolean sendEmail,
			String resultMsg) {

	}

	@Override
	public void checkCloudUserResult(boolean success, String resultMsg) {

	}

	@Override
	public void didAddLocation(boolean success, String resultMsg,
			String locationId) {

	}

	@Override
	public void didChangerCloudPassword(boolean success, String resultMsg) {

	}

	@Override
	public void didDelLocation(boolean success, String resultMsg) {

	}

	@Override
	public void didRequestClouduserInfo(boolean success, String resultMsg) {

	}

	@Override
	public void didRequestCloudAll(boolean success, String resultMsg) {

	}

	@Override
	public void didChangeLocationInfo(boolean success, String resultMsg) {

	}

	@Override
	public void didAddCloudHubToLocation(boolean success, String resultMsg) {

	}

	@Override
	public void didDelCloudHub(boolean success, String resultMsg,
			String locationId) {

	}

	@Override
	public void didRequestLocation(boolean success, String resultMsg) {

	}

	@Override
	public void didEditCloudHubRemark(boolean success, String resultMsg) {

	}

	@Override
	public void didiCheckDatas(boolean success) {

	}

	/**
	 * Wi-Fi, network connectivity and host time changes are ignored, so the connected flag is not
	 * tracked anywhere here.
	 */
	@Override
	public void didWifiChanged(boolean success, String resultMsg) {
		
	}

	@Override
	public void didNetworkConnectChanged(boolean connected) {
		
	}

	@Override
	public void didSetHostTime(boolean success, String resultMsg) {
		
	}

	/**
	 * The code, codeId and codeUrl values from a captcha request are discarded, so nothing here
	 * can display or submit them.
	 */
	@Override
	public void didGetCaptchaCode(boolean success, String resultMsg, String code,
			String codeId, String codeUrl) {
		
	}

	@Override
	public void didRequestSendVerifyCode(boolean success, String resultMsg) {
		
	}

	/**
	 * The version, link, size and releaseNote values are received but not compared or stored.
	 */
	@Override
	public void didRequestAppLatestVersion(boolean success, String resultMsg,
			String version, String link, String size, String releaseNote) {
		
	}

}
