/*
 * Changes the signed-in user's password. changePW checks three things in order: both fields are
 * filled, the old password equals the one saved locally by UserUtils, and the new password matches
 * its confirmation. The first check that fails shows its own error dialog. Only when all three
 * pass does it call id2SDK.changeUserPassword with the current user's token. The result comes back
 * through didChangeUserPassword, which on success saves the new password locally and logs out.
 */
package com.solmeno.id.loginsign;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solmeno.data.User;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.HomeActivity;
import com.solmeno.id.help.DialogHelper;
import com.solmeno.id.help.TitlebarHelp;
import com.solmeno.id.utils.UserUtils;
import com.solmeno.id2ui.am.R;

public class ResetPWActivity extends BaseActivity implements OnClickListener {
	private EditText etOldPW, etNewPW, etConfirmPW;
	private Button btDone;
	private TitlebarHelp help;
	/**
	 * Read once in init; if no user is logged in it stays null and changePW does nothing at all.
	 */
	private User curUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pw);
		findView();
		init();
		setTitltebar();
		addListener();

	}

	private void findView() {
		etOldPW = (EditText) findViewById(R.id.et_old_pw);
		etNewPW = (EditText) findViewById(R.id.et_new_pw);
		etConfirmPW = (EditText) findViewById(R.id.et_confirm_pw);
		btDone = (Button) findViewById(R.id.bt_done);
	}

	private void init() {
		curUser = id2SDK.getCurrentUser();
	}

	private void setTitltebar() {
		help = new TitlebarHelp(this);
		help.setBackTvname(R.string.resetPassword);
	}

	private void addListener() {
		help.btTitlebarLeft.setOnClickListener(this);
		btDone.setOnClickListener(this);
	}

	private void changePW() {
		// These fields are not trimmed, unlike on the sign-in screen, so a trailing space counts
		// as part of the password.
		String oldPW = etOldPW.getText().toString();
		String newPW = etNewPW.getText().toString();
		String confirmPW = etConfirmPW.getText().toString();

		if (curUser != null) {
			if (!UserUtils.isEmptyOrNull(oldPW)
					&& !UserUtils.isEmptyOrNull(newPW)) {
				// SignInActivity reads slot 0 of this array as the email and slot 1 as the
				// password; slot 1 is used the same way here.
				String[] out = new String[3];
				UserUtils.restoreLoginedUserInfo(this, out);
				// 判断旧密码是否与已保存的密码一致
				if (oldPW.equals(out[1])) {
					if (newPW.equals(confirmPW)) {
						showLoadingDialog();
						id2SDK.changeUserPassword(curUser.getToken(), oldPW,
								newPW);
					} else {
						DialogHelper helper = new DialogHelper(
								ResetPWActivity.this,
								DialogHelper.DialogType.ATTENTION_SIGLE,
								R.string.title_error_reset_pw,
								R.string.content_pw_is_not_same);
						helper.showNoResuleDialog();
					}
				} else {
					DialogHelper helper = new DialogHelper(
							ResetPWActivity.this,
							DialogHelper.DialogType.ATTENTION_SIGLE,
							R.string.title_error_reset_pw,
							R.string.error_password);

					helper.showNoResuleDialog();
				}
			} else {
				DialogHelper helper = new DialogHelper(ResetPWActivity.this,
						DialogHelper.DialogType.ATTENTION_SIGLE,
						R.string.title_error_reset_pw,
						R.string.content_pw_is_empty);
				helper.showNoResuleDialog();
			}

		}

	}

	@Override
	public void didChangeUserPassword(boolean result, int errorCode,
			String errorMessage) {
		super.didChangeUserPassword(result, errorCode, errorMessage);
		closeLoadingDialog();
		if (result) {
			// 改变成功，销毁界面，退出登录
			UserUtils.storeLoginedUserInfo(this, curUser.getName(), etNewPW.getText().toString(), curUser.getToken());
			doLogout();
		} else {
			// On failure the SDK's error message is shown unchanged in a toast.
			Toast.makeText(ResetPWActivity.this, errorMessage,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Stops the SDK before handing off to HomeActivity.startThenLogout, then finishes so this
	 * screen does not stay on the back stack.
	 */
	private void doLogout() {

		id2SDK.stop();
		HomeActivity.startThenLogout(this);
		finish();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_done:
			changePW();
			break;
		case R.id.bt_titlebar_left:
			finish();
			break;
		default:
			break;
		}
	}

}
