package com.belnonex.pfu.mobilemodule.imaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The scan's own image rules, on the test card and on made-up corners. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagingRulesTest {
    private static final double[] IMAGE = {0, 0, 1280, 0, 1280, 720, 0, 720};

    private static Bitmap card() throws Exception {
        byte[] jpeg = Files.readAllBytes(Paths.get("stubs/camera/test-card.jpg"));
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void findsTheCardAndStraightensIt() throws Exception {
        PMIStatus status = new PMIStatus();
        // the card is 1000x631, turned by 2 degrees about the image centre
        double[] corners = PMICropping.detectCorners(card(), 0, status);
        assertEquals(0, status.get());
        assertArrayEquals(new double[] {151, 31, 1143, 66, 1129, 689, 137, 654}, corners, 8);
        Bitmap cut = PMIPerspectiveTransform.remap(card(), corners, 1000, 631, status);
        assertEquals(0, status.get());
        // the blue band across the card's top lies level in the cut
        for (int x = 700; x < 980; x += 90) {
            int band = cut.getPixel(x, 68);
            assertTrue(Integer.toHexString(band), Color.blue(band) > 140 && Color.red(band) < 90);
        }

        Bitmap blank = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.DKGRAY);
        assertNull(PMICropping.detectCorners(blank, 0, status));
        assertEquals(1, status.get());
        assertNull(PMICropping.detectCorners(blank, 2, status));
        assertEquals(2, status.get());
    }

    @Test
    public void aspectRatioUndoesThePerspective() {
        PMIStatus status = new PMIStatus();
        // a 856x540 card tilted away by 25 degrees, seen by a 70-degree lens (its sides look 0.578:1)
        double[] tilted = {310.1, 171.4, 969.9, 171.4, 916.6, 518.2, 363.4, 518.2};
        assertEquals(540.0 / 856, PMIAspectRatio.calculateAspectRatio2(tilted, new Size(1280, 720), 4, 70, status), 0.005);
        assertEquals(0, status.get());
        assertEquals(659.8, PMIAspectRatio.calculateLongestEdge(tilted, status), 0.1);
        double[] line = {10, 10, 10, 10, 500, 10, 500, 10};
        assertEquals(0, PMIAspectRatio.calculateAspectRatio2(line, new Size(1280, 720), 4, 70, status), 0);
        assertEquals(1, status.get());
    }

    @Test
    public void rectangleAndShiftRules() {
        PMIStatus status = new PMIStatus();
        double[] card = {100, 100, 900, 100, 900, 600, 100, 600};
        assertTrue(PMIJudgeRectangle.doJudge(IMAGE, card, 5, 20, status));
        // one corner pulled 60 px: the angles there are off by more than 5 degrees
        assertFalse(PMIJudgeRectangle.doJudge(IMAGE, new double[] {100, 100, 900, 100, 960, 600, 100, 600}, 5, 20, status));
        assertEquals(1, status.get());
        // a corner outside the image
        assertFalse(PMIJudgeRectangle.doJudge(IMAGE, new double[] {-5, 100, 900, 100, 900, 600, -5, 600}, 5, 20, status));
        // corners in the wrong order (not a convex outline)
        assertFalse(PMIJudgeRectangle.doJudge(IMAGE, new double[] {100, 100, 900, 600, 900, 100, 100, 600}, 5, 20, status));

        double[] moved = card.clone();
        moved[4] += 20;
        assertTrue(PMICropping.checkShiftLength(moved, card, 20, status));
        moved[4] += 1;
        assertFalse(PMICropping.checkShiftLength(moved, card, 20, status));
        assertEquals(1, status.get());
    }

    @Test
    public void blurScoreSeparatesSharpFromSoft() throws Exception {
        PMIStatus status = new PMIStatus();
        double[] score = new double[1];
        assertTrue(PMIBlurDetection.isImageNotBlurred(card(), 20, 0, 0, score, status));
        double sharp = score[0];
        Bitmap soft = Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(card(), 80, 45, true), 1280, 720, true);
        assertFalse(PMIBlurDetection.isImageNotBlurred(soft, 20, 0, 0, score, status));
        assertEquals(0, status.get());
        assertTrue(score[0] < 20 && sharp > 100);
    }
}
