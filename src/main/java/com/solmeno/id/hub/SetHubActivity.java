/*
 * Shows and edits one hub's settings: name, MAC, location, Wi-Fi alias, hub time, firmware and the
 * list of admin users. The hub and location arrive as intent extras, and most actions go through
 * id2SDK as asynchronous requests whose did... callbacks continue the flow. Renaming runs
 * setHostCostomInfo, then didSetDeviceCostumInfo, then editCloudHubRemark, then
 * didEditCloudHubRemark. Deleting runs an optional per-email delCloudHub loop, then unbindHost,
 * then didUnBindDevice, then delCloudHub for the current user, then didDelCloudHub, which may
 * rebind on failure. The isDone, delPermission and errorResult fields carry state between these
 * callbacks. Editing is only offered when the location status is ALL and the hub is in Control
 * status.
 */
package com.solmeno.id.hub;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.swu.swipemenulistview.SwipeMenu;
import cn.swu.swipemenulistview.SwipeMenuCreator;
import cn.swu.swipemenulistview.SwipeMenuItem;

import com.solmeno.data.HostBox;
import com.solmeno.data.Location;
import com.solmeno.data.User;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.adapter.UserAdapter;
import com.solmeno.id.help.DialogHelper;
import com.solmeno.id.help.TitlebarHelp;
import com.solmeno.id.location.AddNewLocationActivity;
import com.solmeno.id.user.AddAdminUserActivity;
import com.solmeno.id.utils.ID2Utils;
import com.solmeno.id2.sdk.DOOYAID2Sdk;
import com.solmeno.id2.utils.ID2SdkUtils;
import com.solmeno.id2ui.am.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class SetHubActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, DragSortListView.OnMenuItemClickListener {

	private ScrollView scrollView;
	private RelativeLayout rLayName;
	private RelativeLayout rLayMAC;
	private RelativeLayout rLayLocation;
	private RelativeLayout rLayWifi;
	private RelativeLayout rLaySetUpTime;
	private RelativeLayout rLayFirmware;
	private RelativeLayout rLayoutChangeWifi;

	private View layDelete;
	private Button btDelete;

	private TextView tvName;
	private TextView tvMAC;
	private TextView tvLocation;
	private TextView tvWifi;
	private TextView tvHubTime;
	private TextView tvFirmware;

	private DragSortListView lvAddUser;
	private UserAdapter userAdapter;
	private View userFootView;
	private Button btAddUser;

	private TitlebarHelp help;
	public String hubName;
	private String macAdress;
	private Location location;
	private HostBox hostBox;

	private List<User> mUsers = new ArrayList<User>();
	private String alias;
	private User curUser;

	private String errorMsg;
	private boolean errorResult;
	/**
	 * Emails read from the local permission store for this hub's MAC; the first entry names the
	 * installer, and doDelete uses the others for cloud cleanup.
	 */
	private List<String> localEmials = new ArrayList<String>();
	/**
	 * True only when the first stored email equals the current user's name; it gates the delete
	 * button for hubs not in Control status and the extra cleanup in doDelete.
	 */
	private boolean isInstallerPermission;
	/**
	 * Marks which flow is waiting on delCloudHub replies: true after a swipe-delete of a user's
	 * permission, false during hub deletion. didDelCloudHub branches on it.
	 */
	private boolean delPermission;
	/**
	 * Set when the change-Wi-Fi screen is opened, so that the next onStart reloads the hub from
	 * the SDK.
	 */
	private boolean changeWifi;

	@Override
	protected void onStart() {
		super.onStart();
		// Re-reading the hub by id picks up the alias the Wi-Fi screen may have changed; the clone
		// keeps later SDK updates from altering this copy in place.
		if (changeWifi) {
			if (hostBox != null) {
				hostBox = (HostBox) id2SDK.getHostBox(hostBox.getHostId()).clone();
				this.refreshView();
			}
			changeWifi = false;
		}
	}

	private void findView() {
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		rLayName = (RelativeLayout) findViewById(R.id.rLayout_name);
		rLayMAC = (RelativeLayout) findViewById(R.id.rLayout_mac);
		rLayLocation = (RelativeLayout) findViewById(R.id.rLayout_location);
		rLayWifi = (RelativeLayout) findViewById(R.id.rLayout_wifi);
		rLaySetUpTime = (RelativeLayout) findViewById(R.id.rLayout_hub_time);
		rLayFirmware = (RelativeLayout) findViewById(R.id.rLayout_firmware);
		rLayoutChangeWifi = (RelativeLayout) findViewById(R.id.rLayout_change_wifi);

		tvName = (TextView) findViewById(R.id.tv_name);
		tvMAC = (TextView) findViewById(R.id.tv_mac);
		tvLocation = (TextView) findViewById(R.id.tv_location);
		tvWifi = (TextView) findViewById(R.id.tv_wifi);
		tvHubTime = (TextView) findViewById(R.id.tv_hub_time);
		tvFirmware = (TextView) findViewById(R.id.tv_firmare);
		btDelete = (Button) findViewById(R.id.bt_delete);
		layDelete = (View) findViewById(R.id.lay_delete);

		lvAddUser = (DragSortListView) findViewById(R.id.lv_add_user);
		// Inflated without a parent and attached later in init as the list footer, so its add
		// button can be found before the list exists.
		userFootView = LayoutInflater.from(this).inflate(R.layout.footview,
				null);
		btAddUser = (Button) userFootView.findViewById(R.id.bt_add);
		btAddUser.setText(getResources().getString(R.string.addUser));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_hub);
		// findView must run before init and setTitlebar, because both write into the views it
		// looks up.
		this.findView();
		this.init();
		this.setTitlebar();
		this.addListener();
	}

	private void init() {
		location = (Location) getIntent().getSerializableExtra("DEVICE_LOCATION");
		curUser = id2SDK.getCurrentUser();
		hostBox = (HostBox) getIntent().getSerializableExtra("DEVICE_HUB");
		if(hostBox != null){
			// The permission lookup is keyed by MAC address, not host id, matching
			// storeUserPermission further down.
			localEmials.addAll(id2SDK.queryPermissionUser(hostBox.getMacAddr()));
			// An empty list leaves isInstallerPermission at false, the same result as an empty
			// first entry.
			if(localEmials.size() >= 1){
				if (TextUtils.isEmpty(localEmials.get(0))) {
					isInstallerPermission = false;
				}else if(this.curUser.getName().equals(localEmials.get(0))){
					isInstallerPermission = true;
				}else{
					isInstallerPermission = false;
				}
			}
				Log.v(localEmials.toString());
			rLayWifi.setBackgroundResource(R.drawable.item_low_background);
			rLaySetUpTime.setVisibility(View.VISIBLE);
			rLayFirmware.setVisibility(View.VISIBLE);
			if (hostBox != null) {
				// Hub time and firmware arrive later through hostUpdate, which fills them in via
				// refreshView; firmware is only requested when the hub lacks a version string.
				id2SDK.requestHostTime(hostBox.getHostId());
				if(hostBox.getMcuSwVersion() != null){
					tvFirmware.setText(hostBox.getMcuSwVersion());
				}else{
					id2SDK.requestHostBoxInfo(hostBox.getHostId(), DOOYAID2Sdk.getProtocolType());
				}
				// With the account-manager mode off, the user list is hidden and the delete button
				// is forced visible, though setTitlebar may hide it again.
				if(!ACCOUT_MANAGER_MODLE){
					lvAddUser.setVisibility(View.GONE);
					btDelete.setVisibility(View.VISIBLE);
				}
				hubName = hostBox.getName();
				tvName.setText(hubName);
				tvMAC.setText(hostBox.getMacAddr());
				macAdress = hostBox.getMacAddr();
				if (location != null) {
					tvLocation.setText(location.getName());
				}
				alias = hostBox.getAlias();
				tvWifi.setText(alias);
			}
			userAdapter = new UserAdapter(this, mUsers);
			// The footer has to be added before setAdapter so the list wraps the adapter with the
			// footer in place.
			lvAddUser.addFooterView(userFootView);
			lvAddUser.setInscoller(true);
			lvAddUser.setAdapter(userAdapter);

			// The user list is fetched only while the hub is in Control status. The loading dialog
			// stays up until didRequestClouduserInfo answers.
			if (hostBox != null
					&& hostBox.getHostStatus() == HostBox.HostStatus.Control) {
				showLoadingDialog();
				id2SDK.requestClouduserInfo(hostBox.getHostId(),
						getUserNames());
			}
		}

	}

	private void setTitlebar() {
		help = new TitlebarHelp(getWindow().getDecorView());
		help.btTitlebarLeft.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.ic_back, 0, 0, 0);
		help.btTitlebarLeft.setCompoundDrawablePadding((int) getResources()
				.getDimension(R.dimen.titlebar_bt_padding));
		help.btTitlebarLeft.setText(getResources().getString(R.string.back));

		help.tvTitlebarLeft.setVisibility(View.GONE);
		if (hostBox != null) {
			help.tvTitlebarName.setText(hostBox.getName());
		} else {
			help.tvTitlebarName.setText(getString(R.string.addHub));
		}
		help.ivIco.setVisibility(View.GONE);

		help.btTitlebarRight.setText(getResources().getString(R.string.done));

		help.tvTitlebarRight.setVisibility(View.GONE);
		// A hub that is not in Control status cannot be renamed or saved, so the done button and
		// the delete row are hidden. The delete button stays shown only for the installer.
		if (hostBox != null
				&& hostBox.getHostStatus() != HostBox.HostStatus.Control) {
			help.btTitlebarRight.setVisibility(View.GONE);
			layDelete.setVisibility(View.GONE);
			if(!isInstallerPermission){
				btDelete.setVisibility(View.GONE);
				
			}
		} else {
			layDelete.setVisibility(View.VISIBLE);
			btDelete.setVisibility(View.VISIBLE);
			// In this branch the hub is in Control status or no hub was passed; delete and done
			// are offered only when the location status is ALL.
			Location.Status sta = id2SDK.getLocationStatus(location
					.getLocationId());
			if (sta != Location.Status.ALL) {
				help.btTitlebarRight.setVisibility(View.GONE);
				layDelete.setVisibility(View.GONE);
				btDelete.setVisibility(View.GONE);
			} else {
				layDelete.setVisibility(View.VISIBLE);
				btDelete.setVisibility(View.VISIBLE);

			}
		}
	}

	private void addListener() {
		// Checked once at creation: if the hub is not controllable then, the name and time rows
		// never get listeners, even if its status changes later.
		if (this.canBeControled()) {
			rLayName.setOnClickListener(this);
			rLaySetUpTime.setOnClickListener(this);
		}
		help.btTitlebarLeft.setOnClickListener(this);
		help.btTitlebarRight.setOnClickListener(this);
		btDelete.setOnClickListener(this);
		rLayoutChangeWifi.setOnClickListener(this);
		btAddUser.setOnClickListener(this);
		userFootView.setOnClickListener(this);

		lvAddUser.setOnItemClickListener(this);
		lvAddUser.setSwipeMenuCreator(creator);
		// Removal is on and dragging is off, so list rows respond to the swipe menu built by
		// creator but cannot be reordered.
		lvAddUser.setRemoveEnabled(true);
		lvAddUser.setDragEnabled(false);
		lvAddUser.setDragScrollProfile(ssProfile);
		lvAddUser.setOnMenuClickListner(this);
	}

	private void setName() {
		DialogHelper dialogHelper = new DialogHelper(this,
				DialogHelper.DialogType.ENTER_INFO, getResources().getString(
						R.string.title_hub_name), getResources().getString(
						R.string.content_enter_hub_name), getResources()
						.getString(R.string.hint_enter_hub_name));
		dialogHelper.setEditText(hubName);
		// A null result means the dialog was cancelled. Only the local field and label change
		// here; nothing is sent until doComplete.
		String terpName = dialogHelper.showSetInfoDialog();
		if (terpName != null) {
			this.hubName = terpName;
			tvName.setText(this.hubName);
		}
	}
	
	/**
	 * True while a save or delete request chain is running; hostUpdate ignores updates then, so a
	 * refresh cannot close the loading dialog mid-flow.
	 */
	private boolean isDone = false;

	private void doComplete() {
		// With a local login, tapping done does nothing.
		if (isLocalLogin) {
		} else {
			isDone = true;
			showLoadingDialog("");
			// The current alias is sent back unchanged together with the edited name; the reply
			// arrives in didSetDeviceCostumInfo.
			id2SDK.setHostCostomInfo(hostBox.getDid(), hostBox.getAlias(),
					this.hubName);
		}
	}

	private void doDelete() {
		// A hub that still has admin users cannot be deleted; the user must swipe-delete them
		// first.
		if (mUsers.size() > 0) {
			DialogHelper dialogHelper = new DialogHelper(this,
					DialogHelper.DialogType.ATTENTION_SIGLE,
					R.string.title_error, R.string.content_delete_all_user);
			dialogHelper.showNoResuleDialog();
		} else {
			DialogHelper dialogHelper = new DialogHelper(this,
					DialogHelper.DialogType.ENTER_INFO,
					R.string.title_delete_hub, R.string.content_enter_pw,
					R.string.hint_enter_pw);
			String pw = dialogHelper.showSetInfoDialog();
			User user = id2SDK.getCurrentUser();
			if (pw != null && hostBox != null) {
				// The typed password is compared with the password stored on the current user; a
				// cancelled dialog (null) does nothing.
				if (user != null && pw.equals(user.getPassswd())) {
					// False routes the later didDelCloudHub replies into the hub-deletion branch.
					this.delPermission = false;
					if(hostBox.getHostStatus() != HostBox.HostStatus.Control && isInstallerPermission){
						// For a hub not in Control status, the installer also removes every other
						// non-empty stored email from the cloud hub. Those replies do not match
						// the current user, so didDelCloudHub takes no action for them.
						for(String e : localEmials){
							if(!TextUtils.isEmpty(e)){
								if(!this.curUser.getName().equals(e)){
									id2SDK.delCloudHub(this.macAdress, e, location.getLocationId());
								}
							}
						}
						try {
							// Fixed 500 ms pause on the calling thread between the per-email
							// deletes and the unbind request.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					isDone = true;
					id2SDK.unbindHost(user.getUid(), user.getToken(),
							hostBox.getDid());
					showLoadingDialog();
				} else {
					DialogHelper helper = new DialogHelper(this,
							DialogHelper.DialogType.ERROR_SIGLE,
							R.string.title_error, R.string.content_password_error);
					helper.showNoResuleDialog();
				}
			}
		}

	}

	@Override
	public void didUnBindDevice(boolean result, String did, String errorMessage) {
		super.didUnBindDevice(result, did, errorMessage);
		if (result) {
			// Once the device is unbound, the current user's cloud record is removed;
			// didDelCloudHub finishes the flow.
			id2SDK.delCloudHub(this.macAdress, this.curUser.getName(), this.location.getLocationId());
		} else {
			closeLoadingDialog();
			this.isDone = false;
			DialogHelper dialogHelper = new DialogHelper(this,
					DialogHelper.DialogType.ERROR_SIGLE, getResources()
							.getString(R.string.title_error), errorMessage);
			dialogHelper.showNoResuleDialog();
		}
	}
	
	@Override
	public void didDelCloudHub(boolean result, String email, String message) {
		super.didDelCloudHub(result, email, message);
		if(result){
			
			// Only the reply for the current user's own email ends hub deletion: the local
			// permission record is dropped and the location screen opens.
			if(!this.delPermission && this.curUser.getName().equals(email)){
				id2SDK.deleteUserPermissionDB(this.macAdress);
				closeLoadingDialog();
				this.isDone = false;
				finishActivity();
			}
		}else{
			if(!this.delPermission){
				// A reply of exactly "empty mac" is treated as already gone: cloud locations are
				// re-requested and this screen closes.
				if("empty mac".equals(message)){
					closeLoadingDialog();
					id2SDK.requestCloudLocation(curUser.getUid());
					this.isDone = false;
					finish();
				}else{
					// Any other failure for the current user rebinds the hub that was just
					// unbound, and saves the message so didBindDevice can show it afterwards.
					if(curUser != null && hostBox != null && this.curUser.getName().equals(email)){
						this.errorResult = true;
						this.errorMsg = message;
						id2SDK.bindHost(this.curUser.getUid(), this.curUser.getToken(), hostBox.getMacAddr());
					}
				}
			}else{
				// A failure while removing a user's permission (delPermission true) just reports
				// the message.
				closeLoadingDialog();
				this.isDone = false;
				DialogHelper dialogHelper = new DialogHelper(this,
						DialogHelper.DialogType.ERROR_SIGLE, getResources()
								.getString(R.string.title_error), message);
				dialogHelper.showNoResuleDialog();
			}
		}
	}

	@Override
	public void didBindDevice(boolean result, String did, String errorMessage) {
		super.didBindDevice(result, did, errorMessage);
		closeLoadingDialog();
		isDone = false;
		if(result){
			// A successful bind here means a deletion was rolled back, so the saved cloud error is
			// shown and then cleared.
			if(errorResult){
				DialogHelper dialogHelper = new DialogHelper(this,
						DialogHelper.DialogType.ERROR_SIGLE, getResources()
								.getString(R.string.title_error), errorMsg);
				dialogHelper.showNoResuleDialog();
				errorMsg = null;
				errorResult = false;
			}
		}else{
			DialogHelper dialogHelper = new DialogHelper(this,
					DialogHelper.DialogType.ERROR_SIGLE, getResources()
					.getString(R.string.title_error), errorMessage);
			dialogHelper.showNoResuleDialog();
		}
		
	}
	
	/**
	 * Number of retries already made for the current rename.
	 */
	private int countNum = 0;

	@Override
	public void didSetDeviceCostumInfo(boolean result, String errorMessage) {
		super.didSetDeviceCostumInfo(result, errorMessage);
		if (result) {
			countNum = 0;
			// The cloud remark is only updated when a location is known; its reply closes the
			// loading dialog.
			if (location != null) {
				id2SDK.editCloudHubRemark(hostBox.getMacAddr(),
						curUser.getUid(), this.hubName,
						location.getLocationId());
			}
		} else {
			// Failures are retried with the same name until countNum reaches 3. With countNum
			// starting at 0, failures one to three each resend and raise it to 1, 2 and 3, and the
			// fourth failure shows the error. That is four attempts in all.
			if(countNum >= 3){
				countNum = 0;
				closeLoadingDialog();
				this.isDone = false;
				DialogHelper helper = new DialogHelper(this,
						DialogHelper.DialogType.ERROR_SIGLE,
						this.getString(R.string.title_error), errorMessage);
				helper.showNoResuleDialog();
			}else{
				// An exception from the resend is swallowed; the counter still advances.
				try {
					id2SDK.setHostCostomInfo(hostBox.getDid(), hostBox.getAlias(),
							this.hubName);
				} catch (Exception e) {
				}
				countNum ++;
			}
		}
	}
	
	@Override
	public void didEditCloudHubRemark(boolean result, String message) {
		super.didEditCloudHubRemark(result, message);
		closeLoadingDialog();
		this.isDone = false;
		if (result) {
			finishActivity();
		} else {
			DialogHelper helper = new DialogHelper(this,
					DialogHelper.DialogType.ERROR_SIGLE,
					this.getString(R.string.title_error), message);
			helper.showNoResuleDialog();
		}
	}

	private void finishActivity() {
		// Opens the location screen with the "DEVICE" flag; this activity is not finished here.
		Intent intent = new Intent(SetHubActivity.this,
				AddNewLocationActivity.class);
		intent.putExtra("DEVICE", true);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_titlebar_left:
			// Result code 19 tells the caller the user left through the back button.
			setResult(19);
			this.finish();
			break;
		case R.id.rLayout_change_wifi:
			this.changeWifi = true;
			Intent intent0 = new Intent(this, AddNewHubActivity.class);
			intent0.putExtra("DEVICE_LOCATION", this.location);
			this.startActivity(intent0);
			break;
		case R.id.rLayout_name:
			if (this.canBeControled()) {
				setName();
			}
			break;
		case R.id.bt_add:
		case R.id.footview:
			// Adding is refused once the list holds ID2Utils.MAX_USER users. Because the current
			// user is filtered out of mUsers, that user does not count.
			if (mUsers.size() >= ID2Utils.MAX_USER) {
				DialogHelper helper = new DialogHelper(this,
						DialogHelper.DialogType.ERROR_SIGLE,
						R.string.title_error, R.string.content_max_user);
				helper.showNoResuleDialog();
			} else {
				Intent intent = new Intent(this, AddAdminUserActivity.class);
				intent.putExtra("HOSTID", hostBox.getHostId());
				intent.putExtra("LOCATION_ID", location.getLocationId());
				// Request code 1 is shared with the hub-time screen; onActivityResult reloads
				// users for both.
				this.startActivityForResult(intent, 1);
			}
			break;
		case R.id.bt_finish:
		case R.id.bt_titlebar_right:
			doComplete();
			break;
		case R.id.rLayout_hub_time:
			if (this.canBeControled()) {
				// The extra location status check mirrors canBeControled and guards the same
				// conditions again before asking for confirmation.
				if (location != null
						&& hostBox != null
						&& id2SDK.getLocationStatus(location.getLocationId()) == Location.Status.ALL) {
					DialogHelper dialogHelper = new DialogHelper(this,
							DialogHelper.DialogType.ATTENTION_YES_OR_NO,
							R.string.title_setup_time,
							R.string.content_setup_time);
					if (dialogHelper.showYesOrNoDialog()) {
						Intent intentSetUpTime = new Intent(
								SetHubActivity.this, SetHubTimeActivity.class);
						intentSetUpTime.putExtra("DEVICE_HUB", hostBox);
						this.startActivityForResult(intentSetUpTime, 1);
					}
				}
			}
			break;
		case R.id.bt_delete:
			doDelete();
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	private SwipeMenuCreator creator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			SwipeMenuItem openItem = new SwipeMenuItem(
					getApplicationContext());
			openItem.setBackground(R.color.red);
			openItem.setWidth((int) getResources().getDimension(
					R.dimen.erd_del_width));
			openItem.setTitle(getString(R.string.delete));
			openItem.setTitleSize(18);
			openItem.setTitleColor(Color.WHITE);
			menu.addMenuItem(openItem);
		}
	};

	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		// The swipe position indexes mUsers directly, so the adapter must show mUsers in the same
		// order.
		User u = mUsers.get(position);
		showLoadingDialog();
		// userDeleted clears this flag again when the SDK reports the removal.
		this.delPermission = true;
		id2SDK.delUserAdminPermission(hostBox.getHostId(), location.getLocationId(),
				u.getName());
	}

	private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
		@Override
		public float getSpeed(float w, long t) {

			// Near the edge (w above 0.8) the speed is the item count divided by 0.001, e.g. 3
			// users give 3000. Otherwise it is 10·w, e.g. 0.5 gives 5.
			if (w > 0.8f) {
				return ((float) userAdapter.getCount()) / 0.001f;
			} else {
				return 10.0f * w;
			}
		}
	};

	private void refreshView() {
		if (hostBox != null) {
			hubName = hostBox.getName();
			tvName.setText(hubName);
			tvMAC.setText(hostBox.getMacAddr());
			tvWifi.setText(hostBox.getAlias());
			// Time and firmware only hold meaningful values while the hub is in Control status, so
			// otherwise the labels keep their previous text.
			if (hostBox.getHostStatus() == HostBox.HostStatus.Control) {
				tvHubTime.setText(ID2Utils.convertByteToString(hostBox
						.getHostTime()));
				tvFirmware.setText(hostBox.getMcuSwVersion());
			}
		}
	}

	private List<User> getUserList() {
		List<User> users = new ArrayList<User>();
		if (hostBox != null && curUser != null) {
			// With no hub or no current user this stays an empty list.
			users = id2SDK.getUserList(hostBox.getHostId());
		}
		// Removes the first user whose name matches the current user. The break stops the for-each
		// right after the removal, so iteration never continues over the changed list.
		for (User user : users) {
			if (curUser != null && curUser.getName().equals(user.getName())) {
				users.remove(user);
				break;
			}
		}
		return users;
	}

	private List<String> getUserNames() {
		List<String> names = new ArrayList<String>();
		for (User u : this.getUserList()) {
			names.add(u.getName());
		}
		return names;
	}

	@Override
	public void hostUpdate(HostBox hostBox) {
		super.hostUpdate(hostBox);
		if(!isDone){
			if(this.hostBox != null){
				// Updates for other hubs are ignored; the incoming object is cloned so later SDK
				// changes do not alter this screen's copy.
				if(hostBox.getHostId() == this.hostBox.getHostId()){
					closeLoadingDialog();
					this.hostBox = (HostBox) hostBox.clone();
					this.refreshView();
				}
			}
		}
	}
	
	@Override
	public void userCreated(long hostId, User user) {
		super.userCreated(hostId, user);
		// After any add or delete for this hub, the list is rebuilt from the SDK and the
		// permission snapshot for this MAC is stored again with the current user.
		if (hostId == hostBox.getHostId()) {
			mUsers.clear();
			mUsers.addAll(this.getUserList());
			userAdapter.notifyDataSetChanged();
			id2SDK.storeUserPermission(hostBox.getMacAddr(), curUser, mUsers);
		}
	}
	@Override
	public void userDeleted(long hostId, User user) {
		super.userDeleted(hostId, user);
		if (hostId == hostBox.getHostId()) {
			this.delPermission = false;
			closeLoadingDialog();
			mUsers.clear();
			mUsers.addAll(this.getUserList());
			userAdapter.notifyDataSetChanged();
			id2SDK.storeUserPermission(hostBox.getMacAddr(), curUser, mUsers);
		}
	}

	@Override
	public void didRequestClouduserInfo(boolean result, String message) {
		super.didRequestClouduserInfo(result, message);
		if (result) {
			closeLoadingDialog();
			mUsers.clear();
			mUsers.addAll(this.getUserList());
			userAdapter.notifyDataSetChanged();
			id2SDK.storeUserPermission(hostBox.getMacAddr(), curUser, mUsers);
		} else {
			closeLoadingDialog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			// Both RESULT_OK and the custom code 18 trigger a reload of the cloud user list.
			if (resultCode == RESULT_OK || resultCode == 18) {
				if (hostBox != null) {
					showLoadingDialog();
					id2SDK.requestClouduserInfo(hostBox.getHostId(),
							getUserNames());
				}
			}
		}
	}

	private boolean canBeControled() {
		boolean result = false;
		if (hostBox != null && location != null) {
			// Controllable means the location status is ALL and the hub is in Control status;
			// without a hub or a location the answer is false.
			if (id2SDK.getLocationStatus(location.getLocationId()) == Location.Status.ALL
					&& hostBox.getHostStatus() == HostBox.HostStatus.Control) {
				result = true;
			}
		}
		return result;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Writes the device status for this hub's MAC to the debug log when the screen closes.
		ID2SdkUtils.saveDebugHex(this.getApplicationContext(), "complete, deviceStatus:" + id2SDK.getGizDeviceStatus(this.macAdress).toString());
	}
	
	@Override
	public void timeOutConnectError() {
		super.timeOutConnectError();
		ID2SdkUtils.saveDebugHex(this.getApplicationContext(), "tiem out");
	}
}
