package jp.belnonex.finplex.core;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.model.FaceTrustResult;
import jp.belnonex.finplex.model.StartConfig;
import jp.belnonex.finplex.portal.FaceTrustManager;
import standin.server.StandInServer;

/** One identity check started from a plain host activity, as a host app starts it; the test plays the user. */
public final class SdkSession {

    volatile FaceTrustResult result;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<Dialog> seen = Collections.newSetFromMap(new IdentityHashMap<>());

    static StartConfig goodConfig() {
        StartConfig config = new StartConfig();
        config.API_SECRET = "example-api-secret"; // api_secret in stubs/server/settings.properties
        config.THREHOLDS_LEVEL = StartConfig.THREHOLDS_LEVEL_ENUM.TWO;
        config.UUID = "test-user-0001";
        config.IMAGE_TYPE = StartConfig.IMAGE_TYPE_ENUM.JPEG64;
        config.DOC_AVAILABLE = StartConfig.DRIVERS_LICENCE | StartConfig.RESIDENCE_CARD;
        return config;
    }

    /** startFaceTrust from the host; returns the first SDK screen (G0010). */
    Activity start(StartConfig config) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FaceTrustManager.getInstance().startFaceTrust(host, config, r -> result = r);
        return next();
    }

    /** Waits for the next activity the SDK starts and shows it (the one below is stopped). */
    Activity next() {
        Intent intent = nextIntent();
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen(intent), intent).setup();
        stack.add(controller);
        return controller.get();
    }

    /** After screens finished: destroys them and brings back the screen below, as Android does. */
    void settle() {
        idle();
        boolean removed = false;
        while (!stack.isEmpty() && stack.get(stack.size() - 1).get().isFinishing()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
            removed = true;
        }
        if (removed && !stack.isEmpty()) {
            stack.get(stack.size() - 1).restart().start().resume();
        }
        idle();
    }

    /** Waits for the next activity the SDK starts, without showing it. */
    static Intent nextIntent() {
        return await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), "a new screen");
    }

    /** A started session at G0020, after the stand-in server accepted the start. */
    Activity atDocumentChoice() {
        start(goodConfig());
        return next();
    }

    /** Shows a screen started directly (outside the session's stack), as in a running session. */
    static Activity launch(Intent intent) {
        // else BaseActivity takes the process for one Android recreated: it blocks, then System.exit
        MainApplication.getInstance().setIsRecreatedByAndroid(false);
        return Robolectric.buildActivity(screen(intent), intent).setup().get();
    }

    private static Class<? extends Activity> screen(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for a new alert dialog. */
    AlertDialog alert() {
        return (AlertDialog) await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && seen.add(d)) {
                    return d;
                }
            }
            return null;
        }, "an alert");
    }

    static String message(AlertDialog alert) {
        return String.valueOf(shadowOf(alert).getMessage());
    }

    static void press(AlertDialog alert, int which) {
        alert.getButton(which == 0 ? DialogInterface.BUTTON_POSITIVE : which).performClick();
        idle();
    }

    FaceTrustResult result() {
        return await(() -> result, "the FaceTrustResult");
    }

    static void tap(Activity activity, int... ids) {
        for (int id : ids) {
            View view = activity.findViewById(id);
            assertNotNull("view " + activity.getResources().getResourceEntryName(id), view);
            view.performClick();
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper (Volley and the SDK's threads post to it) until the value appears. */
    public static <T> T await(Supplier<T> value, String what) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // the looper's clock follows the real one, so delayed messages come due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            T v = value.get();
            if (v != null) {
                return v;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no " + what + " within 15 s");
    }
}
