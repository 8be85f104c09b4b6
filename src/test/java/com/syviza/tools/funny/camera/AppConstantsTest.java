/*
 * Pixel-level checks of AppConstants' bitmap helpers, run with native graphics so that real pixels
 * are written and read. solid builds the single-colour inputs each test starts from.
 */
package com.syviza.tools.funny.camera;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppConstantsTest {

    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void overlayBitmapToCenterDrawsTheSecondBitmapInTheMiddle() {
        // A 40x20 blue bitmap centred on 100x60 red starts at ((100-40)/2, (60-20)/2) = (30, 20)
        // and ends at (69, 39), so the pixels just outside those bounds stay red.
        Bitmap out = AppConstants.overlayBitmapToCenter(solid(100, 60, Color.RED), solid(40, 20, Color.BLUE));
        assertEquals(100, out.getWidth());
        assertEquals(Color.RED, out.getPixel(29, 30));
        assertEquals(Color.BLUE, out.getPixel(30, 20));
        assertEquals(Color.BLUE, out.getPixel(69, 39));
        assertEquals(Color.RED, out.getPixel(70, 40));
    }

    @Test
    public void blendChanelOverlayMultipliesDarkAndScreensLight() {
        // The second value picks the formula. 64 is under half, so 2*100*64/255 = 50 by integer
        // division. 200 is over half, so 255 - 2*155*55/255 = 255 - 66 = 189.
        assertEquals(50, AppConstants.blendChanelOverlay(100, 64));
        assertEquals(189, AppConstants.blendChanelOverlay(100, 200));
        assertEquals(0, AppConstants.blendChanelOverlay(0, 0));
        assertEquals(255, AppConstants.blendChanelOverlay(255, 255));
    }

    @Test
    public void overlayBlendsEveryPixelChannelByChannel() {
        // Channels pair up as in blendChanelOverlay: red gives 50, green gives 189, and blue, 0
        // over 255, gives 255 - 2*255*0/255 = 255.
        Bitmap out = AppConstants.overlay(solid(4, 4, Color.rgb(100, 100, 0)), solid(4, 4, Color.rgb(64, 200, 255)));
        int p = out.getPixel(2, 2);
        // ARGB_4444 keeps four bits a channel
        assertEquals(50 >> 4, Color.red(p) >> 4);
        assertEquals(189 >> 4, Color.green(p) >> 4);
        assertEquals(255 >> 4, Color.blue(p) >> 4);
    }
}
