/*
 * Stand-in for the Upshot.ai Cordova push plugin's org.apache.cordova.upshot.animpush.UpshotGifDecoder
 * (vendor plugin code, not in the tree), the frame source of UpshotGifAnimator. A plain decoder:
 * it gives the GIF as one still frame (its first image, decoded by Android's BitmapFactory), shown
 * for the delay of the GIF's first frame (its graphic control block; 100 ms when it has none). Data
 * Android can't decode gives no frames.
 */
package org.apache.cordova.upshot.animpush;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class UpshotGifDecoder {

    private static final int DEFAULT_DELAY_MS = 100;

    private final Bitmap firstFrame;
    private final int delay;

    public UpshotGifDecoder(byte[] gif) {
        firstFrame = gif == null ? null : BitmapFactory.decodeByteArray(gif, 0, gif.length);
        delay = firstDelay(gif);
    }

    public int getFrameCount() {
        return firstFrame == null ? 0 : 1;
    }

    public Bitmap getFrame(int n) {
        return n == 0 ? firstFrame : null;
    }

    public int getDelay(int n) {
        return n == 0 && firstFrame != null ? delay : 0;
    }

    /** Delay of the first graphic control extension (0x21 0xF9, size 4), in ms. */
    private static int firstDelay(byte[] gif) {
        if (gif != null) {
            for (int i = 0; i + 5 < gif.length; i++) {
                if ((gif[i] & 0xff) == 0x21 && (gif[i + 1] & 0xff) == 0xF9 && gif[i + 2] == 4) {
                    int hundredths = (gif[i + 4] & 0xff) | ((gif[i + 5] & 0xff) << 8);
                    return hundredths > 0 ? hundredths * 10 : DEFAULT_DELAY_MS;
                }
            }
        }
        return DEFAULT_DELAY_MS;
    }
}
