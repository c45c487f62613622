/*
 * Builds the screen for adding or editing one timer, which fires either a scene or a single device
 * command at a chosen time on chosen weekdays. `init` reads the intent extras and decides between
 * add and edit mode, the timer type and the scene or device labels. It also turns the stored loop
 * mark into weekday selections. `initTimer` then loads the hour and minute into three wheel
 * pickers, whose listeners keep `amOrpm`, `twHour`, `minute` and the timer's hour in step. Taps,
 * child activities and an action sheet change the shared `timer`, `sceneCmd` and selection lists.
 * `doComplete` validates everything, writes it into the timer and hands it to `id2SDK`. The SDK
 * callbacks near the end then close the loading dialog and finish, or show an error.
 */
package com.solmeno.id.timer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmeno.data.Cmd;
import com.solmeno.data.Constants;
import com.solmeno.data.DataUtils;
import com.solmeno.data.Device;
import com.solmeno.data.HostDataEntity;
import com.solmeno.data.Scene;
import com.solmeno.data.Timer;
import com.solmeno.id.BaseActivity;
import com.solmeno.id.SelectPicACtivity;
import com.solmeno.id.adapter.AppBaseAdapter;
import com.solmeno.id.adapter.TimeRepeatAdapter;
import com.solmeno.id.device.AddDeviceActivity;
import com.solmeno.id.help.CustomDialog;
import com.solmeno.id.help.DeviceHelp;
import com.solmeno.id.help.DialogHelper;
import com.solmeno.id.help.TitlebarHelp;
import com.solmeno.id.scene.AddSceneActivity;
import com.solmeno.id.scene.EditSceneDetailActivity;
import com.solmeno.id.utils.BitmapUtils;
import com.solmeno.id.utils.ID2Utils;
import com.solmeno.id2.utils.ToastTools;
import com.solmeno.id2ui.am.R;
import com.peldetia.meitu.wheelviewdemo.view.LoopView;
import com.peldetia.meitu.wheelviewdemo.view.OnItemSelectedListener;
import com.zf.iosdialog.OnSheetMyItemClickListner;
import com.zf.iosdialog.bean.SheetItem;
import com.zf.iosdialog.widget.IosDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Keeps every editing state in fields, because view listeners, child activity results and SDK
 * callbacks all read and change them between calls; `onCreate` must run `findView`, `init`,
 * `initTimer`, `setTitlebar` and `addListener` in that order.
 */
public class EditTimerDetailActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    private TitlebarHelp help;
    private ScrollView scrollView;
    private TextView tvTimerName;
    private TextView tvSceneDeviceName;
    private TextView tvSceneDeviceSetting;
    private TextView tvSceneDevice;
    private TextView tvWhen;
    private ImageView ivTimerColor;
    private ListView lvPepeat;
    private Button btDelete;
    private RelativeLayout rLayoutTimerName;
    private RelativeLayout rLayoutTimerColor;
    private RelativeLayout rLayoutSceneDeviceSetting;
    private RelativeLayout rLayoutTimeSetting;

    private LinearLayout layWhenSet;
    private LinearLayout layTime;

    /**
     * True when creating a timer: there was no TIMER extra, or the screen was opened for a given
     * device or scene; false when an existing timer is edited.
     */
    private boolean isAdd;
    private GridView gridviewWeek;
    private TimeRepeatAdapter repeatAdapter;
    private DayAdapter weekAdapter;
    private DayAdapter monthAdapter;
    private boolean[] mRepeeatSelects;

    /**
     * Holds a `Timer.TimerCmdType` value; it starts from the TIMER_TYPE extra and `init` resolves
     * it away from Unknow.
     */
    private int timerType = 0;
    /**
     * Repeat mask as written by `setRepeat` and `getWeekLoopMark`; bit 7 of its lowest byte marks
     * monthly mode.
     */
    private int timerLoopMark = 0;
    private int monthMask = 0;// 月份掩码
    private int weekMask = 0;// 周期掩码
    private List<String> weekDatas = new ArrayList<String>();
    private List<Boolean> weekSelects = new ArrayList<Boolean>();
    private List<String> monthDatas = new ArrayList<String>();
    private List<Boolean> monthSelects = new ArrayList<Boolean>();
    private boolean isWeek;
    private boolean isSingleSelect;// 是否单选

    private short hour;
    private short minute;
    private byte amOrpm;
    private byte twHour;

    /**
     * `hostId` is the host the timer is saved under; `devHostId` is the host of the chosen scene
     * or device, and in add mode it replaces `hostId` when multiple hosts are not supported.
     */
    private long hostId = -1L;
    private long devHostId = -1L;
    private long scenId = -1L;
    private String timerName = null;
    /**
     * -1 means no icon chosen; `doComplete` then stores icon 3.
     */
    private short picShort = -1;

    private Device device;
    private Scene scene;
    private Timer timer;
    /**
     * The one device command a device timer carries; the position sheet edits it in place and puts
     * it back into the timer.
     */
    private Scene.SceneCmd sceneCmd;
    private boolean timerFromDevicePage;
    private boolean timerFromScenePage;
    private long deviceId;
    /**
     * Set just before a save is sent, so that the created/updated callbacks finish the activity
     * and `didOperatorFailed` shows the error; cleared again on failure.
     */
    private boolean isEditing;

    /**
     * True once a scene or device is known for the timer; an added scene timer passes -1 to the
     * scene picker until this is set.
     */
    private boolean isDevSelected = false;

    private int textSize = 15;

    LoopView loopView1;
    LoopView loopView2;
    LoopView loopView3;

    private List<String> monthData = new ArrayList<String>();

    private List<String> weekData = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_timer_detail);

        findView();
        init();
        initTimer();
        setTitlebar();
        addListener();
    }

    /**
     * Binds every view; must run before `init`, which writes into these views.
     */
    private void findView() {
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        tvTimerName = (TextView) findViewById(R.id.tv_timer_name);
        tvSceneDeviceSetting = (TextView) findViewById(R.id.tv_scene_device_setting);
        tvSceneDevice = (TextView) findViewById(R.id.tv_scene_device);
        tvSceneDeviceName = (TextView) findViewById(R.id.tv_scene_device_name);
        tvWhen = (TextView) findViewById(R.id.tv_when);
        ivTimerColor = (ImageView) findViewById(R.id.iv_timer_ico);
        lvPepeat = (ListView) findViewById(R.id.lv_pepeat);
        btDelete = (Button) findViewById(R.id.bt_delete);
        rLayoutTimerName = (RelativeLayout) findViewById(R.id.rLayout_timer_name);
        rLayoutTimerColor = (RelativeLayout) findViewById(R.id.rLayout_timer_color);
        rLayoutSceneDeviceSetting = (RelativeLayout) findViewById(R.id.rLayout_scene_device_setting);
        rLayoutTimeSetting = (RelativeLayout) findViewById(R.id.rLayout_time_setting);
        layWhenSet = (LinearLayout) findViewById(R.id.lay_when_set);
        layTime = (LinearLayout) findViewById(R.id.lay_time);
        gridviewWeek = (GridView) findViewById(R.id.gridview_week);
        gridviewWeek.setSelector(R.drawable.actionsheet_single_selector);
        gridviewWeek.setHorizontalSpacing(24);
        gridviewWeek.setVerticalSpacing(24);
        loopView1 = (LoopView) findViewById(R.id.loopview1);
        loopView2 = (LoopView) findViewById(R.id.loopview2);
        loopView3 = (LoopView) findViewById(R.id.loopview3);
    }

    /**
     * Reads the intent extras and sets up mode, type, labels, icon, the repeat list and the
     * weekday grid from the timer being edited or a new one.
     */
    private void init() {
        for (byte i = 1; i < 32; i++) {
            monthData.add(i + "");
        }

        weekData.addAll(Arrays.asList(getResources().getStringArray(
                R.array.week_data)));
        Intent data = getIntent();
        hostId = data.getLongExtra("HOSTID", -1L);
        timerType = data.getIntExtra("TIMER_TYPE",
                Timer.TimerCmdType.Unknow.value());
        device = (Device) data.getSerializableExtra("DEVICE");
        scene = (Scene) data.getSerializableExtra("SCENE");
        timer = (Timer) data.getSerializableExtra("TIMER");
        timerFromDevicePage = data.getBooleanExtra("TIMER_FROM_DEVICE", false);
        timerFromScenePage = data.getBooleanExtra("TIMER_FROM_SCENE", false);

        // No TIMER extra means a new timer; an existing one overrides the TIMER_TYPE extra with
        // its own type.
        if (timer == null) {
            isAdd = true;
            timer = new Timer();
        } else {
            isAdd = false;

            timerType = timer.getTimerCmdType().value();
        }

        // A DEVICE extra forces add mode from the device page and seeds `sceneCmd` with that
        // device's host and address, so the position sheet has a command to fill.
        if (device != null) {
            isAdd = true;
            timerFromDevicePage = true;
            devHostId = device.getHostId();
            sceneCmd = new Scene.SceneCmd(device.getHostId(), device.getDeviceAddr());
            setDeviceItem(device, null);
        }

        // A SCENE extra forces add mode and binds the new timer to that scene right away.
        if (scene != null) {
            isAdd = true;
            timerFromScenePage = true;
            devHostId = scene.getHostId();
            scenId = scene.getSceneId();
            timer.setSceneId(scenId);
            setSceneItem(scene);
        }

        // With no usable type, a nonzero scene id means a scene timer and anything else a device
        // timer.
        if (timerType == Timer.TimerCmdType.Unknow.value()) {
            if (timer.getSceneId() != 0L) {
                timerType = Timer.TimerCmdType.SingleScene.value();
            } else {
                timerType = Timer.TimerCmdType.SingleDevice.value();
            }
        }
        // Written back so that `doComplete`'s switch on `getTimerCmdType` sees the resolved type.
        timer.setTimerCmdType(Timer.TimerCmdType.valueOf(timerType));

        if (timerType == Timer.TimerCmdType.SingleScene.value()) {
            tvSceneDevice.setText(R.string.sceneTimer);
            tvSceneDeviceSetting.setText(R.string.sceneSetting);
        } else if (device == null) {
            tvSceneDevice.setText(R.string.deviceTimer);
            tvSceneDeviceSetting.setText(R.string.deviceSetting);
        }

        // Edit mode shows the stored name and icon and looks up the scene or the first device
        // command for the labels; add mode uses a default name, hides Delete and shows icon 3.
        if (!isAdd) {
            isDevSelected = true;
            devHostId = hostId;
            timerName = timer.getName();
            picShort = timer.getPicNo();

            tvTimerName.setText(timerName);
            ivTimerColor.setImageResource(BitmapUtils.getTimerRes(this,
                    picShort, false));
            if (timerType == Timer.TimerCmdType.SingleScene.value()) {
                setSceneItem();
            } else {
                setDeviceItem();
            }
        } else {
            timerName = getString(R.string.timerDefName);
            tvTimerName.setText(timerName);

            btDelete.setVisibility(View.GONE);
            picShort = 0x03;
            ivTimerColor.setImageResource(BitmapUtils.getTimerRes(this,
                    picShort, false));
        }

        // 添加'重复'选项
        mRepeeatSelects = new boolean[1];
        // The repeat list has exactly one row backed by this one-element array.
        repeatAdapter = new TimeRepeatAdapter(this, mRepeeatSelects);
        lvPepeat.setAdapter(repeatAdapter);
        lvPepeat.setOnItemClickListener(this);

        weekDatas.addAll(Arrays.asList(getResources().getStringArray(
                R.array.week_name)));
        // New timers start with every weekday selected; edited ones start with none, and the
        // stored mask below switches on its days.
        for (int i = 0; i < weekDatas.size(); i++) {
            if (isAdd) {
                weekSelects.add(true);
            } else {
                weekSelects.add(false);
            }
        }

        // Month cells hold the labels "1" to "31", all unselected at first.
        for (int i = 1; i < 32; i++) {
            monthDatas.add(i + "");
            monthSelects.add(false);
        }

        weekAdapter = new DayAdapter(this, weekDatas, weekSelects);
        monthAdapter = new DayAdapter(this, monthDatas, monthSelects);

        timerLoopMark = timer.getTimerLoopMark();

        int select = getTimeLoopSelect(timerLoopMark);

        // Only the low seven bits of the first byte returned by `DataUtils.intToBytes` are read as
        // weekdays.
        int mask = DataUtils.intToBytes(timerLoopMark)[0] & 0x7f;

        // Bit i maps to grid cell i + 1, except bit 6, which maps to cell 0; `setGridview`
        // toggles, so each set bit flips an unselected cell on. For example, a mask of 0x41
        // selects cells 1 and 0.
        int i = 0;
        while (mask != 0) {
            if ((mask & 0x01) == 1) {
                if (i == 6) {
                    setGridview(0, true);
                } else {
                    setGridview(i + 1, true);
                }
            }
            mask = (mask >>= 1);
            i++;
        }

        // Shows the weekday grid and recomputes `timerLoopMark` from `weekMask`.
        selectWeekly();
        setRepeeatSelect(select);

        // Device-page timers relabel the setting row as a position choice, overriding the label
        // chosen above.
        if (timerFromDevicePage) {
            tvSceneDeviceSetting.setText(R.string.reset_position);
        }
    }

    /**
     * 月模式的选择
     */
    private void selectMonthly() {
        // Clearing `isWeek` makes later grid taps toggle the month cells instead of the weekdays.
        isWeek = false;
        layTime.setVisibility(View.VISIBLE);
        if (monthAdapter == null) {
            monthAdapter = new DayAdapter(this, monthDatas, monthSelects);
        }
        gridviewWeek.setAdapter(monthAdapter);
        setRepeat(true, monthMask);
    }

    /**
     * 周模式的选择
     */
    private void selectWeekly() {
        // Setting `isWeek` routes grid taps to the weekday selections; the adapter is created
        // lazily if it is still missing.
        isWeek = true;
        layTime.setVisibility(View.VISIBLE);
        if (weekAdapter == null) {
            weekAdapter = new DayAdapter(this, weekDatas, weekSelects);
        }
        gridviewWeek.setAdapter(weekAdapter);
        setRepeat(false, weekMask);
    }

    /**
     * 将掩码的字节顺序反转
     */
    private int loopMaskToSerial(int loopMask) {
        // Splits the int most significant byte first, and `byte2int` puts bytes[0] back in the
        // lowest place. For example, 0x11223344 becomes 0x44332211.
        byte[] bytes = { 0, 0, 0, 0 };
        bytes[3] = (byte) (loopMask & 0XFF);
        loopMask = loopMask >> 8;
        bytes[2] = (byte) (loopMask & 0XFF);
        loopMask = loopMask >> 8;
        bytes[1] = (byte) (loopMask & 0XFF);
        loopMask = loopMask >> 8;
        bytes[0] = (byte) (loopMask & 0XFF);

        return byte2int(bytes);
    }

    private void setRepeeatSelect(int select) {
        repeatAdapter.notifyDataSetChanged();
        mRepeeatSelects[0] = true;
    }

    /**
     * 获取重复选项的下标
     */
    private int getTimeLoopSelect(int timeLoop) {
        // Maps a loop mark to a repeat index: 0x00 gives 3, 0x7F (all seven weekday bits) gives
        // 2... rather 0, and other values give 1 when bit 7 is clear and 2 when it is set. For
        // example, 0x41 gives 1 and 0x85 gives 2.
        int result = 0;
        switch (timeLoop) {
        case 0x00: {
            result = 3;
        }
            break;
        case 0x7F: {
            result = 0;
        }
            break;
        default: {
            if ((timeLoop & 0x80) == 0) {
                result = 1;
            } else {
                result = 2;
            }
        }
            break;
        }
        return result;
    }

    /**
     * Sets up the title bar: Back on the left, Done on the right, and a title that shows "add" or
     * "edit" plus the current timer name.
     */
    private void setTitlebar() {
        help = new TitlebarHelp(getWindow().getDecorView());
        help.btTitlebarLeft.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_back, 0, 0, 0);
        help.btTitlebarLeft.setCompoundDrawablePadding((int) getResources()
                .getDimension(R.dimen.titlebar_bt_padding));
        help.btTitlebarLeft.setText(getResources().getString(R.string.back));
        help.tvTitlebarLeft.setVisibility(View.GONE);

        if (!isAdd) {
            help.tvTitlebarName.setText(getResources().getString(R.string.editB)
                    + " " + timer.getName());
        } else {
            help.tvTitlebarName.setText(getResources().getString(
                    R.string.addNewTimer));
        }
        help.ivIco.setVisibility(View.GONE);

        help.btTitlebarRight.setText(getResources().getString(R.string.done));
        help.tvTitlebarRight.setVisibility(View.GONE);
    }

    /**
     * Wires every tappable row and button; the grid and the repeat list share this activity's
     * `onItemClick`.
     */
    private void addListener() {
        help.btTitlebarLeft.setOnClickListener(this);
        help.btTitlebarRight.setOnClickListener(this);
        rLayoutTimerName.setOnClickListener(this);
        rLayoutTimerColor.setOnClickListener(this);
        rLayoutSceneDeviceSetting.setOnClickListener(this);
        rLayoutTimeSetting.setOnClickListener(this);
        gridviewWeek.setOnItemClickListener(this);
        lvPepeat.setOnItemClickListener(this);
        btDelete.setOnClickListener(this);
    }

    /**
     * 0 for AM when the 24-hour value is 0 to 11, 1 for PM otherwise.
     */
    private byte getAmOrpm(short hour) {
        return (byte) (hour < 12 ? 0 : 1);
    }

    /**
     * Converts 0 to 23 into 1 to 12. For example, 0 gives 12, 12 gives 12 and 13 gives 1.
     */
    private byte get12Hour(short hour) {
        return (byte) ((hour + 11) % 12 + 1);
    }

    /**
     * Loads the time into `hour`, `minute`, `amOrpm` and `twHour` and sets up the three wheels;
     * `timerUpdated` calls it again to reset the pickers.
     */
    private void initTimer() {

        hour = timer.getHour();
        // New timers start at the current clock time; edited ones start at the stored hour and
        // minute.
        if (isAdd) {
            // 如果是列表里新建，则我们默认用当前的时间和分；否则就用timer里的时间和分
            Calendar calendar = Calendar.getInstance();
            hour = (short) calendar.get(Calendar.HOUR_OF_DAY);
            minute = (short) calendar.get(Calendar.MINUTE);
        } else {
            minute = timer.getMinute();
        }
        amOrpm = getAmOrpm(hour);
        twHour = get12Hour(hour);

        updateWhenData();

        List<String> mTimesAP = new ArrayList<String>();
        List<String> mTimesHour = new ArrayList<String>();
        List<String> mTimesScend = new ArrayList<String>();

        mTimesAP.add("AM");
        mTimesAP.add("PM");

        for (int i = 1; i < 13; i++) {
            mTimesHour.add(i + "");
        }

        for (int i = 0; i < 60; i++) {
            mTimesScend.add(i + "");
        }

        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The AM/PM wheel index equals `amOrpm`, since its items are "AM" then "PM".
        loopView1.setInitPosition(amOrpm);
        loopView1.setItems(mTimesAP);
        loopView1.setTextSize(textSize);
        loopView1.setViewPadding(
                (int) getResources().getDimension(
                        R.dimen.etd_loop_margin_left_right),
                0,
                (int) getResources().getDimension(R.dimen.etd_margin_leftHour),
                0);
        loopView1.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                amOrpm = (byte) index;
                updateWhenData();
            }
        });

        // The hour wheel holds "1" to "12", so its index is `twHour - 1`, and a selected index i
        // gives `twHour = i + 1`.
        loopView2.setInitPosition(twHour - 1);
        loopView2.setItems(mTimesHour);
        loopView2.setTextSize(textSize);
        loopView2.setViewPadding(
                0,
                0,
                (int) getResources().getDimension(R.dimen.etd_margin_leftSceond),
                0);
        loopView2.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                twHour = (byte) (index + 1);
                updateWhenData();
            }
        });

        // The minute wheel holds "0" to "59", so its index is the minute itself.
        loopView3.setInitPosition(minute);
        loopView3.setItems(mTimesScend);
        loopView3.setTextSize(textSize);
        loopView3.setViewPadding(
                0,
                0,
                (int) getResources().getDimension(
                        R.dimen.etd_loop_margin_left_right),
                0);

        loopView3.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                minute = (byte) index;
                updateWhenData();
            }
        });

        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();

        // Half of the screen width that is left after the two margin dimensions, a fixed 110 and
        // the three wheel widths; it pads the outer sides of the first and last wheel to centre
        // the group.
        int sizeWidth = (width
                - (int) getResources().getDimension(R.dimen.etd_margin_leftHour)
                - (int) getResources().getDimension(R.dimen.etd_margin_leftSceond)
                - 110 - loopView1.getWidth() - loopView2.getWidth() - loopView3
                .getWidth()) / 2;

        loopView1.setViewPadding(
                sizeWidth,
                0,
                (int) getResources().getDimension(R.dimen.etd_margin_leftHour),
                0);

        loopView1.setNotLoop();
        loopView2.setNotLoop();
        loopView3.setNotLoop();
        loopView3.setViewPadding(0, 0, sizeWidth, 0);

        loopView1.refreshView();
        loopView2.refreshView();
        loopView3.refreshView();
    }

    /**
     * Formats the 12-hour time with zero-padded fields. For example, AM, 9 and 5 give "AM 09:05".
     */
    private String getTimeText(byte apm, short hour, short minute) {
        String str = apm == 0x00 ? "AM" : "PM";
        str += " ";
        str += hour < 10 ? "0" : "";
        str += hour;
        str += ":";
        str += minute < 10 ? "0" : "";
        str += minute;
        return str;
    }

    /**
     * Hour 12 counts as 0, then 12 is added for PM. For example, PM 3 gives 15, AM 12 gives 0 and PM 12
     * gives 12.
     */
    private short getHour(byte apm, byte hour) {
        return (short) (hour % 12 + (apm != 0 ? 12 : 0));
    }

    /**
     * Called after each wheel change: it refreshes the label and writes the 24-hour hour into the
     * timer only when it differs from the cached `hour`.
     */
    private void updateWhenData() {
        tvWhen.setText(getTimeText(amOrpm, (short) twHour, minute));

        short curHour = getHour(amOrpm, twHour);
        if (curHour != hour) {
            hour = curHour;
            timer.setHour(hour);
        }
    }

    /**
     * Save path: each failed check shows a message and returns before anything is sent; on success
     * the timer is sent once and the loading dialog waits for an SDK callback.
     */
    private void doComplete() {
        if (TextUtils.isEmpty(timerName)) {
            ToastTools.short_Toast(this, getString(R.string.name_empty));
            return;
        }

        boolean hasName = false;
        // The timer being edited is removed from the list first, by `equals`, so keeping its own
        // name does not count as a clash.
        List<Timer> timerList = id2SDK.getTimerList();
        timerList.remove(timer);
        for (Timer temp : timerList) {
            if (timerName.equals(temp.getName())) {
                hasName = true;
                break;
            }
        }
        if (hasName) {
            DialogHelper dialogHelper = new DialogHelper(
                    this,
                    DialogHelper.DialogType.ATTENTION_SIGLE,
                    getResources().getString(R.string.title_attention),
                    getResources().getString(R.string.error_timer_same_name));
            dialogHelper.showNoResuleDialog();
            return;
        }

        timer.setName(timerName);
        if (picShort != -1) {
            timer.setPicNo(picShort);
        } else {
            timer.setPicNo((short) 3);
        }

        // A scene timer needs its scene to still exist on `devHostId`, and a device timer needs at
        // least one command; any other type shows a message and is not saved.
        switch (timer.getTimerCmdType()) {
        case SingleScene:
            Scene scene = id2SDK.getScene(devHostId, timer.getSceneId());
            if (scene == null) {
                DialogHelper dialogHelper = new DialogHelper(
                        this,
                        DialogHelper.DialogType.ATTENTION_SIGLE,
                        getResources().getString(R.string.title_attention),
                        getResources().getString(
                                R.string.content_add_least_scene));
                dialogHelper.showNoResuleDialog();
                return;
            }
            break;
        case SingleDevice:
            if (timer.getSceneCmdList().size() == 0) {
                if (timerFromDevicePage) {
                    DialogHelper dialogHelper = new DialogHelper(
                            this,
                            DialogHelper.DialogType.ATTENTION_SIGLE,
                            getResources().getString(R.string.title_attention),
                            getResources().getString(
                                    R.string.content_reset_position));
                    dialogHelper.showNoResuleDialog();
                    return;
                } else {
                    DialogHelper dialogHelper = new DialogHelper(
                            this,
                            DialogHelper.DialogType.ATTENTION_SIGLE,
                            getResources().getString(R.string.title_attention),
                            getResources().getString(
                                    R.string.content_add_least_device));
                    dialogHelper.showNoResuleDialog();
                    return;
                }
            }
            break;
        default:
            Toast.makeText(this, getString(R.string.back), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // Loop mark, hour and minute are taken from the selections only now, after every check has
        // passed.
        timer.setTimerLoopMark(getWeekLoopMark());
        hour = getHour(amOrpm, twHour);
        timer.setHour(hour);
        timer.setMinute(minute);
        // New timers are switched on and marked Create, and edited ones Edit; without multi-host
        // support a new timer is saved on the host of its chosen scene or device.
        if (isAdd) {
            if (!MULTI_HOST_SUPPORT) {
                hostId = devHostId;
            }
            timer.setOn(true);
            timer.setEntityMode(HostDataEntity.EntityMode.Create);
        } else {
            timer.setEntityMode(HostDataEntity.EntityMode.Edit);
        }

        isEditing = true;
        id2SDK.breedDataEntity(hostId, timer);

        showLoadingDialog();
    }

    /**
     * Shows a name input dialog pre-filled with the current label; a null result leaves the name
     * unchanged.
     */
    private void setName() {
        DialogHelper dialogHelper = new DialogHelper(
                this,
                DialogHelper.DialogType.ENTER_INFO,
                getResources().getString(R.string.title_timer_name),
                getResources().getString(R.string.content_enter_timer_name),
                getResources().getString(R.string.hint_enter_timer_name));
        dialogHelper.setEditText(tvTimerName.getText().toString());
        String tempName = dialogHelper.showSetInfoDialog();
        if (tempName != null) {
            timerName = tempName;
            tvTimerName.setText(timerName);
        }
    }

    /**
     * Request code 0x01 is shared with the scene and device pickers; `onActivityResult` tells the
     * icon reply apart by result code 0x02.
     */
    private void setIco() {
        Intent intent = new Intent(this, SelectPicACtivity.class);
        intent.putExtra("DEVICE", getResources().getString(R.string.timerPic));
        startActivityForResult(intent, 0x01);
    }

    /**
     * A nonzero `deviceId` opens that device's control screen; otherwise a set `scenId` opens the
     * scene editor for it.
     */
    private void setSceneDevice() {
        if (deviceId != 0L) {
            DeviceHelp deviceHelp = new DeviceHelp(this, hostId, deviceId);
            deviceHelp.startControlActivity();
        } else if (scenId != -1L) {
            Intent intent = new Intent(this, EditSceneDetailActivity.class);
            intent.putExtra("HOSTID", hostId);
            intent.putExtra("SCENE_ID", scenId);
            startActivity(intent);
        }
    }

    /**
     * Toggles the time picker panel; the wheels are redrawn each time it becomes visible.
     */
    private void setTime() {
        if (layWhenSet.getVisibility() == View.GONE) {
            layWhenSet.setVisibility(View.VISIBLE);
            loopView1.refreshView();
            loopView2.refreshView();
            loopView3.refreshView();
        } else {
            layWhenSet.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // After confirmation the timer is sent in Del mode under its own host; `timerDeleted` then
        // finishes the screen.
        case R.id.bt_delete: {
            DialogHelper dialogHelper = new DialogHelper(
                    this,
                    DialogHelper.DialogType.ATTENTION_YES_OR_NO,
                    getResources().getString(R.string.title_delete_timer),
                    getResources().getString(
                            R.string.content_delete_timer, timer.getName()));
            if (dialogHelper.showYesOrNoDialog()) {
                timer.setEntityMode(HostDataEntity.EntityMode.Del);
                id2SDK.breedDataEntity(timer.getHostId(), timer);
            }
        }
            break;
        case R.id.bt_titlebar_left: {
            finish();
        }
            break;
        case R.id.bt_titlebar_right: {
            doComplete();
        }
            break;
        case R.id.rLayout_timer_name: {
            setName();
        }
            break;
        case R.id.rLayout_timer_color: {
            setIco();
        }
            break;
        // Scene timers opened from a scene page keep their scene, so the row does nothing for
        // them. Device timers go to the position sheet when opened from a device page, or when an
        // edited timer still has a resolvable device; otherwise they open the device picker.
        case R.id.rLayout_scene_device_setting: {
            if (timerType == Timer.TimerCmdType.SingleScene.value()) {
                if (!timerFromScenePage) {
                    Intent intent = new Intent(this, AddSceneActivity.class);
                    long sceneId = timer.getSceneId();
                    if (isAdd && !isDevSelected) {
                        sceneId = -1L;
                    }
                    intent.putExtra("SCENE_ID", sceneId);
                    intent.putExtra("TIMER", true);
                    startActivityForResult(intent, 0x01);
                }
            } else {
                if (timerFromDevicePage || !isAdd && isHaveDevice(timer)) {
                    showCmdDialog();
                } else {
                    Intent intent = new Intent(this, AddDeviceActivity.class);
                    intent.putExtra("TIMER", timer);
                    startActivityForResult(intent, 0x01);
                }
            }
        }
            break;
        case R.id.rLayout_time_setting: {
            setTime();
        }
            break;
        default:
            break;
        }
    }

    private List<SheetItem> items = new ArrayList<SheetItem>();

    /**
     * `initItems` rebuilds the three entries on each call, because the custom-percent entry is
     * removed from the shared list when the device has no such value.
     */
    private void showCmdDialog() {

        initItems();

        IosDialog dialog = new IosDialog(EditTimerDetailActivity.this);
        dialog.setTitle(getString(R.string.please_set_position));
        if ("com.solmeno.id2ui.ssade".equals(getPackageName())) {
            dialog.setItemColor(IosDialog.SheetItemColor.Black);
            dialog.setTxt_cancelColor(IosDialog.SheetItemColor.Black);
            dialog.setTitleColor(IosDialog.SheetItemColor.Black);
        } else if ("com.solmeno.id2ui.blind".equals(getPackageName())) {
            dialog.setItemColor(IosDialog.SheetItemColor.Orange);
            dialog.setTxt_cancelColor(IosDialog.SheetItemColor.Orange);
            dialog.setTitleColor(IosDialog.SheetItemColor.Orange);
        }

        if (!ID2Utils.MotoDeviceIsHaveXCValue(device)) {
            items.remove(2);
        }

        dialog.setSheetItems(items, listner);

        dialog.show();
    }

    /**
     * Choices 1, 2 and 3 map to up, down and a custom percent; any other choice leaves UNKNOW.
     */
    private OnSheetMyItemClickListner listner = new OnSheetMyItemClickListner() {
        @Override
        public void onClickItem(int which) {
            Cmd cmd = Constants.MotoCmd.UNKNOW;
            switch (which) {
            case 1:
                cmd = Constants.MotoCmd.UP;
                break;
            case 2:
                cmd = Constants.MotoCmd.DOWN;
                break;
            case 3:
                CustomDialog dialog = new CustomDialog(
                        EditTimerDetailActivity.this);
                String val = dialog.showDialog();
                // A cancelled percent dialog returns without changes; an entered value is clamped
                // to 0 to 100, so 150 becomes 100 and -5 becomes 0.
                if (val != null) {
                    int percent = Integer.valueOf(val);
                    if (percent > 100) {
                        percent = 100;
                    } else if (percent < 0) {
                        percent = 0;
                    }

                    cmd = Constants.MotoCmd.PERCENT_RUNING_LIGHT_DIMMER;
                    cmd = cmd.setData(DataUtils
                            .getPercentRunningLightDimmerData(true, false,
                                    (short) percent, (short) 0));
                } else {
                    return;
                }
                break;
            default:
                break;
            }
            // The chosen command replaces all of the timer's commands and clears its scene id, so
            // the timer is a pure device timer; the labels are refreshed.
            if (sceneCmd != null) {
                sceneCmd.setCmd(cmd);
                timer.setSceneId(0L);
                timer.setSceneCmds(null);
                timer.putSceneCmd(sceneCmd);
                setDeviceItem(device, sceneCmd);
            }
        }
    };

    private void initItems() {
        items.clear();

        SheetItem item1 = new SheetItem(getString(R.string.open), 1);
        SheetItem item2 = new SheetItem(getString(R.string.close), 2);
        SheetItem item3 = new SheetItem(getString(R.string.custom_percent), 3);

        items.add(item1);
        items.add(item2);
        items.add(item3);
    }

    /**
     * Rebuilds an int with bytes[0] as the least significant byte and bytes[3] as the most. For
     * example, {0x80, 0, 0, 0x01} gives 0x01000080.
     */
    private int byte2int(byte[] bytes) {
        int t = bytes[3] & 0xff;
        t = t << 8 | bytes[2] & 0xff;
        t = t << 8 | bytes[1] & 0xff;
        t = t << 8 | bytes[0] & 0xff;
        return t;
    }

    /**
     * 设置周期掩码
     */
    private void setRepeat(boolean isMonthly, int mask) {
        // Monthly: the mask's bytes are stored in reverse order, and bit 7 of the lowest result
        // byte is set as the monthly flag. For example, monthMask 1 gives 0x01000080. Weekly: the
        // result is just the mask's low seven bits, so weekMask 3 gives 3.
        byte[] repeat = { 0x00, 0x00, 0x00, 0x00 }; // 周模式转重复掩码规则
        if (isMonthly) {
            repeat[3] = (byte) ((mask >> 0) & 0xFF);
            repeat[2] = (byte) ((mask >> 8) & 0xFF);
            repeat[1] = (byte) ((mask >> 16) & 0xFF);
            repeat[0] = (byte) ((mask >> 24) & 0xFF);
            repeat[0] |= 0x80;
        } else {
            repeat[3] = 0;
            repeat[2] = 0;
            repeat[1] = 0;
            repeat[0] = (byte) (mask & 0xFF);
            repeat[0] &= 0x7F;
        }
        timerLoopMark = byte2int(repeat);
    }

    /**
     * Bit i is set when entry i is true. For example, [true, false, true] gives 5; 31 month days
     * fit in bits 0 to 30.
     */
    private int bool2int(List<Boolean> booleans) {
        int mask = 0;
        for (int i = 0; i < booleans.size(); i++) {
            if (booleans.get(i)) {
                mask |= (1 << i);
            }
        }
        return mask;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Only the weekday/month grid is handled; other lists that share this listener are
        // ignored.
        switch (parent.getId()) {
        case R.id.gridview_week: {
            setGridview(position, isWeek);
        }
            break;
        }
    }

    /**
     * Toggles one day cell and recomputes `weekMask` or `monthMask` and `timerLoopMark`; positions
     * past the end of the list are ignored.
     */
    private void setGridview(int position, boolean isWeek) {
        List<Boolean> booleans;
        if (isWeek) {
            if (position < weekDatas.size()) {
                // The adapters hold the same list objects as `weekSelects` and `monthSelects`, so
                // a toggle here is seen by `getWeekLoopMark` at save time.
                booleans = weekAdapter.getSelects();
            } else {
                return;
            }
        } else {
            if (position < monthDatas.size()) {
                if (null == monthAdapter) {
                    monthAdapter = new DayAdapter(this, monthDatas, monthSelects);
                }
                if (null == weekAdapter) {
                    weekAdapter = new DayAdapter(this, weekDatas, weekSelects);
                }
                booleans = monthAdapter.getSelects();
            } else {
                return;
            }
        }

        Boolean b = booleans.get(position);
        booleans.set(position, !b);
        // In single-select mode, every cell except the tapped one is cleared.
        if (isSingleSelect) {
            for (int i = 0; i < booleans.size(); i++) {
                if (i != position) {
                    booleans.set(i, false);
                }
            }
        }
        if (isWeek) {
            weekMask = bool2int(booleans);
            setRepeat(false, weekMask);
            weekAdapter.notifyDataSetChanged();
        } else {
            monthMask = bool2int(booleans);
            setRepeat(true, monthMask);
            monthAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every child started here uses request code 0x01; result 0x02 carries an icon, and 0x09
        // carries a chosen scene or a device with its command.
        if (requestCode == 0x01) {
            if (resultCode == 0x02) {
                // A missing extra gives -1, which `doComplete` later stores as icon 3.
                picShort = data.getShortExtra("DEVICE_COLOR", (short) -1);
                ivTimerColor.setImageResource(BitmapUtils.getTimerRes(this,
                        picShort, false));
            } else if (resultCode == 0x09) {
                if (timerType == Timer.TimerCmdType.SingleScene.value()) {
                    Scene scene = (Scene) data.getSerializableExtra("SCENE");
                    if (scene != null) {
                        devHostId = scene.getHostId();
                        isDevSelected = true;
                        timer.setSceneId(scene.getSceneId());
                        setSceneItem(scene);
                    }
                } else {
                    // For device timers, the returned command replaces all of the timer's commands
                    // and clears its scene id; without a command only `devHostId` changes.
                    Device dev = (Device) data.getSerializableExtra("DEVICE");
                    devHostId = dev.getHostId();
                    Scene.SceneCmd sceneCmd = (Scene.SceneCmd) data
                            .getSerializableExtra("DEVICE_CMD");
                    if (sceneCmd != null) {
                        isDevSelected = true;
                        timer.setSceneId(0L);
                        timer.setSceneCmds(null);
                        timer.putSceneCmd(sceneCmd);
                        setDeviceItem(dev, sceneCmd);
                    }
                }
            }
        }
    }

    private void setSceneItem(Scene scene) {
        tvSceneDeviceName.setText(scene.getName());
    }

    /**
     * Looks up the timer's scene on `hostId`; when the lookup throws or finds nothing, an empty
     * `Scene` is shown instead.
     */
    private void setSceneItem() {
        Scene scene = null;
        try {
            scene = id2SDK.getScene(hostId, timer.getSceneId());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (scene == null) {
            scene = new Scene();
        }
        setSceneItem(scene);
    }

    /**
     * Writes the device name into the header label and, when the command maps to a `MotoCmd`, the
     * device status text into the name label.
     */
    private void setDeviceItem(Device dev, Scene.SceneCmd sceneCmd) {
        tvSceneDevice.setText("" + dev.getName());
        if (sceneCmd != null) {
            Cmd cmd = Constants.MotoCmd.valueOf(sceneCmd.getCmd());
            if (cmd != null && cmd instanceof Constants.MotoCmd) {
                Constants.MotoCmd motoCmd = (Constants.MotoCmd) cmd;
                tvSceneDeviceName.setText(""
                        + ID2Utils.getMotoDeviceStatus(this, motoCmd,
                                sceneCmd.getData()));
            }
        }
    }

    /**
     * Resolves the command's device on `hostId` into the `device` field, falling back to an empty
     * `Device`, so the sheet and labels always have an object to use.
     */
    private void setDeviceItem(Scene.SceneCmd sceneCmd) {
        try {
            device = id2SDK.getDevice(hostId, sceneCmd.getDeviceId());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (device == null) {
            device = new Device();
        }
        setDeviceItem(device, sceneCmd);
    }

    /**
     * Only the first stored command is shown and kept in `sceneCmd`, so later position changes
     * replace all commands with it.
     */
    private void setDeviceItem() {
        Object[] sceneCmds = timer.getSceneCmdList().toArray();
        if (sceneCmds != null && sceneCmds.length > 0) {
            sceneCmd = (Scene.SceneCmd) sceneCmds[0];
            setDeviceItem(sceneCmd);
        }
    }

    /**
     * True as soon as any command's device can still be found on its host; false for a null timer
     * or one with no commands.
     */
    public boolean isHaveDevice(Timer timer) {
        boolean isHave = false;
        if (timer != null) {
            List<Scene.SceneCmd> mCmds = timer.getSceneCmdList();
            if (mCmds != null && mCmds.size() > 0) {
                for (Scene.SceneCmd cmd : mCmds) {
                    Device dev = id2SDK.getDevice(cmd.getHostId(),
                            cmd.getDeviceId());
                    if (dev != null) {
                        isHave = true;
                        break;
                    }
                }
            }
        }
        return isHave;
    }

    /**
     * 根据周选择情况计算掩码
     */
    private int getWeekLoopMark() {
        // Cell 0 sets bit 6 and cell i sets bit i - 1 in timerLoop[0], which is the reverse of the
        // mapping in `init`. For example, cells 0 and 1 give 64 + 1 = 65 (0x41); the four bytes
        // are then combined by `DataUtils.bytesToUInt32`.
        byte[] timerLoop = new byte[4];
        for (int i = 0; i < weekSelects.size(); i++) {
            if (weekSelects.get(i)) {
                if (i == 0) {
                    timerLoop[0] += Math.pow(2, 6);
                } else {
                    timerLoop[0] += Math.pow(2, i - 1);
                }
            }
        }
        timerLoopMark = (int) DataUtils.bytesToUInt32(timerLoop);
        return timerLoopMark;
    }

    @Override
    public void timerDeleted(long hostId, Timer timer) {
        super.timerDeleted(hostId, timer);
        // Matched by `equals`; it finishes even when no save is pending, because deletion does not
        // set `isEditing`.
        if (this.timer.equals(timer)) {
            closeLoadingDialog();
            finish();
        }
    }

    @Override
    public void timerCreated(long hostId, Timer timer) {
        super.timerCreated(hostId, timer);
        // A new timer is matched by name, since that is what this screen set on it; the screen
        // finishes only after its own save.
        if (this.timer == null && timerName == null) {
            return;
        }
        if (timerName.equals(timer.getName())) {
            if (isEditing) {
                closeLoadingDialog();
                finish();
            }
        }
    }

    @Override
    public void timerUpdated(long hostId, Timer timer) {
        super.timerUpdated(hostId, timer);
        // After this screen's own save the update finishes the screen; otherwise the pickers are
        // reset through `initTimer`.
        if (this.timer != null && this.timer.equals(timer)) {
            if (isEditing) {
                closeLoadingDialog();
                finish();
            } else {
                initTimer();
            }
        }
    }

    @Override
    public void sceneDeleted(long hostId, Scene scene) {
        super.sceneDeleted(hostId, scene);
    }

    @Override
    public void sceneUpdated(long hostId, Scene scene) {
        super.sceneUpdated(hostId, scene);
    }

    @Override
    public void deviceDeleted(long hostId, Device device) {
        super.deviceDeleted(hostId, device);
    }

    @Override
    public void deviceUpdated(long hostId, Device device) {
        super.deviceUpdated(hostId, device);
    }

    @Override
    public void didOperatorFailed(Constants.Error error) {
        // Errors only matter while a save is pending; `isEditing` is then cleared, so a later
        // callback does not finish the screen.
        super.didOperatorFailed(error);
        if (!isEditing) {
            return;
        }
        String errorMsg = null;
        switch (error) {
        case TIMER_NUMBER_OVERFLOW: {
            errorMsg = getString(R.string.content_max_timer);
        }
            break;
        case SCENE_ID_EXIST:
        case SCENE_NAME_EXIST: {
            errorMsg = getString(R.string.content_name_exsit, timerName);
        }
            break;
        default: {
            errorMsg = getString(R.string.error_abnormal_operationl);
        }
            break;
        }
        isEditing = false;
        closeLoadingDialog();
        if (errorMsg != null) {
            // Prepares a Looper when the callback arrives on a thread without one, so the dialog
            // can be built there.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            DialogHelper helper = new DialogHelper(this,
                    DialogHelper.DialogType.ATTENTION_SIGLE,
                    getString(R.string.title_attention), errorMsg);
            helper.showNoResuleDialog();
        }
    }

    /**
     * 日期选择的adapter内部类
     */
    private class DayAdapter extends AppBaseAdapter<String> {

        /**
         * The same list object as the matching selection field, changed in place by `setGridview`.
         */
        private List<Boolean> mSelect;

        protected DayAdapter(Context context, List<String> list,
                List<Boolean> mSelect) {
            super(context, list);
            this.mSelect = mSelect;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            // Caches the day `TextView` as the row's tag, so recycled views skip `findViewById`.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_day, parent,
                        false);
                TextView tvDay = (TextView) convertView
                        .findViewById(R.id.tv_day);
                convertView.setTag(tvDay);
            }

            final TextView tvDay = (TextView) convertView.getTag();
            tvDay.setText(mList.get(position));
            // Selected days get the filled background and white text; the others get a transparent
            // background and blue text.
            if (mSelect.get(position)) {
                tvDay.setBackgroundResource(R.drawable.ic_day_bg);
                tvDay.setTextColor(getResources().getColor(R.color.white));
            } else {
                tvDay.setBackgroundResource(android.R.color.transparent);
                tvDay.setTextColor(getResources().getColor(R.color.blue));
            }
            // The listener is set again on each bind, so a recycled view toggles its current
            // position, in whichever mode `isWeek` holds at the time of the tap.
            tvDay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setGridview(position, isWeek);
                }
            });
            return convertView;
        }

        public List<Boolean> getSelects() {
            return mSelect;
        }
    }
}
