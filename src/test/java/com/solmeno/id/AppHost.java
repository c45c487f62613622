package com.solmeno.id;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.solmeno.data.Constants;
import com.solmeno.data.Device;
import com.solmeno.data.HostBox;
import com.solmeno.data.HostDataEntity;
import com.solmeno.data.Location;
import com.solmeno.data.Room;
import com.solmeno.id.hub.AddHubNameActivity;
import com.solmeno.id.location.AddNewLocationActivity;
import com.solmeno.id.loginsign.SignInActivity;
import com.solmeno.id.loginsign.SignUpActivity;
import com.solmeno.id2.sdk.DOOYAID2Sdk;
import com.solmeno.id2ui.am.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.cloud.CloudServer;
import standin.hub.HubServer;

/**
 * Plays Android's part for the app under Robolectric: it starts the stand-in cloud and a stand-in hub,
 * launches activities as the app asks for them, keeps their back stack and lifecycle, hands results back,
 * grants runtime permissions the way a user taps Allow, and plays the device's camera, gallery and cropper.
 * The user's part (typing, tapping) is the test's.
 */
public final class AppHost {

    public static final String PASSWORD = "secret1";
    private static CloudServer cloud;
    private static int hubs;
    private static int users;

    public final Application app = RuntimeEnvironment.getApplication();
    public final HubServer hub;
    public final String mac;
    /** The signed-in user's address, once signIn has run. */
    public String email;
    /** The hub's id in the app, once signInWithHub has run. */
    public long hostId;

    private final List<Screen> stack = new ArrayList<Screen>();
    private ShadowActivity.PermissionsRequest answered;
    /** Intents the app sent to other apps (browser, camera, gallery, cropper), in order. */
    public final List<Intent> outside = new ArrayList<Intent>();
    /** What the camera sees: the picture it takes next. */
    public Bitmap cameraSees = picture(0xFF4A90D9);

    /** An activity on the back stack, with how far its lifecycle has gone. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        final ComponentName component;
        boolean resumed = true;
        boolean started = true;

        Screen(ActivityController<? extends Activity> controller, int requestCode, ComponentName component) {
            this.controller = controller;
            this.requestCode = requestCode;
            this.component = component;
        }

        Activity activity() {
            return controller.get();
        }

        void pause() {
            if (resumed) controller.pause();
            resumed = false;
        }

        void stop() {
            pause();
            if (started) controller.stop();
            started = false;
        }

        void resume() {
            if (!started) controller.restart();
            if (!resumed) controller.resume();
            started = resumed = true;
        }

        void destroy() {
            stop();
            controller.destroy();
        }
    }

    /** The cloud (once per run, on the port the run settings name) and a new hub that Gizwits can reach. */
    public AppHost() {
        try {
            if (cloud == null) cloud = CloudServer.start(10001);
            mac = String.format("accf23b0c%03x", ++hubs);
            hub = HubServer.start(mac, 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("gizwits.devices", mac + "@127.0.0.1:" + hub.getPort());
        Robolectric.buildContentProvider(MediaStoreScanner.class).create(MediaStore.AUTHORITY);
    }

    /**
     * The device's media store, as far as a camera intent needs it: for an app that targets API 23,
     * Android scans a file:// EXTRA_OUTPUT before the camera starts (Intent.maybeConvertFileToContentUri),
     * and Robolectric has no media provider to answer. This one gives the scanned file its own Uri, so the
     * camera writes the photo into the file the app named, as on a device.
     */
    public static class MediaStoreScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            if ("scan_file".equals(method)) out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Starts the manifest's launcher activity, as the launcher does. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    public DOOYAID2Sdk sdk() {
        return DOOYAID2Sdk.getSharedInstance();
    }

    /**
     * Signs an account up through the SDK, as another phone would, and waits until the business cloud has
     * answered; the app's own callback (if any) still gets every call.
     */
    public void signUpElsewhere(String address, String password) {
        DOOYAID2Sdk.DOOYAID2SdkInterface own = sdk().getSdkCallback();
        boolean[] answered = {false};
        sdk().setSdkCallback((DOOYAID2Sdk.DOOYAID2SdkInterface) Proxy.newProxyInstance(
                DOOYAID2Sdk.DOOYAID2SdkInterface.class.getClassLoader(),
                new Class<?>[] {DOOYAID2Sdk.DOOYAID2SdkInterface.class}, (proxy, method, args) -> {
                    if (method.getName().equals("didRegistCloudUser")) answered[0] = true;
                    if (method.getDeclaringClass() == Object.class) return method.invoke(answered, args);
                    return own == null ? null : method.invoke(own, args);
                }));
        sdk().registerUserByEmail(address, password);
        waitFor("the cloud's answer to the sign-up", () -> answered[0]);
        sdk().setSdkCallback(own);
    }

    /** Launches the app, lets the splash pass, then signs up a new user and signs in on the app's screens. */
    public HomeActivity signIn() {
        launch();
        pass(3100);
        await(SignInActivity.class);
        email = "user" + (++users) + "@home.example";
        click(R.id.tv_signUp);
        await(SignUpActivity.class);
        type(R.id.et_email, email);
        type(R.id.et_password, PASSWORD);
        type(R.id.et_confirm_pw, PASSWORD);
        Dialogs.answer(R.id.bt_OK);
        click(R.id.bt_signUp);
        await(SignInActivity.class);
        type(R.id.et_email, email);
        type(R.id.et_password, PASSWORD);
        click(R.id.bt_signIn);
        return await(HomeActivity.class);
    }

    /**
     * Signs in, makes a location in the cloud, opens it as the drawer does and adds this host's hub to it on
     * the naming screen that the pairing screens open; waits until the hub is under control and has answered
     * for its data. Ends on home.
     */
    public HomeActivity signInWithHub() {
        signIn();
        Location home = location("Home");
        Intent extras = new Intent();
        extras.putExtra("DEVICE_LOCATION", home);
        start(AddNewLocationActivity.class, extras);
        extras.putExtra("HUB_MAC", mac);
        start(AddHubNameActivity.class, extras);
        type(R.id.et_name, "Hub");
        click(R.id.bt_finish);
        await(AddNewLocationActivity.class);
        // The device cloud's SDK reports its bound hubs again by itself from time to time; the stand-in
        // only on request or when a hub's info changes. Once the hub is in the location, that report makes
        // the app ask it for its data.
        sdk().requestBoundDevices();
        waitFor("the hub under control", () -> {
            for (HostBox box : sdk().getHostList(home.getLocationId())) {
                if (mac.equals(box.getMacAddr()) && box.getHostStatus() == HostBox.HostStatus.Control
                        && box.getMcuSwVersion() != null) {
                    hostId = box.getHostId();
                    return true;
                }
            }
            return false;
        });
        back();
        return await(HomeActivity.class);
    }

    /**
     * A cloud location made through the SDK as the location screen makes it: added, then the cloud's list
     * read again once the cloud has answered the add.
     */
    public Location location(String name) {
        String uid = sdk().getCurrentUser().getUid();
        sdk().addCloudLocation(uid, name, R.drawable.house_1);
        waitFor("location " + name + " added", () -> locationNamed(name) != null);
        Location added = locationNamed(name);
        sdk().requestCloudLocation(uid);
        waitFor("the cloud's list of locations", () -> locationNamed(name) != added);
        pass(1000); // the SDK hands its answers to the screen 300 ms later
        return locationNamed(name);
    }

    public Location locationNamed(String name) {
        for (Location l : sdk().getLocationList()) {
            if (name.equals(l.getName())) return l;
        }
        return null;
    }

    /** A room made through the SDK as the room screen makes it, once the hub has answered. */
    public Room room(String name) {
        Room room = new Room(name, (short) 1);
        room.setEntityMode(HostDataEntity.EntityMode.Create);
        sdk().breedDataEntity(hostId, room);
        waitFor("room " + name, () -> roomNamed(name) != null);
        return roomNamed(name);
    }

    /** A device paired through the SDK as the pairing screen does, in `roomId` (0 for none), once the hub has answered. */
    public Device device(String name, long roomId) {
        return device(name, roomId, Constants.DeviceType.ELECTRIC_ROLLER);
    }

    /** The same, with a motor of this type in pairing mode at the hub. */
    public Device device(String name, long roomId, Constants.DeviceType type) {
        hub.motorToPair(type.getType());
        Device device = new Device();
        device.setHostId(hostId);
        device.setName(name);
        device.setRoomId(roomId);
        device.setPicNo((short) 0);
        device.setDeviceKind(Device.DeviceKind.TwoWay);
        device.setEntityMode(HostDataEntity.EntityMode.Create);
        sdk().breedDataEntity(hostId, device);
        waitFor("device " + name, () -> deviceNamed(name) != null);
        return deviceNamed(name);
    }

    public Room roomNamed(String name) {
        for (Room r : sdk().getRoomList(hostId)) {
            if (name.equals(r.getName())) return r;
        }
        return null;
    }

    public Device deviceNamed(String name) {
        for (Device d : sdk().getDeviceList(hostId)) {
            if (name.equals(d.getName())) return d;
        }
        return null;
    }

    /** Starts a screen with the intent the screen before it would pass. */
    public <T extends Activity> T start(Class<T> screen, Intent extras) {
        Intent intent = new Intent(app, screen);
        if (extras != null) intent.putExtras(extras);
        return screen.cast(start(intent));
    }

    public Activity start(Intent intent) {
        push(intent, -1);
        showTask();
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    /** Waits until the top screen is `screen`, and gives it. */
    public <T extends Activity> T await(Class<T> screen) {
        waitFor(screen.getSimpleName() + " on top, not " + (top() == null ? null : top().getClass().getSimpleName()),
                () -> screen.isInstance(top()));
        return screen.cast(top());
    }

    public void click(int viewId) {
        View v = top().findViewById(viewId);
        if (v == null) fail("no view " + app.getResources().getResourceEntryName(viewId) + " on " + top());
        v.performClick();
        settle();
    }

    /** Clicks `viewId` and waits for the message that answers it; presses the message's OK and gives what it said. */
    public Dialogs.Said clickForMessage(int viewId) {
        Dialogs.Said said = Dialogs.pressing(R.id.bt_OK);
        click(viewId);
        waitFor("the message", () -> said.title != null || said.content != null);
        return said;
    }

    public void type(int viewId, String text) {
        ((TextView) top().findViewById(viewId)).setText(text);
    }

    /** Runs the main looper, with time going on at about its real pace, until `done`; fails after 20 s. */
    public void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            settle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("waited in vain for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets `millis` of the app's time pass. */
    public void pass(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            settle();
        }
    }

    /**
     * Does what Android does with what the app asked for since the last call: answers permission
     * requests with Allow, starts the activities it started, closes the ones it finished and hands
     * their results back.
     */
    public void settle() {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = grantRequestedPermissions() | startRequested() | closeFinished();
            if (changed) showTask();
        }
    }

    /**
     * The app's task, as ActivityManager reports the caller's own running tasks: its top screen, if any,
     * from the moment it is started, before its onCreate.
     */
    private void showTask() {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
        if (!stack.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = stack.get(stack.size() - 1).component;
            task.baseActivity = stack.get(0).component;
            tasks.add(task);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    private boolean grantRequestedPermissions() {
        Activity top = top();
        if (top == null) return false;
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request == null || request == answered) return false;
        answered = request;
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /** Starts what the app started, in order; Robolectric hands the intents out newest first. */
    private boolean startRequested() {
        List<Intent> started = new ArrayList<Intent>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(0, i);
        List<ShadowActivity.IntentForResult> forResults = new ArrayList<ShadowActivity.IntentForResult>();
        if (top() != null) {
            for (ShadowActivity.IntentForResult r; (r = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
                forResults.add(r);
            }
        }
        boolean any = false;
        for (Intent intent : started) {
            int requestCode = -1;
            for (ShadowActivity.IntentForResult r : forResults) {
                if (r.intent == intent || r.intent.filterEquals(intent)) {
                    requestCode = r.requestCode;
                    forResults.remove(r);
                    break;
                }
            }
            if (intent.getComponent() != null) {
                push(intent, requestCode);
            } else if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                outside.add(intent);
                if (requestCode >= 0) answerFromOtherApp(intent, requestCode);
            }
            any = true;
        }
        return any;
    }

    /** The device's camera, gallery and cropper do their part and hand their result back. */
    private void answerFromOtherApp(Intent intent, int requestCode) {
        Intent data = null;
        int resultCode = Activity.RESULT_OK;
        try {
            Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
                if (output != null) {
                    write(cameraSees, output);
                } else {
                    data = new Intent().putExtra("data", cameraSees);
                }
            } else if (Intent.ACTION_PICK.equals(intent.getAction())) {
                File photo = new File(app.getExternalFilesDir(null), "gallery.jpg");
                write(picture(0xFF7CB342), Uri.fromFile(photo));
                data = new Intent().setData(Uri.fromFile(photo));
            } else if ("com.android.camera.action.CROP".equals(intent.getAction())) {
                Bitmap in;
                try (InputStream stream = app.getContentResolver().openInputStream(intent.getData())) {
                    in = BitmapFactory.decodeStream(stream);
                }
                write(Bitmap.createScaledBitmap(in, intent.getIntExtra("outputX", 100), intent.getIntExtra("outputY", 100),
                        true), output);
            } else {
                resultCode = Activity.RESULT_CANCELED;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Screen requester = stack.get(stack.size() - 1);
        requester.pause();
        result(requester.activity(), requestCode, resultCode, data);
        requester.resume();
    }

    /** A plain picture in one colour. */
    public static Bitmap picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void write(Bitmap bitmap, Uri file) throws IOException {
        new File(file.getPath()).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file.getPath())) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private void push(Intent intent, int requestCode) {
        String name = intent.getComponent().getClassName();
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).activity().getClass().getName().equals(name) && singleTask(intent)) {
                while (stack.size() > i + 1) stack.remove(stack.size() - 1).destroy();
                Screen s = stack.get(i);
                s.pause();
                s.controller.newIntent(intent);
                s.resume();
                return;
            }
        }
        Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) below.pause();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            Screen s = new Screen(Robolectric.buildActivity(cls, intent), requestCode, intent.getComponent());
            stack.add(s);
            showTask();
            s.controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (below != null) below.stop();
    }

    private boolean singleTask(Intent intent) {
        try {
            ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            return info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private boolean closeFinished() {
        boolean closed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            if (!s.activity().isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            s.pause();
            closed = true;
            if (wasTop && !stack.isEmpty()) {
                Screen back = stack.get(stack.size() - 1);
                if (s.requestCode >= 0) {
                    result(back.activity(), s.requestCode, shadowOf(s.activity()).getResultCode(),
                            shadowOf(s.activity()).getResultIntent());
                }
                back.resume();
            }
            s.destroy();
        }
        return closed;
    }

    private static void result(Activity to, int requestCode, int resultCode, Intent data) {
        try {
            Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            m.setAccessible(true);
            m.invoke(to, requestCode, resultCode, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Presses Back on the top screen. */
    public void back() {
        top().onBackPressed();
        settle();
    }

    /** Draws the screen once, as the display does, and gives what it shows. */
    public static Bitmap draw(Activity screen) {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Writes what the top screen shows as a PNG (the run must draw natively). */
    public File screenshot(File dir, String name) throws IOException {
        Bitmap bitmap = draw(top());
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Closes the screens and stops the SDK (it outlives the test's application) and the hub; the cloud stays. */
    public void close() {
        while (!stack.isEmpty()) stack.remove(stack.size() - 1).destroy();
        if (sdk().isStarted()) sdk().stop();
        hub.close();
    }
}
