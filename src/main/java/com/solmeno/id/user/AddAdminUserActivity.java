/*
 * Takes an email address and grants it admin permission on a host in two asynchronous SDK steps.
 * The done button normalizes the address, rejects empty or malformed input with toasts, and
 * refuses one the host already lists; otherwise it shows a loading dialog and asks the SDK to
 * check the cloud user. checkCloudUserResult either requests the admin permission, using the host
 * id and location id from the launching intent, or closes the dialog and shows the returned
 * message.
 */
package com.solmeno.id.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Locale;

import com.solmeno.id.BaseActivity;
import com.solmeno.id.help.DialogHelper;
import com.solmeno.id.help.TitlebarHelp;
import com.solmeno.id.utils.UserUtils;
import com.solmeno.id2ui.am.R;

/**
 * 添加管理员用户
 */
public class AddAdminUserActivity extends BaseActivity implements View.OnClickListener {

	private EditText etEmail;
	private Button btDone;

	private TitlebarHelp help;
	private long hostId;
	private String lid;
	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_admin_user);
		findView();
		init();
		setTitle();
		addListener();
	}

	/**
	 * 查找控件
	 */
	private void findView() {
		etEmail = (EditText) findViewById(R.id.et_email);
		btDone = (Button) findViewById(R.id.bt_done);
	}

	/**
	 * 初始化
	 */
	private void init() {
		// -2 is used when the launching intent carries no HOSTID; lid is null without LOCATION_ID.
		hostId = getIntent().getLongExtra("HOSTID", -2);
		lid = getIntent().getStringExtra("LOCATION_ID");
	}

	/**
	 * 设置Title
	 */
	private void setTitle() {
		help = new TitlebarHelp(this);
		help.setBackTvname(R.string.addUser);
	}

	/**
	 * 添加监听事件
	 */
	private void addListener() {
		help.btTitlebarLeft.setOnClickListener(this);
		btDone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_titlebar_left:
			finish();
			break;
		case R.id.bt_done:
			// Lowercased with Locale.ROOT so the result does not depend on the device language;
			// kept in the field because the permission request runs later, in
			// checkCloudUserResult.
			email = etEmail.getText().toString().trim().toLowerCase(Locale.ROOT);
			if (UserUtils.isEmptyOrNull(email)) {
				Toast.makeText(this, getResources().getString(R.string.isEmpty), Toast.LENGTH_SHORT).show();
			} else if (UserUtils.isEmail(email)) {
				// A non-null user list for this host and email is treated as already added, and a
				// repeat dialog is shown instead of the cloud check.
				if (id2SDK.getUserList(hostId, email) == null) {
					showLoadingDialog();
					id2SDK.checkCloudUser(email);
				} else {
					DialogHelper helper = new DialogHelper(this, DialogHelper.DialogType.ATTENTION_SIGLE,
							getString(R.string.title_error), getString(R.string.content_add_repeated));
					helper.showNoResuleDialog();
				}
			} else {
				Toast.makeText(this, getResources().getString(R.string.error_format), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void checkCloudUserResult(boolean result, String message) {
		super.checkCloudUserResult(result, message);
		if (result) {
			id2SDK.addUserAdminPermissionWithAppIdAndProductKey(hostId, lid, email, null, "");
		} else {
			closeLoadingDialog();
			DialogHelper helper = new DialogHelper(this, DialogHelper.DialogType.ERROR_SIGLE,
					getString(R.string.title_error), message);
			helper.showNoResuleDialog();
		}
	}

	@Override
	public void didAddUserPermission(boolean result, Object data) {
		super.didAddUserPermission(result, data);
		// Result code 18 is set and the screen closes whatever the result flag says.
		setResult(18);
		finish();
	}
}
