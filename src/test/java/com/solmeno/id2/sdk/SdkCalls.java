package com.solmeno.id2.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;

/**
 * The app's side of DOOYAID2Sdk for tests that call the SDK as the app does: it starts the SDK with a
 * callback that records every call, and waits for callbacks while the main looper runs.
 */
public final class SdkCalls {

    public final Application app = RuntimeEnvironment.getApplication();
    public final DOOYAID2Sdk sdk;
    /** Every callback the SDK made, in order: the method name, then its arguments. */
    private final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());

    /** Starts the SDK as Welcome does, once the user has granted the phone permission. */
    public SdkCalls() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        DOOYAID2Sdk.init(app);
        sdk = DOOYAID2Sdk.getSharedInstance();
        sdk.setSdkCallback((DOOYAID2Sdk.DOOYAID2SdkInterface) Proxy.newProxyInstance(
                DOOYAID2Sdk.DOOYAID2SdkInterface.class.getClassLoader(),
                new Class<?>[] {DOOYAID2Sdk.DOOYAID2SdkInterface.class},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "callback";
                    }
                    Object[] call = new Object[1 + (args == null ? 0 : args.length)];
                    call[0] = method.getName();
                    if (args != null) System.arraycopy(args, 0, call, 1, args.length);
                    calls.add(call);
                    return null;
                }));
    }

    /** Waits until the callback `name` has come `count` times; gives the arguments of that one. */
    public Object[] await(String name, int count) {
        int[] seen = {0};
        return await(name + " (#" + count + ")", name, a -> ++seen[0] == count, () -> seen[0] = 0);
    }

    /** Waits for a callback `name` whose arguments pass `test`; gives its arguments. */
    public Object[] await(String name, Predicate<Object[]> test) {
        return await(name, name, test, () -> { });
    }

    /** Runs the main looper, its clock keeping pace with real time, for at most 20 s. */
    private Object[] await(String what, String name, Predicate<Object[]> test, Runnable eachRound) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            eachRound.run();
            synchronized (calls) {
                for (Object[] call : calls) {
                    Object[] args = new Object[call.length - 1];
                    System.arraycopy(call, 1, args, 0, args.length);
                    if (call[0].equals(name) && test.test(args)) return args;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        StringBuilder seen = new StringBuilder();
        synchronized (calls) {
            for (Object[] call : calls) seen.append(' ').append(call[0]);
        }
        fail("no " + what + " among:" + seen);
        return null;
    }
}
