/*
 * Lets a user ask for a password reset by email. Next lowercases and checks the typed address,
 * shows the loading dialog and asks id2SDK to reset the password. The SDK answers later through
 * didChangeUserPassword, which closes the dialog and shows either a check-your-email notice or an
 * account-missing notice. The other button only closes the screen. onCreate looks up the views
 * before attaching listeners, because addListener uses ivIcon and tvRemind.
 */
package com.solmeno.id.loginsign;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmeno.id.BaseActivity;
import com.solmeno.id.help.DialogHelper;
import com.solmeno.id.utils.UserUtils;
import com.solmeno.id2.utils.ToastTools;
import com.solmeno.id2ui.am.R;

import java.util.Locale;

public class ForgotPWActivity extends BaseActivity implements OnClickListener {

	private EditText etEmail;
	private Button btIsMember, btNext;
	private TextView tvRemind;
	private ImageView ivIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_pw);
		findView();
		init();
		addListener();
	}

	private void findView() {
		etEmail = (EditText) findViewById(R.id.et_email);
		btIsMember = (Button) findViewById(R.id.bt_isMember);
		btNext = (Button) findViewById(R.id.bt_next);
		tvRemind = (TextView) findViewById(R.id.tv_remind);
		ivIcon = (ImageView) findViewById(R.id.iv_signInTitile);
	}

	private void init() {

	}

	private void addListener() {
		btIsMember.setOnClickListener(this);
		btNext.setOnClickListener(this);
		// For this one package name the icon and reminder text are hidden; every other build keeps
		// them.
		if ("com.solmeno.id2ui.ssade".equals(getPackageName())) {
			ivIcon.setVisibility(View.GONE);
			tvRemind.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:

			String email = etEmail.getText().toString().trim().toLowerCase(Locale.ROOT);
			if (email != null && UserUtils.isEmail(email)) {
				// The loading dialog opened here is closed only in didChangeUserPassword, so that
				// callback has to arrive for the spinner to go away.
				showLoadingDialog();
				id2SDK.resetUserPasswordByEmail(email, "000000");
			} else
				ToastTools.short_Toast(this,
						getString(R.string.content_address_error));
			break;
		case R.id.bt_isMember:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void didChangeUserPassword(boolean result, int errorCode,
			String errorMessage) {
		super.didChangeUserPassword(result, errorCode, errorMessage);
		closeLoadingDialog();
		// Only success and error code 9005 (the case shown with the account_not_exist text) get a
		// dialog; any other failure just closes the spinner.
		if (result) {

			DialogHelper dialog = new DialogHelper(ForgotPWActivity.this,
					DialogHelper.DialogType.ATTENTION_SIGLE,

					getResources().getString(R.string.title_attention),
					getResources().getString(R.string.content_check_email));
			dialog.showNoResuleDialog();
		} else if (errorCode == 9005) {
			DialogHelper dialog = new DialogHelper(ForgotPWActivity.this,
					DialogHelper.DialogType.ATTENTION_SIGLE,
					getResources().getString(R.string.title_attention), ""
							+ getString(R.string.account_not_exist));
			dialog.showNoResuleDialog();

		}
	}

}
