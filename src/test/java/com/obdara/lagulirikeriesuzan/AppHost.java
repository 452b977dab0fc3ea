package com.obdara.lagulirikeriesuzan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.obdara.lagulirikeriesuzan.service.ExoPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

/** The host's part in a run: lets the app's looper and its background work go on until done. */
public final class AppHost {

    /**
     * Gives every song a playable length of the given milliseconds in MediaPlayer's shadow, creates
     * the player service and hands it to whoever binds it.
     */
    public static ExoPlayerService playerService(final int songMillis) {
        // Second argument 0: no preparation delay, so a song is prepared as soon as it is set.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(songMillis, 0));
        ExoPlayerService service = Robolectric.buildService(ExoPlayerService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        // Any bind to ExoPlayerService gets this instance's binder, so activities and the test
        // share one player.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ExoPlayerService.class), service.onBind(null));
        return service;
    }

    /**
     * Idles the main looper every 20 ms until done holds, failing after 15 s. The sleep lets
     * background threads such as network fetches progress between idles. If done already holds, it
     * returns at once.
     */
    public static void settle(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not settle");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
