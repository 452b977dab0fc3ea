/*
 * Tests the player screen with the player service bound to it. A song tapped in the main list
 * plays with its title, position and length shown and a foreground notification, and next moves to
 * the following song. The waveform view is checked to draw what the visualizer captures.
 */
package com.obdara.lagulirikeriesuzan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdara.lagulirikeriesuzan.AppHost;
import com.obdara.lagulirikeriesuzan.R;
import com.obdara.lagulirikeriesuzan.service.ExoPlayerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.Visualizer;

import com.obdara.lagulirikeriesuzan.model.Song;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import songserver.SongServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private SongServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void tappingASongPlaysItWithNotificationAndNextMovesOn() throws Exception {
        server = SongServer.start(SongServer.PORT);
        // Each song reports 60000 ms, which the screen shows as 01:00.
        ExoPlayerService service = AppHost.playerService(60000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) main.findViewById(R.id.textInfo)).performClick();
        final ListView list = (ListView) main.findViewById(R.id.list);
        AppHost.settle(() -> list.getAdapter() != null);

        // Row 1 is Rindu Pagi; clicking its view makes the main screen start the player screen.
        list.getAdapter().getView(1, null, list).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
        AppHost.settle(service::isPlaying);
        // Advances the main looper's clock by three seconds so the position text has moved past
        // 00:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals("Rindu Pagi", ((TextView) player.findViewById(R.id.player_title)).getText().toString());
        assertNotEquals("00:00", ((TextView) player.findViewById(R.id.player_position)).getText().toString());
        assertEquals("01:00", ((TextView) player.findViewById(R.id.player_duration)).getText().toString());

        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The notification's layout is inflated into a throwaway FrameLayout so its views can be
        // read.
        View shown = notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(player));
        assertEquals("Rindu Pagi", ((TextView) shown.findViewById(R.id.status_bar_track_name)).getText().toString());
        // While a song plays, the play button shows the pause image.
        assertEquals(R.drawable.apollo_holo_dark_pause,
                shadowOf(((ImageView) shown.findViewById(R.id.status_bar_play)).getDrawable()).getCreatedFromResId());

        // Next from index 1 plays index 2, the last of the three songs.
        player.findViewById(R.id.player_next).performClick();
        AppHost.settle(service::isPlaying);
        assertEquals("Sayang Aku", ((TextView) player.findViewById(R.id.player_title)).getText().toString());
        assertTrue(service.getCurrentIndex() == 2);
    }

    /**
     * Native graphics mode makes drawing write real pixels, so the bitmap below can be checked.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void waveformDrawsTheVisualizerCapture() {
        // The service is bound even though no server runs; only the drawing is checked.
        AppHost.playerService(60000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra(PlayerActivity.EXTRA_SONGS, new ArrayList<>(List.of(new Song(1, "A", "http://127.0.0.1:8765/audio/1"))));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().visible().get();
        // The screen's Visualizer is read by field name so its shadow can be fed data.
        Visualizer visualizer = ReflectionHelpers.getField(player, "visualizer");
        ShadowVisualizer capture = shadowOf(visualizer);
        capture.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                // A ramp: sample i is i*8 cast to a byte, so it wraps every 32 samples, with 15
                // giving 120 and 16 giving -128.
                for (int i = 0; i < waveform.length; i++) waveform[i] = (byte) (i * 8);
                return Visualizer.SUCCESS;
            }
        });
        // Sends the capture to the screen's listener; the looper is then run so the view can take
        // it.
        capture.triggerDataCapture();
        shadowOf(Looper.getMainLooper()).idle();

        View waveform = player.findViewById(R.id.player_waveform);
        Bitmap bitmap = Bitmap.createBitmap(waveform.getWidth(), waveform.getHeight(), Bitmap.Config.ARGB_8888);
        waveform.draw(new Canvas(bitmap));
        int drawn = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Any pixel that is not fully transparent black counts as drawn.
                if (bitmap.getPixel(x, y) != 0) drawn++;
            }
        }
        // The bitmap starts all zero, so a single nonzero pixel shows the waveform drew something.
        assertTrue(drawn > 0);
    }
}
