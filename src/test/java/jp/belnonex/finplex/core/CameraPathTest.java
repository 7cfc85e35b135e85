/*
 * Drives the identity-document camera path under Robolectric and checks what each step leaves
 * behind. Each camera test starts an SdkSession and reaches CameraTipActivity through cameraTips.
 * From there, shoot points StandInCamera at a card image, answers the shooting dialog and hands
 * over to scan, which runs CameraActivity until it finishes. Results are read from
 * MainApplication's VERFY_DATA, from the screens that follow and from the requests StandInServer
 * received. The OCR and face-token tests skip the camera: shotDriverLicence puts decoded card
 * photos into VERFY_DATA, and confirmed then opens ConfirmNecessaryDocResultActivity with both
 * sides ticked.
 */
package jp.belnonex.finplex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import com.belnonex.pfu.pdlcamerascan.CameraActivity;
import com.belnonex.pfu.pdlcamerascan.PDLCameraScan;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.component.G0060.AddressChangeConfirmationDialog;
import jp.belnonex.finplex.component.G0060.CheckImageReflectionDialog;
import jp.belnonex.finplex.component.G0060.ConfirmNecessaryDocResultActivity;
import jp.belnonex.finplex.component.G0100.StartDetectFaceActivity;
import jp.belnonex.finplex.component.G0160.OCRReadResultActivity;
import jp.belnonex.finplex.component.G0170.CameraTipActivity;
import jp.belnonex.finplex.model.StartConfig;
import jp.belnonex.finplex.model.VERFY_DATA;
import jp.belnonex.finplex.service.SF011.DrawFaceImage;
import jp.belnonex.finplex.utils.CommonUtil;
import jp.belnonex.finplex.utils.ExConst;
import jp.belnonex.finplex.utils.MattersCheckUtils;
import standin.camera.StandInCamera;
import standin.server.StandInServer;

/** The camera path from G0170 to the face token, with the camera stand-in looking at the test cards. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class CameraPathTest {
    /**
     * Relative paths, so they resolve against the working directory the tests run in; FRONT is
     * also the image setUp installs.
     */
    private static final File FRONT = new File("stubs/camera/test-card.jpg");
    private static final File BACK = new File("stubs/camera/test-card-back.jpg");
    /**
     * JUnit makes a new instance for each test method, so every test gets its own session.
     */
    private final SdkSession session = new SdkSession();

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
        // The camera is installed and given the front image before any screen opens, so a scan
        // started early still has a picture to read.
        StandInCamera.install(RuntimeEnvironment.getApplication());
        StandInCamera.setImageFile(FRONT);
        // With NFC reported, the server flags can offer both read methods, so the read-method
        // screen may come before the tips; cameraTips handles both cases.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    @After
    public void tearDown() {
        // Clears the image; setUp sets FRONT again before the next test.
        StandInCamera.setImageFile(null);
        // the scan library is one object for the whole process: release it as the SDK's screens do
        PDLCameraScan.getInstance().deinitResource();
    }

    /** From the start to G0170 (camera tips) for the document. */
    private Activity cameraTips(int document, int docAvailable) {
        StartConfig config = SdkSession.goodConfig();
        // docAvailable must match the document tapped, for example StartConfig.DRIVERS_LICENCE
        // with lineralayout_driving_license.
        config.DOC_AVAILABLE = docAvailable;
        session.start(config);
        SdkSession.tap(session.next(), document, R.id.btnIdDoc);
        Activity next = session.next();
        // When only the camera method is allowed, the tips screen comes straight after the
        // document choice; otherwise the camera entry is picked on the choice screen first.
        if (!(next instanceof CameraTipActivity)) {
            SdkSession.tap(next, R.id.linearlayout_camera, R.id.btnReadMethod);
            next = session.next();
        }
        assertTrue(next instanceof CameraTipActivity);
        return next;
    }

    /** The G0040 dialog now showing. */
    private static Dialog shootingDialog() {
        // Polls until the newest dialog is showing and has a positiveButton; a newer dialog
        // without that button does not match.
        Dialog dialog = SdkSession.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.positiveButton) != null ? d : null;
        }, "the G0040 dialog");
        // Window focus is delivered by hand before callers check whether the Yes button is
        // enabled.
        dialog.onWindowFocusChanged(true);
        return dialog;
    }

    /** Yes on G0040, then the scan screen until it ends; manual presses the shutter itself. */
    private static void shoot(File side, boolean manual) {
        // Set before Yes is clicked, because the scan that click starts reads its frames from
        // StandInCamera.
        StandInCamera.setImageFile(side);
        Dialog dialog = shootingDialog();
        assertTrue(dialog.findViewById(R.id.positiveButton).isEnabled());
        dialog.findViewById(R.id.positiveButton).performClick();
        scan(manual);
        // By now the scan has finished and scan has idled the app, so the dialog is expected to be
        // closed.
        assertTrue(!dialog.isShowing());
    }

    /** The scan screen; one that finishes while it is created is not shown, as on Android. */
    private static ActivityController<CameraActivity> show(Intent intent) {
        // Only create runs first, so a scan screen that calls finish during onCreate never goes
        // through start, resume or visible.
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, intent).create();
        if (!camera.get().isFinishing()) {
            camera.start().postCreate(null).resume().visible();
        }
        return camera;
    }

    /** Runs the scan screen the SDK just started until it finishes. */
    static ActivityController<CameraActivity> scan(boolean manual) {
        // The newest started intent must be the scan screen; anything else started in between
        // fails the assertion below.
        Intent intent = SdkSession.nextIntent();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CameraActivity> camera = show(intent);
        if (manual) {
            // Manual mode clicks the command bar's private buttons by reflection: first the mode
            // switch, then the shutter, since the shutter only applies after the switch.
            android.app.Fragment bar = camera.get().getFragmentManager().findFragmentByTag("UiCommandBar");
            ((View) ReflectionHelpers.getField(bar, "mModeSwitchButton")).performClick();
            ((View) ReflectionHelpers.getField(bar, "mShutterButton")).performClick();
        }
        // At most 60 steps of 200 ms, about 12 s of camera time, stopping as soon as
        // CameraActivity finishes.
        for (int i = 0; i < 60 && !camera.get().isFinishing(); i++) {
            StandInCamera.run(200);
        }
        assertTrue("the scan did not end", camera.get().isFinishing());
        // The finished activity is torn down and the app idled, so its result reaches the waiting
        // screen before the caller goes on.
        camera.pause().stop().destroy();
        SdkSession.idle();
        return camera;
    }

    @Test
    public void tipsThenFrontAndBackAreShot() {
        // The front is taken automatically and the back with the shutter, so both scan modes end
        // in stored images.
        SdkSession.tap(cameraTips(R.id.lineralayout_driving_license, StartConfig.DRIVERS_LICENCE), R.id.button_next);
        shoot(FRONT, false);
        shoot(BACK, true);
        Activity g0060 = session.next();
        assertTrue(g0060 instanceof ConfirmNecessaryDocResultActivity);
        assertNotNull(MainApplication.getInstance().getVerfyData().OBVERSE_IMG);
        assertNotNull(MainApplication.getInstance().getVerfyData().REVERSE_IMG);
        // Both trim values read "0" after these two shots.
        assertEquals("0", MainApplication.getInstance().getObverseImgTrim());
        assertEquals("0", MainApplication.getInstance().getReverseImgTrim());
    }

    @Test
    public void tipsLogOneNextTap() {
        Activity tips = cameraTips(R.id.lineralayout_driving_license, StartConfig.DRIVERS_LICENCE);
        SdkSession.tap(tips, R.id.button_next);
        // Counts only entries whose text is the Next-button log string and whose screen id starts
        // with "G0170"; one tap must give exactly one.
        String next = tips.getString(R.string.LOG_NEXT_BTN);
        assertEquals(1, MainApplication.getInstance().getEventLogList().stream()
                .filter(log -> next.equals(log.LOG_TEXT) && log.SCREEN_ID.startsWith("G0170")).count());
    }

    @Test
    public void myNumberCardNeedsTheFrontOnly() {
        // A My Number card needs one shot: G0060 follows the front directly and REVERSE_IMG stays
        // null.
        SdkSession.tap(cameraTips(R.id.lineralayout_my_number_card, StartConfig.MY_NUMBER_CARD), R.id.button_next);
        shoot(FRONT, false);
        assertTrue(session.next() instanceof ConfirmNecessaryDocResultActivity);
        assertNotNull(MainApplication.getInstance().getVerfyData().OBVERSE_IMG);
        assertNull(MainApplication.getInstance().getVerfyData().REVERSE_IMG);
    }

    /** Waits for a shown dialog of that class. */
    private static <T extends Dialog> T dialog(Class<T> type) {
        // Searches every shown dialog, not just the latest, and returns the first showing one of
        // the class; type.cast keeps the result typed.
        return type.cast(SdkSession.await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (type.isInstance(d) && d.isShowing()) {
                    return d;
                }
            }
            return null;
        }, "a " + type.getSimpleName()));
    }

    @Test
    public void bothSidesAreShownRecapturedAndTheAddressChecked() {
        SdkSession.tap(cameraTips(R.id.lineralayout_driving_license, StartConfig.DRIVERS_LICENCE), R.id.button_next);
        shoot(FRONT, false);
        shoot(BACK, false);
        Activity g0060 = session.next();
        ImageView front = g0060.findViewById(R.id.imageview_img_front);
        ImageView back = g0060.findViewById(R.id.imageview_img_back);
        assertEquals(View.VISIBLE, front.getVisibility());
        assertEquals(View.VISIBLE, back.getVisibility());
        Bitmap firstFront = MainApplication.getInstance().getVerfyData().OBVERSE_IMG;

        SdkSession.tap(g0060, R.id.button_recapture_front);
        scan(false);
        Bitmap newFront = MainApplication.getInstance().getVerfyData().OBVERSE_IMG;
        // A different Bitmap object shows the recapture replaced the stored front.
        assertTrue(newFront != firstFront);
        // The front ImageView must show that same new bitmap.
        assertEquals(newFront, ((BitmapDrawable) front.getDrawable()).getBitmap());

        // ticking both sides runs the address check on the back (written on: the change dialog)
        SdkSession.tap(g0060, R.id.button_check_front, R.id.button_check_back);
        AddressChangeConfirmationDialog change = dialog(AddressChangeConfirmationDialog.class);
        // Checked while the change dialog is still open, before it is answered.
        assertNull("the check ran on OpenCV", MattersCheckUtils.getCause());
        change.findViewById(R.id.positiveButton).performClick();
        SdkSession.idle();
        // Yes on the change dialog sets the back's status to true, and with both sides settled
        // Next becomes enabled.
        assertEquals(R.id.button_check_back_status_true,
                ((RadioGroup) g0060.findViewById(R.id.button_check_back_status_area)).getCheckedRadioButtonId());
        assertTrue(g0060.findViewById(R.id.button_next).isEnabled());
    }

    /** A card photo as the scan would have stored it. */
    private static Bitmap photo(File file) {
        try {
            // The whole JPEG is decoded at full size; a read failure fails the test as an
            // AssertionError.
            byte[] jpeg = Files.readAllBytes(file.toPath());
            return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A started session for a driver's licence whose two sides were shot; the screen is not shown yet. */
    private void shotDriverLicence(boolean ocr) {
        // Set before the session starts, so the session runs with this OCR flag.
        StandInServer.set("ocr_enable", ocr ? "1" : "0");
        SdkSession.tap(session.atDocumentChoice(), R.id.lineralayout_driving_license, R.id.btnIdDoc);
        // The intent started by the document tap is taken but not launched: no scan runs, and the
        // photos are written into VERFY_DATA by hand below.
        SdkSession.nextIntent();
        VERFY_DATA data = MainApplication.getInstance().getVerfyData();
        data.setOBVERSE_IMG_OCR(photo(FRONT));
        data.setREVERSE_IMG_OCR(photo(BACK));
        MainApplication.getInstance().setObverseImgTrim("0");
        MainApplication.getInstance().setReverseImgTrim("0");
        // the address question was answered already
        data.REVERSE_CHECK = true;
        // With both flags true, ticking the back on G0060 finds the address question already
        // settled.
        data.REVERSE_CHECK_IMAGE_DONE = true;
    }

    /** G0060 with both sides ticked. */
    private Activity confirmed() {
        // G0060 is opened by an explicit intent on top of the data shotDriverLicence prepared.
        Activity g0060 = SdkSession.launch(new Intent(RuntimeEnvironment.getApplication(), ConfirmNecessaryDocResultActivity.class));
        SdkSession.tap(g0060, R.id.button_check_front, R.id.button_check_back);
        return g0060;
    }

    private static void assertFaceScreenNext() {
        // Only the class of the next intent is checked; the face screen itself is not launched.
        assertEquals(StartDetectFaceActivity.class.getName(), SdkSession.nextIntent().getComponent().getClassName());
    }

    private void assertAlert(Activity screen, String code) {
        AlertDialog alert = session.alert();
        // The alert text must equal the string resource CommonUtil.getResource maps the code to,
        // for example "IC01_101"; button 0 then closes it.
        assertEquals(screen.getString(CommonUtil.getResource(code)), SdkSession.message(alert));
        SdkSession.press(alert, 0);
    }

    @Test
    public void ocrReadsTheCardThenTheFaceTokenIsFetched() {
        shotDriverLicence(true);
        SdkSession.tap(confirmed(), R.id.button_next);
        assertFaceScreenNext();
        // The cardinfo request must carry the image as an "ocrImage" file part, and NAME must come
        // from the OCR answer.
        assertNotNull(StandInServer.last("/service/cardinfo").files.get("ocrImage"));
        assertEquals("見本 花子", MainApplication.getInstance().getVerfyData().NAME);
        // One successful read is counted once.
        assertEquals(1, MainApplication.getInstance().getVerfyData().OCR_REQUEST);
        assertNotNull(StandInServer.last("/faceid/v3/sdk/get_biz_token"));
    }

    @Test
    public void ocrErrorsLetTheUserRetryUntilTheLimit() {
        shotDriverLicence(true);
        Activity g0060 = confirmed();
        CheckBox front = g0060.findViewById(R.id.button_check_front);

        // "down" with a path makes StandInServer fail that endpoint, so the first Next gets
        // IC01_101.
        StandInServer.set("down", "/service/cardinfo");
        SdkSession.tap(g0060, R.id.button_next);
        assertAlert(g0060, "IC01_101");
        // The failed request leaves OCR_REQUEST at 0.
        assertEquals(0, MainApplication.getInstance().getVerfyData().OCR_REQUEST);

        // a My Number card where a driver's licence was chosen: shoot again
        StandInServer.set("down", "");
        StandInServer.set("ocr_card", "my_number");
        SdkSession.tap(g0060, R.id.button_next);
        assertAlert(g0060, "IC01_020");
        // The mismatch also unticks the front, so it must be ticked again before Next.
        assertTrue(!front.isChecked());
        // Requests are counted before the same image is sent again.
        int calls = StandInServer.received("/service/cardinfo").size();
        // the same image again: the answer is known, no new request
        SdkSession.tap(g0060, R.id.button_check_front, R.id.button_next);
        assertAlert(g0060, "IC01_020");
        assertEquals(calls, StandInServer.received("/service/cardinfo").size());

        // The limit is lowered to 2 before the recapture, so the next request ends the session
        // with IC99_001 instead of another retry.
        MainApplication.getInstance().getConfigFileData().OCR_LIMIT = 2;
        SdkSession.tap(g0060, R.id.button_recapture_front);
        scan(false);
        SdkSession.tap(g0060, R.id.button_check_front, R.id.button_next);
        assertAlert(g0060, "IC99_001");
        // IC99_001 ends the session as interrupted and reports the code as ERROR.
        assertEquals(ExConst.SDK_RESULT_INTERRUPTED, session.result().SDK_RESULT);
        assertEquals("IC99_001", session.result().ERROR);
    }

    @Test
    public void reshootPromptRecapturesTheFront() {
        // "ocr_cards" points the server at a card file relative to its stub folder, and "ocr_card"
        // picks the glare entry from it.
        StandInServer.set("ocr_cards", "../camera/ocr-cards.json");
        StandInServer.set("ocr_card", "driver_licence_glare");
        shotDriverLicence(true);
        // Kept so that the stored front can be shown to be replaced after the recapture.
        Bitmap before = MainApplication.getInstance().getVerfyData().OBVERSE_IMG;
        SdkSession.tap(confirmed(), R.id.button_next);
        CheckImageReflectionDialog prompt = dialog(CheckImageReflectionDialog.class);
        assertTrue(prompt.findViewById(R.id.button_recapture_front_dialog).isEnabled());
        // The dialog's recapture starts the scan, which scan then runs until it ends.
        prompt.findViewById(R.id.button_recapture_front_dialog).performClick();
        SdkSession.idle();
        scan(false);
        assertTrue(!prompt.isShowing());
        assertTrue(MainApplication.getInstance().getVerfyData().OBVERSE_IMG != before);
    }

    @Test
    public void withoutOcrTheFaceIsCutOutAndTheTokenFetched() {
        // With OCR off, Next cuts the face out of the front locally: PHOTO_IMG must be narrower
        // than the full photo, and cardinfo must never be called.
        shotDriverLicence(false);
        SdkSession.tap(confirmed(), R.id.button_next);
        assertFaceScreenNext();
        Bitmap face = MainApplication.getInstance().getVerfyData().PHOTO_IMG;
        assertNotNull(face);
        assertTrue(face.getWidth() < photo(FRONT).getWidth());
        assertNotNull(StandInServer.last("/faceid/v3/sdk/get_biz_token"));
        assertTrue(StandInServer.received("/service/cardinfo").isEmpty());
    }

    @Test
    public void aFailingScanEndsWithEC99_002() {
        SdkSession.tap(cameraTips(R.id.lineralayout_driving_license, StartConfig.DRIVERS_LICENCE), R.id.button_next);
        Dialog g0040 = shootingDialog();
        // the camera cannot be opened any more
        StandInCamera.setImageFile(new File("stubs/camera/no-such-card.jpg"));
        g0040.findViewById(R.id.positiveButton).performClick();
        Intent intent = SdkSession.nextIntent();
        // show skips the visible steps if the scan screen finished during create.
        ActivityController<CameraActivity> camera = show(intent);
        // The alert is awaited before the scan screen is destroyed, while the app can still show
        // it.
        AlertDialog alert = session.alert();
        camera.destroy();
        assertEquals(g0040.getContext().getString(R.string.EC99_002), SdkSession.message(alert));
        SdkSession.press(alert, 0);
        // EC99_002 ends the session as abnormal.
        assertEquals(ExConst.SDK_RESULT_ABNORMAL, session.result().SDK_RESULT);
        assertEquals("EC99_002", session.result().ERROR);
    }

    @Test
    public void ocrResultScreenStartedByIntent() {
        shotDriverLicence(true);
        VERFY_DATA data = MainApplication.getInstance().getVerfyData();
        data.NAME = "見本 花子";
        // The face is trimmed from the front before G0160 opens, as the flow would have done
        // earlier.
        DrawFaceImage.faceTrim(data.OBVERSE_IMG, data.DOC_TYPE);
        Activity g0160 = SdkSession.launch(new Intent(RuntimeEnvironment.getApplication(), OCRReadResultActivity.class));
        WebView page = g0160.findViewById(R.id.webview_img);
        // Robolectric's WebView loads nothing, so onPageFinished is called by hand with the last
        // loaded URL; the page script must then contain the OCR name.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("見本 花子"));

        SdkSession.tap(g0160, R.id.button_recapture);
        // The recapture from G0160 runs through the same scan helper and replaces OBVERSE_IMG.
        scan(false);
        assertTrue(data.OBVERSE_IMG != null && data.OBVERSE_IMG.getWidth() < 2600);
        SdkSession.tap(g0160, R.id.button_check, R.id.button_next);
        assertFaceScreenNext();
    }
}
