package com.solmeno.id;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.solmeno.id2ui.am.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Answers the next dialog the app shows, as a user would, also when it is one of DialogHelper's blocking
 * dialogs. Those run a nested Looper.loop() that a button ends by throwing from a message, as Android lets
 * it; Robolectric's main looper instead parks the main thread as crashed. Once it has parked, it is set
 * back to its state before the press and woken, so the nested loop returns to DialogHelper as on a device.
 */
public final class Dialogs {

    /** Presses the button `buttonId` of the next dialog that shows with such a button. */
    public static void answer(int buttonId) {
        answer(d -> d.findViewById(buttonId) != null, d -> d.findViewById(buttonId).performClick());
    }

    /** Types `text` into the next name dialog (DialogHelper's ENTER_INFO) and presses its OK. */
    public static void enter(String text) {
        answer(d -> d.findViewById(R.id.et_name) != null, d -> {
            ((EditText) d.findViewById(R.id.et_name)).setText(text);
            d.findViewById(R.id.bt_OK_return).performClick();
        });
    }

    /** What a dialog said (its title and text; null where it has none), kept as the user pressed a button on it. */
    public static final class Said {
        public volatile String title;
        public volatile String content;
    }

    /** Presses `buttonId` on the next dialog that has it, as answer(buttonId) does, and keeps what the dialog said. */
    public static Said pressing(int buttonId) {
        Said said = new Said();
        answer(d -> d.findViewById(buttonId) != null, d -> {
            said.title = text(d, R.id.tv_title);
            said.content = text(d, R.id.tv_content);
            d.findViewById(buttonId).performClick();
        });
        return said;
    }

    private static String text(Dialog d, int id) {
        TextView v = (TextView) d.findViewById(id);
        return v == null ? null : v.getText().toString();
    }

    /** Runs `press` on the main thread on the next dialog that shows and passes `which`. */
    public static void answer(Predicate<Dialog> which, Consumer<Dialog> press) {
        Dialog before = ShadowDialog.getLatestDialog();
        Handler main = new Handler(Looper.getMainLooper());
        Thread user = new Thread(() -> {
            try {
                Object service = field(shadowOf(Looper.getMainLooper()), "looperControlService");
                Object state = field(service, "state");
                long end = System.currentTimeMillis() + 30000;
                Dialog shown;
                while ((shown = ShadowDialog.getLatestDialog()) == before || shown == null || !shown.isShowing()
                        || !which.test(shown)) {
                    if (System.currentTimeMillis() > end) return;
                    Thread.sleep(5);
                }
                final Dialog dialog = shown;
                main.post(() -> {
                    // The end of a blocking dialog throws on purpose; the main thread itself says so.
                    ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
                    press.accept(dialog);
                });
                long giveUp = end;
                while (!"CRASHED".equals(String.valueOf(field(service, "state")))) {
                    if (!dialog.isShowing()) giveUp = Math.min(giveUp, System.currentTimeMillis() + 1000);
                    if (System.currentTimeMillis() > giveUp) {
                        main.post(() -> ShadowPausedLooper.setIgnoreUncaughtExceptions(false));
                        return; // a dialog that does not block, or a press that did not end it
                    }
                    Thread.sleep(5);
                }
                wake(service, state);
            } catch (ReflectiveOperationException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        user.setDaemon(true);
        user.start();
    }

    private static void wake(Object service, Object before) throws ReflectiveOperationException {
        Class<?> future = Class.forName(service.getClass().getName() + "$PropagatingRunnableFuture", true,
                service.getClass().getClassLoader());
        Method create = future.getDeclaredMethod("create", Runnable.class, boolean.class);
        create.setAccessible(true);
        Object resume = create.invoke(null, (Runnable) () -> ShadowPausedLooper.setIgnoreUncaughtExceptions(false), false);
        Field state = service.getClass().getDeclaredField("state");
        state.setAccessible(true);
        state.set(service, before);
        @SuppressWarnings("unchecked")
        BlockingQueue<Object> queue = (BlockingQueue<Object>) field(service, "controlQueue");
        queue.add(resume);
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
