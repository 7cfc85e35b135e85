package jp.belnonex.finplex.nfc;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.Supplier;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.component.G0080.NFCReadActivity;
import jp.belnonex.finplex.core.SdkSession;
import jp.belnonex.finplex.model.FaceTrustResult;
import jp.belnonex.finplex.model.StartConfig;
import jp.belnonex.finplex.portal.FaceTrustManager;
import standin.nfc.PinEntry;
import standin.nfc.SimCard;
import standin.nfc.StandInCard;
import standin.server.StandInServer;

/**
 * The NFC path of one identity check: a host starts the SDK, the test plays the user up to G0070,
 * the phone's NFC and the card held to it are stand-ins.
 */
final class NfcRun {
    static final String MY_NUMBER_CARD = "stubs/run/cards/mynumber/mynumber.card";

    /** what the SDK handed back to the host */
    static volatile FaceTrustResult result;

    /** A phone with NFC (or none), switched on or off, and this card (null: none) in the field. */
    static void phone(boolean hardware, boolean enabled, SimCard card) {
        StandInCard.nfc(hardware, enabled);
        StandInCard.insert(card);
    }

    static SimCard card(String file) {
        try {
            return SimCard.load(Paths.get(file));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * G0080 after G0070 for this DOC_TYPE: PIN 1 and 2, or (residence / special permanent) the card
     * number typed on G0070's keyboard as pin1.
     */
    static ActivityController<NFCReadActivity> readScreen(String docType, String pin1, String pin2) {
        enter(pinInput(docType), pin1, pin2);
        return start(nextIntent(), NFCReadActivity.class);
    }

    /** Types the PINs (or the card number on the keyboard) into G0070 and taps Next. */
    static void enter(Activity g0070, String pin1, String pin2) {
        PinEntry.type(g0070, pin1, pin2);
        tap(g0070, R.id.button_next);
    }

    /** G0020's choice for DOC_TYPE 1..5 */
    private static final int[] DOCUMENTS = {0, R.id.lineralayout_driving_license, R.id.lineralayout_my_number_card,
            R.id.lineralayout_passport, R.id.lineralayout_residence_card,
            R.id.lineralayout_certificate_special_permanent_card};

    /** Starts the SDK from a host and walks G0010, G0020 (this DOC_TYPE), G0030 (NFC) to G0070. */
    static Activity pinInput(String docType) {
        int document = DOCUMENTS[Integer.parseInt(docType)];
        StandInServer.start();
        StandInServer.reset();
        StartConfig config = new StartConfig();
        config.API_SECRET = "example-api-secret";
        config.THREHOLDS_LEVEL = StartConfig.THREHOLDS_LEVEL_ENUM.TWO;
        config.UUID = "test-user-0001";
        config.IMAGE_TYPE = StartConfig.IMAGE_TYPE_ENUM.JPEG64;
        config.DOC_AVAILABLE = StartConfig.DRIVERS_LICENCE | StartConfig.MY_NUMBER_CARD
                | StartConfig.RESIDENCE_CARD | StartConfig.SPECIAL_PERMANENT_RESIDENT_CERTIFICATE;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FaceTrustManager.getInstance().startFaceTrust(host, config, r -> result = r);
        next();
        tap(next(), document, R.id.btnIdDoc);
        tap(next(), R.id.linearlayout_nfc_reader, R.id.btnReadMethod);
        return next();
    }

    /** Waits for the next screen the SDK starts and shows it. */
    static Activity next() {
        Intent intent = nextIntent();
        try {
            return start(intent, Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class)).get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next screen the SDK starts, without showing it. */
    static Intent nextIntent() {
        return await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static <T extends Activity> ActivityController<T> start(Intent intent, Class<T> screen) {
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static void tap(Activity activity, int... ids) {
        for (int id : ids) {
            View view = activity.findViewById(id);
            view.performClick();
            idle();
        }
    }

    /** The card is held to the phone: the NFC service hands its tag to the screen in reader mode. */
    static void holdCard(Activity screen) {
        StandInCard.holdTo(screen);
    }

    /** Waits for an alert (a read runs on its own thread). */
    static AlertDialog alert() {
        return await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
        });
    }

    /** Taps the alert's (only) button. */
    static void press(AlertDialog alert) {
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String message(AlertDialog alert) {
        return String.valueOf(shadowOf(alert).getMessage());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T> T await(Supplier<T> value) {
        return SdkSession.await(value, "answer");
    }
}
