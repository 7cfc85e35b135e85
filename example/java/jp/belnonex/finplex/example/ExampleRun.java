package jp.belnonex.finplex.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import jp.belnonex.finplex.com.activity.BaseActivity;
import standin.camera.StandInCamera;
import standin.nfc.PinEntry;
import standin.nfc.SimCard;
import standin.nfc.StandInCard;
import standin.server.StandInServer;

/**
 * The start: runs the example host under Robolectric. Prints every screen the SDK shows (screen id, title, visible
 * text), saves a PNG of each (example-run in the build folder, or -Dexample.out) and prints the FaceTrustResult. The start config
 * and the taps per screen come from -Dexample.config (default example/start-config.properties: the camera path;
 * example/start-config-nfc.properties: the NFC path). It taps as a user can (shown, enabled views, none while a dialog
 * covers the screen) and turns the display as a screen asks.
 * Not named *Test: run it with  mvn -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

    private final Properties settings = new Properties();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<Object> handled = Collections.newSetFromMap(new IdentityHashMap<>());
    private File outDir;
    private int shot;
    /** The screen that turned the display, and the qualifiers that turn it back when that screen closes. */
    private Activity turned;
    private String turnBack;

    @Test
    public void run() throws Exception {
        File config = new File(System.getProperty("example.config", "example/start-config.properties"));
        try (Reader in = new InputStreamReader(new FileInputStream(config), StandardCharsets.UTF_8)) {
            settings.load(in);
        }
        // beside the stand-in server's folder in the build folder (pom.xml: standin.work)
        outDir = new File(System.getProperty("example.out",
                new File(System.getProperty("standin.work", "target/standin")).getParent() + "/example-run"));
        outDir.mkdirs();
        for (File old : outDir.listFiles((dir, name) -> name.matches("\\d\\d-.*\\.png"))) {
            old.delete(); // an earlier run's screens
        }
        StandInServer.start();
        StandInServer.reset();
        for (String key : settings.stringPropertyNames()) {
            if (key.startsWith("server.")) {
                StandInServer.set(key.substring(7), settings.getProperty(key).trim());
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        StandInCamera.install(app); // the phone's back and front cameras
        // the user allows the camera and the location
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        String card = settings.getProperty("nfc.card", "").trim();
        if (!card.isEmpty()) {
            // the phone has NFC, switched on, and this card is at hand
            StandInCard.nfc(true, true);
            StandInCard.insert(SimCard.load(Paths.get(card)));
        }
        ExampleHostActivity.lastResult = null;

        Intent start = new Intent(app, ExampleHostActivity.class).putExtra("config", config.getAbsolutePath());
        stack.add(Robolectric.buildActivity(ExampleHostActivity.class, start).setup().visible());
        Activity host = stack.get(0).get();
        for (int step = 0; step < 100 && ExampleHostActivity.lastResult == null; step++) {
            Object event = waitForEvent(Long.getLong("example.quietMillis", 3000));
            Activity top = stack.get(stack.size() - 1).get();
            if (event instanceof Intent) {
                Intent intent = (Intent) event;
                stack.get(stack.size() - 1).pause().stop();
                ActivityController<? extends Activity> next = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .create().start().postCreate(null).resume();
                turn(next);
                stack.add(next.visible());
                top = next.get();
                show(screenId(top), title(top), top.getWindow().getDecorView());
            } else if (event instanceof Dialog) {
                answer((Dialog) event);
            } else if (over(top, top.getWindow().getDecorView()) != null) {
                if (!uncovered(top, top.getWindow().getDecorView())) {
                    System.out.println("-- " + screenId(over(top, top.getWindow().getDecorView())) + " stays over " + screenId(top));
                    break;
                }
            } else if (ExampleHostActivity.lastResult == null
                    && (handled.contains(top) || !tap(screenId(top), top, top.getWindow().getDecorView()))) {
                System.out.println("-- nothing more happens on " + screenId(top) + " (add tap." + screenId(top) + " to " + config + ")");
                break;
            } else {
                handled.add(top);
            }
        }
        waitForEvent(500);
        show("host", "Example host", host.getWindow().getDecorView());
        System.out.println(ExampleHostActivity.lastResult == null ? "== no FaceTrustResult"
                : "== FaceTrustResult\n" + ExampleHostActivity.describe(ExampleHostActivity.lastResult));
    }

    /** Idles the main looper until an activity is started, a new dialog shows or the result comes, or until quiet. */
    private Object waitForEvent(long quietMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + quietMillis;
        while (System.currentTimeMillis() < end) {
            // the looper's clock follows the real one, so delayed messages come due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            settle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && handled.add(dialog)) {
                    return dialog;
                }
            }
            if (ExampleHostActivity.lastResult != null) {
                return null;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Destroys finished screens and brings back the one below, as Android does. */
    private void settle() {
        boolean removed = false;
        while (stack.size() > 1 && stack.get(stack.size() - 1).get().isFinishing()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
            removed = true;
        }
        if (removed) {
            if (turned != null && turned.isFinishing()) {
                RuntimeEnvironment.setQualifiers(turnBack);
                turned = null;
            }
            stack.get(stack.size() - 1).restart().start().resume();
        }
    }

    /**
     * Turns the display to the orientation the screen has asked for, before its window shows, as Android does
     * (qualifiers +land give display rotation 90); the screen takes the change as its manifest says.
     */
    private void turn(ActivityController<? extends Activity> screen) {
        int wanted = screen.get().getRequestedOrientation();
        int now = screen.get().getResources().getConfiguration().orientation;
        String to = ActivityInfo.isFixedOrientationLandscape(wanted) && now != Configuration.ORIENTATION_LANDSCAPE ? "+land"
                : ActivityInfo.isFixedOrientationPortrait(wanted) && now != Configuration.ORIENTATION_PORTRAIT ? "+port" : null;
        if (to != null) {
            System.out.println("   (the display turns " + to.substring(1) + ")");
            if (turned == null) {
                turned = screen.get();
                turnBack = now == Configuration.ORIENTATION_LANDSCAPE ? "+land" : "+port";
            }
            RuntimeEnvironment.setQualifiers(to);
            screen.configurationChange();
        }
    }

    /** Shows a dialog that has come up and answers it: the first button of an alert, else its listed views. */
    private void answer(Dialog dialog) throws Exception {
        View root = dialog.getWindow().getDecorView();
        // the shown dialog's window gets the focus
        ((ShadowViewRootImpl) Shadow.extract(root.getViewRootImpl())).callWindowFocusChanged(true);
        show(screenId(dialog), "", root);
        if (dialog instanceof AlertDialog) {
            System.out.println("   > tap the first button");
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            tap(screenId(dialog), activityOf(dialog), root); // none for a progress dialog
        }
    }

    /**
     * Waits while a dialog of the same screen is shown over this window, as a user does, answering the dialogs that
     * come up meanwhile; false when one stays. Stops waiting when another screen starts.
     */
    private boolean uncovered(Activity activity, View root) throws Exception {
        long end = System.currentTimeMillis() + 20 * Long.getLong("example.quietMillis", 3000);
        while (over(activity, root) != null) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
                return true;
            }
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && handled.add(dialog)) {
                    answer(dialog);
                }
            }
            Thread.sleep(20);
        }
        return true;
    }

    /** The last dialog of this screen still shown over the window (the screen's own, or one of its dialogs), or null. */
    private static Dialog over(Activity activity, View root) {
        Dialog above = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getWindow().getDecorView() == root) {
                above = null; // those shown before it are under it
            } else if (dialog.isShowing() && activityOf(dialog) == activity) {
                above = dialog;
            }
        }
        return above;
    }

    private static Activity activityOf(Dialog dialog) {
        Context context = dialog.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * Clicks the views named by tap.SCREEN_ID in the settings ("nfc.pins": types them into the screen, "nfc.card":
     * holds the card to the phone); false when none are named.
     */
    private boolean tap(String screenId, Activity top, View root) throws Exception {
        String ids = settings.getProperty("tap." + screenId, "").trim();
        if (ids.isEmpty()) {
            return false;
        }
        for (String name : ids.split(",")) {
            boolean free = uncovered(top, root);
            if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
                return true; // another screen has come up
            } else if (!free) {
                System.out.println("   (" + screenId(over(top, root)) + " stays over " + screenId + ")");
                return true;
            }
            if (name.trim().equals("nfc.pins")) {
                String[] pins = (settings.getProperty("nfc.pins", "") + ",").split(",", -1);
                System.out.println("   > type " + settings.getProperty("nfc.pins", ""));
                PinEntry.type(top, pins[0].trim(), pins[1].trim());
                continue;
            }
            if (name.trim().equals("nfc.card")) {
                System.out.println("   > hold the card to the phone");
                StandInCard.holdTo(top);
                continue;
            }
            int id = root.getResources().getIdentifier(name.trim(), "id", root.getContext().getPackageName());
            View view = id == 0 ? null : root.findViewById(id);
            // a user can tap only what is shown and enabled
            System.out.println("   > tap " + name.trim() + (view == null ? " (not on this screen)"
                    : !view.isShown() ? " (not shown)" : !view.isEnabled() ? " (disabled)" : ""));
            if (view != null && view.isShown() && view.isEnabled()) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        return true;
    }

    private void show(String screenId, String title, View root) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        visibleText(root, texts);
        System.out.println("== screen " + screenId + (title.isEmpty() ? "" : "  \"" + title + "\""));
        for (String text : texts) {
            System.out.println("   " + text);
        }
        File png = new File(outDir, String.format("%02d-%s.png", ++shot, screenId));
        savePng(root, png);
        System.out.println("   (" + png + ")");
    }

    private static void visibleText(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            WebView page = (WebView) view;
            out.add("[web page " + page.getUrl() + "]");
            // Robolectric's WebView loads nothing: the page has loaded, and the data the screen puts in it is shown
            if (shadowOf(page).getWebViewClient() != null) {
                shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
            }
            pageData(shadowOf(page).getLastEvaluatedJavascript(), out);
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim().replace("\n", "\n   "));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleText(group.getChildAt(i), out);
            }
        }
    }

    /** The fields of a showData("{JSON}") call, long values by length. */
    private static void pageData(String script, List<String> out) {
        if (script == null || !script.startsWith("showData(")) {
            return;
        }
        try {
            JSONObject data = new JSONObject((String) new JSONTokener(script.substring(9)).nextValue());
            data.keys().forEachRemaining(key -> {
                String value = String.valueOf(data.opt(key));
                out.add("  " + key + ": " + (value.length() > 80 ? value.length() + " chars" : value));
            });
        } catch (JSONException | ClassCastException e) {
            out.add("  " + script.length() + " chars of script");
        }
    }

    private static void savePng(View view, File file) throws Exception {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            DisplayMetrics dm = view.getResources().getDisplayMetrics();
            view.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String title(Activity activity) {
        View title = activity.findViewById(jp.belnonex.finplex.R.id.title);
        return title instanceof TextView ? ((TextView) title).getText().toString() : String.valueOf(activity.getTitle());
    }

    private static String screenId(Activity activity) {
        return activity instanceof BaseActivity ? ((BaseActivity) activity).getScreenId() : activity.getClass().getSimpleName();
    }

    private static String screenId(Dialog dialog) {
        try {
            return String.valueOf(dialog.getClass().getMethod("getScreenId").invoke(dialog));
        } catch (ReflectiveOperationException e) {
            return dialog instanceof AlertDialog ? "alert" : dialog.getClass().getSimpleName();
        }
    }
}
