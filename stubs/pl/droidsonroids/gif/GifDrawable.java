package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

/**
 * Stand-in for android-gif-drawable's GifDrawable, whose decoder is native code for Android
 * devices only: it shows the GIF resource's first picture, and start() and stop() only mark it as
 * running or not.
 */
public class GifDrawable extends BitmapDrawable implements Animatable {
    private boolean running;

    /**
     * Declares no IOException, unlike the library constructor, which does.
     */
    public GifDrawable(Resources res, int id) {
        super(res, BitmapFactory.decodeResource(res, id));
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
