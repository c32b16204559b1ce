package games.spearmint.connectanimal;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README), left out of the test run: Android (Robolectric) launches PlatformActivity,
 * then this plays the engine's part. It calls the JNIHelper methods that -Dcalls names, by name
 * as JNI does ("name arg arg; name arg"; the last argument takes the rest of its call), prints
 * each return value, and lets the main looper and the clock run on 35 s after each call. The
 * stand-ins' logs are printed as they happen, the engine stand-in's calls after each call.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<PlatformActivity> controller = Robolectric.buildActivity(PlatformActivity.class).setup();
        String engineCalls = System.getProperty("engine.calls", "");
        for (String call : System.getProperty("calls", "").split(";")) {
            if (call.isBlank()) {
                continue;
            }
            String name = call.trim().split("\\s+")[0];
            Method method = null;
            for (Method m : JNIHelper.class.getMethods()) {
                if (m.getName().equals(name)) {
                    method = m;
                }
            }
            if (method == null) {
                throw new IllegalArgumentException("JNIHelper has no method " + name);
            }
            Class<?>[] types = method.getParameterTypes();
            String[] words = call.trim().split("\\s+", types.length + 1);
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String word = words[i + 1];
                args[i] = types[i] == int.class ? Integer.valueOf(word)
                        : types[i] == boolean.class ? Boolean.valueOf(word) : word;
            }
            System.out.println("> " + call.trim());
            Object result = method.invoke(null, args);
            if (method.getReturnType() != void.class) {
                System.out.println("< " + name + " returned " + result);
            }
            ShadowLooper.idleMainLooper(35, TimeUnit.SECONDS);
            String calls = System.getProperty("engine.calls", "");
            for (String line : calls.substring(engineCalls.length()).split("\n")) {
                if (!line.isEmpty()) {
                    System.out.println("< engine " + line);
                }
            }
            engineCalls = calls;
        }
        controller.pause().stop().destroy();
    }
}
