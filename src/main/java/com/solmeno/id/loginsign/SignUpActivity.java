/*
 * Registration screen. Sign Up lowercases and trims the email and trims both password fields. Only
 * if UserUtils accepts the email and the password pair does it show the loading dialog and call
 * id2SDK.registerUserByEmail; otherwise a general re-enter error dialog appears. The result
 * arrives in didRegisterUser. Success keeps the returned uid and shows a notice before finishing,
 * a taken email or username shows an email-unavailable notice, and any other error shows the raw
 * message in a toast.
 */
package com.solmeno.id.loginsign;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmeno.id.BaseActivity;
import com.solmeno.id.help.DialogHelper;
import com.solmeno.id.utils.UserUtils;
import com.solmeno.id2ui.am.R;

import java.util.Locale;

public class SignUpActivity extends BaseActivity implements OnClickListener {
	private EditText etEmail, etPassword, etConfirmPW;
	private ImageView ivSignInTitile;
	private Button btSignUp, btIsMember;
	/**
	 * Set in init; showAttentionDialog and showErrorDialog read it, so init must run before either
	 * one.
	 */
	private Resources mResources;
	private TextView tvRemind;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		findView();
		init();
		addListener();
	}

	private void findView() {
		ivSignInTitile = (ImageView) findViewById(R.id.iv_signInTitile);
		etEmail = (EditText) findViewById(R.id.et_email);
		etPassword = (EditText) findViewById(R.id.et_password);
		etConfirmPW = (EditText) findViewById(R.id.et_confirm_pw);
		btSignUp = (Button) findViewById(R.id.bt_signUp);
		btIsMember = (Button) findViewById(R.id.bt_isMember);
		tvRemind = (TextView) findViewById(R.id.tv_remind);
	}


	private void init() {
		mResources = getResources();
		if ("com.solmeno.id2ui.ssade".equals(this.getPackageName())) {
			ivSignInTitile.setVisibility(View.GONE);
			tvRemind.setVisibility(View.GONE);
		}
	}

	private void addListener() {
		btSignUp.setOnClickListener(this);
		btIsMember.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void doRegister() {
		String email = etEmail.getText().toString().trim().toLowerCase(Locale.ROOT);
		String password = etPassword.getText().toString().trim();
		String confirmPW = etConfirmPW.getText().toString().trim();
		// Both checks must pass. Any failure shows the same content_re_enter dialog, which does
		// not say which field was wrong.
		if (UserUtils.checkEmail(email)
				&& UserUtils.checkPassword(password, confirmPW)) {
			showLoadingDialog();
			id2SDK.registerUserByEmail(email, password);
			
		} else
			showErrorDialog();

	}

	@Override
	public void didRegisterUser(boolean result, String uid, String errorMessage) 
	{
		super.didRegisterUser(result, uid, errorMessage);
		closeLoadingDialog();
		if (result) 
		{
			this.uid = uid;
			showAttentionDialog();
		} else {
			// These are exact, case-sensitive matches on two server messages; any other text goes
			// to the toast branch.
			if ("EMAIL UNAVALIABLE".equals(errorMessage)
					|| "USERNAME UNAVALIABLE".equals(errorMessage)) {

				DialogHelper dialog = new DialogHelper(SignUpActivity.this,
						DialogHelper.DialogType.ATTENTION_SIGLE,
						getResources().getString(R.string.title_attention), ""
								+ getString(R.string.email_unavailable));
				dialog.showNoResuleDialog();

			} else {
				Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();

			}
		}
	}

	private void showAttentionDialog() {
		DialogHelper helper = new DialogHelper(SignUpActivity.this,
				DialogHelper.DialogType.ATTENTION_SIGLE,
				mResources.getString(R.string.title_attention),
				mResources.getString(R.string.content_attention));
		helper.showNoResuleDialog();
		// The screen finishes right after showing the dialog, which returns the user to the screen
		// that opened sign-up.
		finish();
	}

	private void showErrorDialog() {
		DialogHelper helper = new DialogHelper(SignUpActivity.this,
				DialogHelper.DialogType.ERROR_SIGLE,
				mResources.getString(R.string.title_error),
				mResources.getString(R.string.content_re_enter));
		helper.showNoResuleDialog();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_signUp:
			doRegister();

			break;
		case R.id.bt_isMember:
			finish();
			break;
		case R.id.bt_titlebar_left:
			finish();
			break;
		default:
			break;
		}
	}

}
