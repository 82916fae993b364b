/*
 * Robolectric tests of ZxingUtils.createQRCodeBitmap. The bitmap must have the requested size,
 * hold only the two given colours and decode back to its text with ZXing's QRCodeReader. Empty
 * text or a negative size gives null, and a logo is drawn over the centre.
 */
package com.dravetix.gpstesttools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

// Native graphics, so that the canvas scaling that sizes the logo is really applied.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ZxingUtilsTest {

    /**
     * Both colours are opaque ARGB, so they compare equal to the pixels read back with getPixels.
     */
    private static final int DARK = 0xFF1E3A8A;
    private static final int LIGHT = Color.WHITE;

    @Test
    public void codeHasTheSizeAndColoursAndDecodesBack() throws Exception {
        // The text mixes Chinese and ASCII, so the decoded text matches only if the UTF-8
        // character set reaches the encoder.
        Bitmap code = ZxingUtils.createQRCodeBitmap("GPS测试工具 39.9087,116.3975", 200, 200, "UTF-8", "H", "1", DARK, LIGHT);
        assertEquals(200, code.getWidth());
        assertEquals(200, code.getHeight());
        int[] pixels = new int[200 * 200];
        code.getPixels(pixels, 0, 200, 0, 0, 200, 200);
        Set<Integer> colours = new HashSet<>();
        for (int pixel : pixels) {
            colours.add(pixel);
        }
        // Exactly two colours means no greys or blended edges between modules.
        assertEquals(2, colours.size());
        assertEquals(true, colours.contains(DARK) && colours.contains(LIGHT));
        // The decoder reads the same ARGB pixels that the colour checks used.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(200, 200, pixels)))).getText();
        assertEquals("GPS测试工具 39.9087,116.3975", text);
    }

    @Test
    public void emptyTextOrNegativeSizeGivesNull() {
        assertNull(ZxingUtils.createQRCodeBitmap("", 200, 200, "UTF-8", "H", "1", DARK, LIGHT));
        assertNull(ZxingUtils.createQRCodeBitmap("text", -1, 200, "UTF-8", "H", "1", DARK, LIGHT));
    }

    @Test
    public void logoCoversTheCentre() {
        Bitmap logo = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        Bitmap code = ZxingUtils.createQRCodeBitmap("text", 200, 200, "UTF-8", "H", "1", DARK, LIGHT, logo, 0.2f);
        // With a 0.2 ratio on a 200-pixel code, the logo covers about 40 pixels round the centre,
        // roughly 80 to 120 on each axis. So (100,100) and (81,118) are red, while the corner
        // (0,0) keeps the light colour.
        assertEquals(Color.RED, code.getPixel(100, 100));
        assertEquals(Color.RED, code.getPixel(81, 118));
        assertEquals(LIGHT, code.getPixel(0, 0));
    }
}
