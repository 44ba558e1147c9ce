/*
 * Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifImageView (the loading spinners of
 * the app's layouts). The library is served, but every GifImageView loads its native decoder
 * (libpl_droidsonroids_gif.so), which is built for Android, not this JVM, so no layout holding one
 * could be inflated. This one is the ImageView it extends: its android:src is shown as ImageView
 * shows it (a GIF as its first frame, a still image); the app calls only View and ImageView
 * members on it.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
