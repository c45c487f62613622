/*
 * Drives a roller-shade control screen. It loads one device from the HOSTID and DEVICEID intent
 * extras and lets the user set a target on the seek bar's thumb by dragging or with the up, down,
 * stop, plus, minus and favorite buttons. Each target goes to the device through id2SDK, and the
 * seek bar's progress then animates toward it. If that animation ends with no device update,
 * setProgressAni requests device info and schedules handler message 0, which animates back to the
 * pre-command position. deviceUpdated raises isXcControlReceiveUpdate and calls refreshView, which
 * reconciles both bars with the reported percentage.
 */
package com.solmeno.id.control;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmeno.curtain.controls.BaseView;
import com.solmeno.curtain.controls.CurtainSeekBar;
import com.solmeno.data.Constants;
import com.solmeno.data.DataUtils;
import com.solmeno.data.Device;
import com.solmeno.id.utils.BatteryUtils;
import com.solmeno.id2ui.am.R;

import java.util.Arrays;

public class RollerShadeBase extends BaseControlActivity implements View.OnClickListener, CurtainSeekBar.OnProgressChangedListener, View.OnTouchListener, Handler.Callback {
    protected ImageButton favIb;

    protected CurtainSeekBar curtainSeekBar;
    private View minusBt;

    private View plusBt;
    protected View stopBt;

    protected View upBt;

    protected View downBt;

    private TextView xcTv;

    private ImageView batteryIco;

    /**
     * Favorite position in percent, loaded from id2SDK in initData, changed live while the
     * favorite button is dragged and saved back on release.
     */
    protected int deviceFavoriteProcess;

    /**
     * Favorite value captured at touch down; each move adds the drag delta to this value rather
     * than the running one, so deltas never accumulate.
     */
    private int actionDownDeviceFavoriteProcess;

    private int moveX;

    private int moveY;

    private RelativeLayout.LayoutParams favIbLayOut;

    /**
     * Pixel length of the track the favorite button travels along, set in initFavIbMisc; onTouch
     * and setFaIbPostion both convert between pixels and percent with it.
     */
    private int curtainFabricHeight;

    private int curtainFabricWidth;

    private BaseView.Oritention curtainOritention;

    private int tempProcess;

    private int actionDownX;

    private int actionDownY;

    private int minProcess;

    private int maxProcess;

    private RunableControl downRunable;

    private RunableControl upRunable;

    /**
     * Progress just before the latest command; handler message 0 animates back here if the device
     * never reports.
     */
    private float preFirstProgressBeforeControl = 0;

    private float preSecondProgressBeforeControl = 0;

    /**
     * False from each command until deviceUpdated sets it; while false, every animation end
     * triggers an info request and the delayed revert.
     */
    private boolean isXcControlReceiveUpdate = false;

    /**
     * Messages go to handleMessage below; onDestroy nulls this so an animation ending later skips
     * scheduling.
     */
    private Handler handler = new Handler(this);

    /**
     * Runnable posted after a plus or minus tap. It reads the thumb value only when it runs, so a
     * burst of taps sends a single command with that value.
     */
    private class RunableControl implements Runnable {

        /**
         * Chooses the UP or DOWN branch; each branch reads the thumb value, remembers the current
         * progress for a possible revert, animates, clears the update flag and sends a percent
         * command.
         */
        private VenetainBindRadianActivity.Direction direction;

        public RunableControl(VenetainBindRadianActivity.Direction direction) {
            this.direction = direction;
        }

        @Override
        public void run() {
            if (direction == VenetainBindRadianActivity.Direction.UP) {
                if (device != null) {
                    // The cast truncates the thumb's float value, e.g. 42.7 becomes 42, before it
                    // is narrowed to short for the command.
                    int process = (int) curtainSeekBar.getThumbBarprogress();
                    preFirstProgressBeforeControl = curtainSeekBar.getProgress();
                    setProgressAni(process);
                    isXcControlReceiveUpdate = false;
                    id2SDK.deviceExecute(device.getHostId(), device, Constants.MotoCmd.PERCENT_RUNING_LIGHT_DIMMER.setData(DataUtils.getPercentRunningLightDimmerData(true, false, (short) process, (short) 0)));
                }
            } else {
                if (direction == VenetainBindRadianActivity.Direction.DOWN) {
                    if (device != null) {
                        int process = (int) curtainSeekBar.getThumbBarprogress();
                        preFirstProgressBeforeControl = curtainSeekBar.getProgress();
                        setProgressAni(process);
                        isXcControlReceiveUpdate = false;
                        id2SDK.deviceExecute(device.getHostId(), device, Constants.MotoCmd.PERCENT_RUNING_LIGHT_DIMMER.setData(DataUtils.getPercentRunningLightDimmerData(true, false, (short) process, (short) 0)));
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roller_shade_base);
        // initData must run first because refreshView reads the device it loads, and refreshView
        // also needs the views that initView finds.
        initData();
        initTitle();
        initView();
        refreshView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (device != null) {
            device.clearDeviceInfo();
        }
        if (curtainSeekBar != null) {
            curtainSeekBar.cancelProgressAnimation();
        }
        // Drops pending revert messages, then nulls the handler so an animation ending after
        // destruction schedules nothing new.
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler = null;
        // Cancels any debounced plus or minus command still waiting on the decor view.
        getWindow().getDecorView().removeCallbacks(downRunable);
        getWindow().getDecorView().removeCallbacks(upRunable);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (device != null) {
            // With an unknown battery status, runs the base class's runnable after delayTime
            // instead of refreshing; controllerChanged cancels it once control is granted.
            if (BatteryUtils.getBatteryStatus(device) == Device.BatteryStatus.Unknow) {
                getWindow().getDecorView().postDelayed(runnable, delayTime);
            } else {
                refreshView();
            }
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // -1 is the default when an extra is missing; every later step checks device for null
            // before using it.
            long hostId = intent.getLongExtra("HOSTID", -1);
            long deviceId = intent.getLongExtra("DEVICEID", -1);
            device = id2SDK.getDevice(hostId, deviceId);
            if (device != null) {
                deviceFavoriteProcess = id2SDK.getDeviceFavoriteXCPercent(hostId, device);
                // Asks for fresh device info; the reply arrives through deviceUpdated.
                id2SDK.requestDeviceInfo(hostId, device);
            }
        }
    }

    protected void initView() {
        curtainSeekBar = (CurtainSeekBar) findViewById(R.id.curtainSeekbar);
        curtainSeekBar.setAnimationSpeed(200);
        curtainSeekBar.setOnThumbBarProgressChangedListener(this);
        minusBt = findViewById(R.id.minus);
        plusBt = findViewById(R.id.plus);
        stopBt = findViewById(R.id.stop);
        upBt = findViewById(R.id.up);
        downBt = findViewById(R.id.down);
        favIb = (ImageButton) findViewById(R.id.favorite_ico);
        // The favorite button gets a touch listener for the long-press drag and a click listener
        // for jumping to the favorite; onTouch returns false so clicks still arrive.
        favIb.setOnTouchListener(this);
        favIb.setOnClickListener(this);
        favIbLayOut = (RelativeLayout.LayoutParams) favIb.getLayoutParams();
        xcTv = (TextView) findViewById(R.id.percentTv);
        minusBt.setOnClickListener(this);
        plusBt.setOnClickListener(this);
        stopBt.setOnClickListener(this);
        upBt.setOnClickListener(this);
        downBt.setOnClickListener(this);
        batteryIco = (ImageView) findViewById(R.id.battery_ico);
    }

    protected void initFavIbMisc() {
        Resources res = getResources();
        Drawable headDrawable = res.getDrawable(R.drawable.roller_shade_top);
        Drawable thumbDrawable = res.getDrawable(R.drawable.control_bar);
        Drawable thumbDrawableV = res.getDrawable(R.drawable.control_bar_v);
        Drawable favthumbDrawableH = res.getDrawable(R.drawable.favorite_selected);
        Drawable favthumbDrawableV = res.getDrawable(R.drawable.favorite_v_selected);
        // Usable vertical track is the curtain height minus the head drawable minus half the
        // taller thumb, e.g. 600 - 40 - max(30, 20) / 2.0 = 545 px.
        curtainFabricHeight = (int) (res.getDimensionPixelOffset(R.dimen.curtain_vertical_curtain_height) - headDrawable.getIntrinsicHeight() - (Math.max(favthumbDrawableH.getIntrinsicHeight(), thumbDrawable.getIntrinsicHeight()) / 2.0));
        curtainFabricWidth = res.getDimensionPixelOffset(R.dimen.curtain_double_width) - Math.max(favthumbDrawableV.getIntrinsicWidth(), thumbDrawableV.getIntrinsicWidth());
        curtainOritention = curtainSeekBar.getOrientation();
        minProcess = (int) curtainSeekBar.getMinProgress();
        maxProcess = (int) curtainSeekBar.getMaxProgress();
        // A split curtain laid out horizontally gives each half half the width, so the favorite
        // button travels over half the track.
        if (curtainSeekBar.isCurtainSpliteEnable() && curtainOritention == BaseView.Oritention.Horizontal) {
            curtainFabricWidth = curtainFabricWidth / 2;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (batteryStatus == Device.BatteryStatus.Empty) {
            // BaseControlActivity.onClick has already shown the empty-battery dialog.
        } else {
            // Without controller rights every tap is ignored, including the percent label update.
            if (canBeController) {
                switch (v.getId()) {
                    case R.id.stop:
                        if (device != null) {
                            device.setCmd(Constants.MotoCmd.STOP);
                            id2SDK.deviceExecute(device.getHostId(), device);
                        }
                        break;
                    case R.id.up:
                        // kaiheLeft swaps the meaning of the up and down buttons.
                        if (kaiheLeft) {
                            downCmd();
                        } else {
                            upCmd();
                        }
                        break;
                    case R.id.down:
                        if (kaiheLeft) {
                            upCmd();
                        } else {
                            downCmd();
                        }
                        break;
                    case R.id.favorite_ico:
                        if (device != null) {
                            // A click fired at the end of a long-press drag is skipped, so
                            // dropping the favorite button does not also move the shade.
                            if (!isLongPressTriggered) {
                                preFirstProgressBeforeControl = curtainSeekBar.getProgress();
                                // Progress animates toward the favorite while the thumb jumps
                                // there at once; the percent command carries the same value.
                                this.setProgressAni(deviceFavoriteProcess);
                                curtainSeekBar.setThumbBarprogress(deviceFavoriteProcess);
                                id2SDK.deviceExecute(device.getHostId(), device, Constants.MotoCmd.PERCENT_RUNING_LIGHT_DIMMER.setData(DataUtils.getPercentRunningLightDimmerData(true, false, (short) deviceFavoriteProcess, (short) 0)));
                                isXcControlReceiveUpdate = false;
                            }
                        }
                        break;
                    case R.id.plus:
                        if (upRunable == null) {
                            upRunable = new RunableControl(VenetainBindRadianActivity.Direction.UP);
                        }
                        // Plus lowers the thumb value by one and minus raises it. Each tap cancels
                        // the pending runnable and reposts it after delayTimePoint, so rapid taps
                        // send one command with the last thumb value.
                        curtainSeekBar.setThumbBarprogress(curtainSeekBar.getThumbBarprogress() - 1);
                        getWindow().getDecorView().removeCallbacks(upRunable);
                        getWindow().getDecorView().postDelayed(upRunable, delayTimePoint);
                        break;
                    case R.id.minus:
                        if (downRunable == null) {
                            downRunable = new RunableControl(VenetainBindRadianActivity.Direction.DOWN);
                        }
                        curtainSeekBar.setThumbBarprogress(curtainSeekBar.getThumbBarprogress() + 1);
                        getWindow().getDecorView().removeCallbacks(downRunable);
                        getWindow().getDecorView().postDelayed(downRunable, delayTimePoint);
                        break;
                    default:
                        break;
                }
                // Shows the truncated thumb value followed by the percent sign string, e.g. 37%.
                xcTv.setText(String.format("%d%s", (int) curtainSeekBar.getThumbBarprogress(), this.getString(R.string.percent_sign)));
            }
        }
    }

    /**
     * Moves the target to minProcess and sends the plain UP motor command rather than a percent;
     * the animation end then starts the same revert check as any other command.
     */
    public void upCmd() {
        if (device != null) {
            isXcControlReceiveUpdate = false;
            preFirstProgressBeforeControl = curtainSeekBar.getProgress();
            setProgressAni(minProcess);
            curtainSeekBar.setThumbBarprogress(minProcess);
            device.setCmd(Constants.MotoCmd.UP);
            id2SDK.deviceExecute(device.getHostId(), device);
        }
    }

    /**
     * Mirror of upCmd: the target goes to maxProcess and the DOWN motor command is sent.
     */
    private void downCmd() {
        if (device != null) {
            isXcControlReceiveUpdate = false;
            preFirstProgressBeforeControl = curtainSeekBar.getProgress();
            setProgressAni(maxProcess);
            curtainSeekBar.setThumbBarprogress(maxProcess);
            device.setCmd(Constants.MotoCmd.DOWN);
            id2SDK.deviceExecute(device.getHostId(), device);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch needs controller rights; with an empty battery each touch event shows the
        // dialog instead.
        if (canBeController) {
            if (batteryStatus == Device.BatteryStatus.Empty) {
                showEmptyDialog();
            } else {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isLongPressTriggered = false;
                        actionDownX = (int) event.getRawX();
                        actionDownY = (int) event.getRawY();
                        // Arms the long-press check: if the button is still pressed after
                        // longPressedTimeOut, dragging is enabled and the phone vibrates.
                        favIb.postDelayed(longPressedCheck, longPressedTimeOut);
                        actionDownDeviceFavoriteProcess = deviceFavoriteProcess;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isLongPressTriggered) {
                            moveX = (int) (event.getRawX() - actionDownX);
                            moveY = (int) (event.getRawY() - actionDownY);
                            if (curtainOritention == BaseView.Oritention.Vertical) {
                                // Converts drag pixels to percent: with min 0, max 100 and a 500
                                // px track, moving 125 px gives round(100 / 500 * 125) = 25.
                                tempProcess = Math.round(((float) (maxProcess - minProcess) / (float) curtainFabricHeight) * moveY);
                            } else if (curtainOritention == BaseView.Oritention.Horizontal && curtainSeekBar.getCurtainHeadPosition() == CurtainSeekBar.CurtainHeadPosition.Left) {
                                tempProcess = Math.round(((float) (maxProcess - minProcess) / (float) curtainFabricWidth) * moveX);
                            } else if (curtainOritention == BaseView.Oritention.Horizontal && curtainSeekBar.getCurtainHeadPosition() == CurtainSeekBar.CurtainHeadPosition.Right) {
                                // With the curtain head on the right, percent grows as the finger
                                // moves left, so the sign is flipped.
                                tempProcess = -Math.round(((float) (maxProcess - minProcess) / (float) curtainFabricWidth) * moveX);
                            }
                            // E.g. a favorite of 40 at touch down plus 25 gives 65; the result is
                            // then clamped to minProcess..maxProcess.
                            deviceFavoriteProcess = actionDownDeviceFavoriteProcess + tempProcess;
                            if (deviceFavoriteProcess > maxProcess) {
                                deviceFavoriteProcess = maxProcess;
                            } else if (deviceFavoriteProcess < minProcess) {
                                deviceFavoriteProcess = minProcess;
                            }
                            setFaIbPostion(deviceFavoriteProcess);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (!isLongPressTriggered) {
                            // A release before the long press fired removes the pending check so
                            // it cannot act on a later press.
                            favIb.removeCallbacks(longPressedCheck);
                        } else {
                            setFaIbPostion(deviceFavoriteProcess);
                            if (device != null) {
                                // Only a completed drag persists the new favorite; this case then
                                // falls through to default.
                                id2SDK.setDeviceFavoriteXCPercent(device.getHostId(), device, deviceFavoriteProcess);
                            }
                        }
                    default:
                        break;
                }
            }
        }
        // Returning false keeps the ImageButton's own handling, which keeps isPressed accurate for
        // the long-press check and lets onClick fire.
        return false;
    }

    /**
     * Converts a percent back to a margin, the inverse of the drag math; e.g. vertical, 500 px
     * track, span 100, progress 65 gives bottomMargin 500 - 325 = 175.
     */
    protected void setFaIbPostion(int progress) {
        favIbLayOut = (RelativeLayout.LayoutParams) favIb.getLayoutParams();
        int offset;
        if (curtainOritention == BaseView.Oritention.Vertical) {
            offset = curtainFabricHeight - (int) (((float) curtainFabricHeight / (float) (maxProcess - minProcess)) * progress);
            favIbLayOut.bottomMargin = offset;
        } else if (curtainOritention == BaseView.Oritention.Horizontal && curtainSeekBar.getCurtainHeadPosition() == CurtainSeekBar.CurtainHeadPosition.Left) {
            offset = (int) (((float) curtainFabricWidth / (float) (maxProcess - minProcess)) * progress);
            favIbLayOut.leftMargin = offset;
        } else if (curtainOritention == BaseView.Oritention.Horizontal && curtainSeekBar.getCurtainHeadPosition() == CurtainSeekBar.CurtainHeadPosition.Right) {
            offset = curtainFabricWidth - (int) (((float) curtainFabricWidth / (float) (maxProcess - minProcess)) * progress);
            favIbLayOut.leftMargin = offset;
        }
        favIb.setLayoutParams(favIbLayOut);
    }

    private class CheckFavIbLongPressCheck implements Runnable {

        @Override
        public void run() {
            // Confirms the button is still held; a release in time either removed this check or
            // left isPressed false.
            if (favIb != null && favIb.isPressed()) {
                isLongPressTriggered = true;
                playVibrator();
            }
        }
    }

    private CheckFavIbLongPressCheck longPressedCheck = new CheckFavIbLongPressCheck();

    private final int longPressedTimeOut = ViewConfiguration.getLongPressTimeout();

    private boolean isLongPressTriggered = false;

    @Override
    public void onProgressChanged(CurtainSeekBar curtainSeekBar, float progress, boolean fromUser) {
        if (xcTv != null) {
            // Only user drags update the label here; programmatic moves are labelled by their
            // callers.
            if (fromUser) {
                xcTv.setText(String.format("%d%s", (int) progress, this.getString(R.string.percent_sign)));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(CurtainSeekBar curtainSeekBar) {

    }

    @Override
    public void onStopTrackingTouch(CurtainSeekBar curtainSeekBar) {
        // On finger lift the thumb value becomes the target: the label, progress animation and
        // percent command follow, as for a debounced plus or minus tap.
        if (batteryStatus == Device.BatteryStatus.Empty) {
            showEmptyDialog();
        } else if (canBeController) {
            preFirstProgressBeforeControl = this.curtainSeekBar.getProgress();
            xcTv.setText(String.format("%d%s", (int) curtainSeekBar.getThumbBarprogress(), this.getString(R.string.percent_sign)));
            setProgressAni(curtainSeekBar.getThumbBarprogress());
            if (device != null) {
                id2SDK.deviceExecute(device.getHostId(), device, Constants.MotoCmd.PERCENT_RUNING_LIGHT_DIMMER.setData(DataUtils.getPercentRunningLightDimmerData(true, false, (short) curtainSeekBar.getThumbBarprogress(), (short) 0)));
                isXcControlReceiveUpdate = false;
            }
        }
    }

    /**
     * On animation end with no update since the command, marks the change as self-initiated,
     * requests device info and replaces any pending message 0 with one due in 5000 ms.
     */
    private void setProgressAni(float progress) {
        curtainSeekBar.setProgress(progress, true, new CurtainSeekBar.OnProgressAnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                if (!isXcControlReceiveUpdate) {
                    if (device != null) {
                        controlBySelf = true;
                        id2SDK.requestDeviceInfo(device.getHostId(), device);
                    }
                    if (handler != null) {
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, 5000L);
                    }
                }
            }
        });
    }

    private void refreshView() {
        if (device != null) {
            // Mains-powered devices show the AC icon; otherwise the icon follows the battery
            // status and is hidden while the status is unknown.
            if (!device.isACBattery()) {
                Device.BatteryStatus status = BatteryUtils.getBatteryStatus(device);
                switch (status) {
                    case Normal:
                        batteryIco.setVisibility(View.VISIBLE);
                        batteryIco.setImageResource(R.drawable.battery_normal);
                        break;
                    case Low:
                        batteryIco.setVisibility(View.VISIBLE);
                        batteryIco.setImageResource(R.drawable.battery_low);
                        break;
                    case Empty:
                        batteryIco.setVisibility(View.VISIBLE);
                        batteryIco.setImageResource(R.drawable.battery_empty);
                        break;
                    case Unknow:
                        batteryIco.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
            } else {
                batteryIco.setVisibility(View.VISIBLE);
                batteryIco.setImageResource(R.drawable.ic_ac_battery);
            }
            int progress = device.getMotoStatusXcPercent();
            // -1 means no status percent, so the current percent is used instead, then clamped,
            // e.g. 120 with max 100 becomes 100.
            if (progress == -1) {
                progress = device.getMotoCurrentXcPercent();
            }
            if (progress > maxProcess) {
                progress = maxProcess;
            } else if (progress < minProcess) {
                progress = minProcess;
            }
            // When isRequestPara is set, it is cleared, the pending revert is cancelled, and
            // progress takes the current percent without the clamp above.
            if (device.isRequestPara()) {
                device.setIsRequestPara(false);
                handler.removeMessages(0);
                progress = device.getMotoCurrentXcPercent();
                curtainSeekBar.setProgress(progress);
                // After a self-initiated command, progress re-animates toward the thumb and the
                // method returns before the label update; otherwise the thumb follows the device.
                if (controlBySelf) {
                    Log.v("123", "1");
                    setProgressAni(curtainSeekBar.getThumbBarprogress());
                    return;
                } else {
                    Log.v("123", "2");
                    curtainSeekBar.setThumbBarprogress(progress);
                }
            } else {
                Log.v("123", "3");
                // Any other update is treated as external: controlBySelf is reset and both bars
                // jump to the reported value.
                controlBySelf = false;
                curtainSeekBar.setProgress(progress);
                curtainSeekBar.setThumbBarprogress(progress);
            }
            xcTv.setText(String.format("%d%s", progress, this.getString(R.string.percent_sign)));
        }
    }

    @Override
    public void deviceUpdated(long hostId, Device device) {
        super.deviceUpdated(hostId, device);
        // Only updates for the shown device count; raising the flag before refreshView stops the
        // pending revert.
        if (device.equals(this.device)) {
            this.device = device;
            Log.d("para:%s", Arrays.toString(device.getDeviceInfo()));
            isXcControlReceiveUpdate = true;
            refreshView();
            title.setText(device.getName());
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Saves the current progress and animates back to the pre-command value; that
                // animation's end requests info and reschedules, so this repeats every 5 s until
                // an update arrives.
                if (!isXcControlReceiveUpdate) {
                    preSecondProgressBeforeControl = curtainSeekBar.getProgress();
                    setProgressAni(preFirstProgressBeforeControl);
                }
                break;
            case 1:
                if (!isXcControlReceiveUpdate) {
                    curtainSeekBar.setProgress(preSecondProgressBeforeControl, true);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private Vibrator vibrator;

    private boolean openVibrator = true;

    private void playVibrator() {
        if (openVibrator) {
            // 0 ms delay then 400 ms on; -1 below means no repeat. API 26 and later use the
            // equivalent 400 ms one-shot effect.
            long[] pattern = {
                    0, 400
            };
            if (vibrator == null) {
                vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(400, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(pattern, -1);
            }
        }
    }

    /**
     * Turns the long-press vibration on or off.
     */
    public void openVibrator(boolean openVibrator) {
        this.openVibrator = openVibrator;
    }

    /**
     * Set when an animation ends after this screen's own command; refreshView then keeps the
     * user's target rather than the device's value, and resets it on other updates.
     */
    private boolean controlBySelf = false;

    @Override
    protected void controllerChanged(boolean canBeController) {
        super.controllerChanged(canBeController);
        // Once control is granted, the delayed runnable posted by onStart is cancelled.
        if (canBeController) {
            getWindow().getDecorView().removeCallbacks(runnable);
        }
    }
}
