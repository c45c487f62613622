/*
 * Login screen. On creation it sets the stored login status to true and fills the email and
 * password fields from the values UserUtils saved. Sign In either enters demo mode locally for one
 * fixed pair of credentials, or turns demo mode off and calls id2SDK.userLogin, whose result
 * arrives in didUserLogin. On success that callback opens HomeActivity, saves the user's name,
 * password and token, sets the stored status to false and closes this screen. The two text links
 * open the sign-up and forgot-password screens.
 */
package com.solmeno.id.loginsign;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solmeno.data.User;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.HomeActivity;
import com.solmeno.id.help.DialogHelper;
import com.solmeno.id.utils.UserUtils;
import com.solmeno.id2.sdk.DOOYAID2Sdk;
import com.solmeno.id2ui.am.R;

import java.util.Locale;

public class SignInActivity extends BaseActivity implements OnClickListener {

	private EditText etEmail, etPassword;
	private Button btSignIn;
	private TextView tvSignUp, tvForgotPW;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);
		// Set to true every time this screen is created; it goes back to false only after a
		// successful server login that has a current user.
		UserUtils.storeLoginedStatus(SignInActivity.this, true);
		findView();
		init();
		addListener();
	}

	private void init() {
		if ("com.solmeno.id2ui.ssade".equals(this.getPackageName()))
			findViewById(R.id.iv_signInTitile).setVisibility(View.GONE);

	}

	private void addListener() {
		btSignIn.setOnClickListener(this);
		tvSignUp.setOnClickListener(this);
		tvForgotPW.setOnClickListener(this);
	}

	private void findView() {
		etEmail = (EditText) findViewById(R.id.et_email);
		etPassword = (EditText) findViewById(R.id.et_password);
		btSignIn = (Button) findViewById(R.id.bt_signIn);
		tvSignUp = (TextView) findViewById(R.id.tv_signUp);
		tvForgotPW = (TextView) findViewById(R.id.tv_forgotPW);
		String[] userInfo = new String[3];
		// Slot 0 fills the email field and slot 1 the password field; an empty slot leaves its
		// field as the layout defines it.
		UserUtils.restoreLoginedUserInfo(this, userInfo);
		if (!TextUtils.isEmpty(userInfo[0]))
			etEmail.setText(userInfo[0]);
		if (!TextUtils.isEmpty(userInfo[1]))
			etPassword.setText(userInfo[1]);
	}

	private void doLogin() {
		// The email is trimmed and lowercased as on sign-up, and the password is trimmed too, so
		// spaces at either end of a saved password are dropped.
		String email = etEmail.getText().toString().trim().toLowerCase(Locale.ROOT);
		String passwd = etPassword.getText().toString().trim();
		if (!UserUtils.isEmptyOrNull(email) && !UserUtils.isEmptyOrNull(passwd)) {
			// Demo account: open the home screen in demo mode without a server login
			if("demo".equals(email)&&"130130".equals(passwd)){
				// The demo path saves the pair with an empty token and opens HomeActivity without
				// the loading dialog and without finishing this screen.
				UserUtils.storeLoginedUserInfo(SignInActivity.this, "demo","130130", "");
				DOOYAID2Sdk.setDemoMode(true);
				Intent intent=new Intent(SignInActivity.this,HomeActivity.class);
				startActivity(intent);
			}else {
				showLoadingDialog();
				// Demo mode is switched off before every real login, so an earlier demo session
				// does not carry over.
				DOOYAID2Sdk.setDemoMode(false);
				id2SDK.userLogin(email, passwd);
			}
		} else {

			DialogHelper helper = new DialogHelper(this,
					DialogHelper.DialogType.ERROR_SIGLE, R.string.title_error,
					R.string.isEmpty);
			helper.showNoResuleDialog();
		}
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_signIn:
			doLogin();
			break;
		case R.id.tv_signUp:
			Intent intent = new Intent(this, SignUpActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_forgotPW:
			Intent intent3 = new Intent(this, ForgotPWActivity.class);
			startActivity(intent3);
			break;
		}
	}

	@Override
	public void didUserLogin(boolean logined, int errorCode, String errorMessage) {
		super.didUserLogin(logined, errorCode, errorMessage);
		closeLoadingDialog();
		Log.v("logined :" + logined + ",errorMessage" + errorMessage);
		if (logined) {
			User user=id2SDK.getCurrentUser();
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			// HomeActivity is started even if getCurrentUser returns null; in that case only
			// saving the credentials and resetting the status are skipped.
			if (user!=null) {
				UserUtils.storeLoginedUserInfo(SignInActivity.this, user.getName(), user.getPassswd(), user.getToken());
				UserUtils.storeLoginedStatus(SignInActivity.this, false);
			}
			finish();
		} else {
			
			DialogHelper dialogHelper = new DialogHelper(SignInActivity.this,
					DialogHelper.DialogType.ERROR_SIGLE,
					getResources().getString(R.string.title_error),
					getString(R.string.isEmpty));
			dialogHelper.showNoResuleDialog();
		}
	}

	/**
	 * Empty and without a call to super, so no base-class timeout handling runs for this screen.
	 */
	@Override
	public void timeOutConnectError() {
	}

	@Override
	public void onBackPressed() {
	    // super.onBackPressed is not called, so pageManager.popAll is the only thing back does
	    // here.
	    pageManager.popAll(); 
	}
}
