/*
 * Splash screen: it goes fullscreen and requests location, storage, camera and phone-state
 * permissions. Once all are granted it starts the SDK if needed and schedules a navigation task
 * three seconds later. That task reads the saved user info, records the update-note flag, opens
 * either sign-in or the home screen with a login call, then finishes. Denials loop back into the
 * permission request, through the system settings when a permission is permanently denied, and
 * pressing back cancels the pending task.
 */
package com.solmeno.id.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.solmeno.data.HostBox;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.HomeActivity;
import com.solmeno.id.app.SdkCallbackImpl;
import com.solmeno.id.help.DialogHelper;
import com.solmeno.id.loginsign.SignInActivity;
import com.solmeno.id.utils.UserUtils;
import com.solmeno.id2.sdk.DOOYAID2Sdk;
import com.solmeno.id2ui.am.R;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.Setting;

import java.util.List;

public class Welcome extends Activity {

    /**
     * Held so onBackPressed can remove the same Runnable that gotoNextPage posted.
     */
    private Runnable runTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);
        permissionCheck();

    }

    private void gotoNextPage() {
        runTask = new Runnable() {
            @Override
            public void run() {
                // UserUtils fills the three slots: args[0] and args[1] are passed to userLogin,
                // and args[2] decides between sign-in and home.
                String[] args = new String[3];
                UserUtils.restoreLoginedUserInfo(Welcome.this, args);
                boolean isLoginOut = UserUtils.restoreLoginedStatus(Welcome.this);
                // Runs before either branch, so the flag is stored on first launch whichever
                // screen follows.
                isNeedShowUpdateNote(args);
                // An empty args[2] or a saved logged-out status sends the user to sign-in.
                if (TextUtils.isEmpty(args[2]) || isLoginOut) {
                    Intent intent = new Intent(Welcome.this, SignInActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Welcome.this, HomeActivity.class);
                    intent.putExtra("IS_AUTO", true);
                    startActivity(intent);
                    // The login call is made after HomeActivity is started with IS_AUTO set to
                    // true.
                    DOOYAID2Sdk.getSharedInstance().userLogin(args[0], args[1]);
                }
                // Clears any other posting of this task, and finish keeps the splash out of the
                // back stack.
                getWindow().getDecorView().removeCallbacks(this);
                finish();
            }
        };

        // The runnable does not wait for sdkInitResult; only the 3000 ms delay lies between them,
        // so currentHostId may still be unset when the next screen starts.
        if (!DOOYAID2Sdk.getSharedInstance().isStarted()) {
            DOOYAID2Sdk.init(getApplicationContext());
            DOOYAID2Sdk.getSharedInstance().setSdkCallback(new SdkCallbackImpl() {
                @Override
                public void sdkInitResult(boolean success) {
                    if (success) {
                        HostBox hostBox = DOOYAID2Sdk.getSharedInstance().getCurrentHostBox();
                        if (hostBox != null) {
                            BaseActivity.currentHostId = hostBox.getHostId();
                        }
                    }
                }
            });
        }
        getWindow().getDecorView().postDelayed(runTask, 3000);
    }

    private void isNeedShowUpdateNote(String[] userInfo) {
        int isNeedShowHostUpdate = PreferenceManager.getDefaultSharedPreferences(this).getInt
                ("isNeedShowUpdateNote", -1);
        // -1 means the key was never written. It is then set once, to 0 when args[0] is empty or 1
        // otherwise, and later launches leave it unchanged.
        if (isNeedShowHostUpdate == -1) {
            if (TextUtils.isEmpty(userInfo[0])) {
                isNeedShowHostUpdate = 0;
            } else {
                isNeedShowHostUpdate = 1;
            }
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("isNeedShowUpdateNote", isNeedShowHostUpdate).apply();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removes the pending task so it cannot start another screen after this activity is gone.
        getWindow().getDecorView().removeCallbacks(runTask);
    }

    private void permissionCheck() {
        Rationale mRationale = new Rationale() {
            @Override
            public void showRationale(Context context, Object data, final RequestExecutor executor) {
                final DialogHelper dlg = new DialogHelper(Welcome.this, DialogHelper.DialogType.ATTENTION_SIGLE,
                        getString(R.string.no_permission), getString(R.string.get_permission_msg, getString(com.solmeno.id2sdk.R.string.app_name)));
                dlg.setButtonString(null, getString(R.string.moto_setting_allow));
                // Not cancelable, so the only way out is the button that resumes the request
                // through executor.execute.
                dlg.setCancelable(false);
                dlg.setOkBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        executor.execute();
                        dlg.dismiss();
                    }
                });
                dlg.show();
            }
        };
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.LOCATION, Permission.Group.STORAGE, Permission.Group.CAMERA, new String[]{"android.permission.READ_PHONE_STATE"})
                .rationale(mRationale)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        gotoNextPage();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Check if there is a permission that has been forbidden, and the system is no longer prompted.
                        if (AndPermission.hasAlwaysDeniedPermission(Welcome.this, permissions)) {
                            final DialogHelper dlg = new DialogHelper(Welcome.this, DialogHelper.DialogType.ATTENTION_SIGLE,
                                    getString(R.string.no_permission), getString(R.string.set_permission_msg, getString(com.solmeno.id2sdk.R.string.app_name)));
                            dlg.setButtonString(null, getString(R.string.to_setting));
                            dlg.setOkBtnOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AndPermission.with(Welcome.this)
                                            .runtime()
                                            .setting()
                                            .onComeback(new Setting.Action() {
                                                @Override
                                                public void onAction() {
                                                    permissionCheck();
                                                }
                                            })
                                            .start();
                                    dlg.dismiss();
                                }
                            });
                            dlg.show();
                        } else {
                            // Otherwise the request is repeated at once, so the screen stays until
                            // everything is granted.
                            permissionCheck();
                        }
                    }
                })
                .start();
    }
}
