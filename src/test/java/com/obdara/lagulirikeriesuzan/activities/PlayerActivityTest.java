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

import java.time.Duration;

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
        ExoPlayerService service = AppHost.playerService(60000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) main.findViewById(R.id.textInfo)).performClick();
        final ListView list = (ListView) main.findViewById(R.id.list);
        AppHost.settle(() -> list.getAdapter() != null);

        list.getAdapter().getView(1, null, list).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
        AppHost.settle(service::isPlaying);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals("Rindu Pagi", ((TextView) player.findViewById(R.id.player_title)).getText().toString());
        assertNotEquals("00:00", ((TextView) player.findViewById(R.id.player_position)).getText().toString());
        assertEquals("01:00", ((TextView) player.findViewById(R.id.player_duration)).getText().toString());

        Notification notification = shadowOf(service).getLastForegroundNotification();
        View shown = notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(player));
        assertEquals("Rindu Pagi", ((TextView) shown.findViewById(R.id.status_bar_track_name)).getText().toString());
        assertEquals(R.drawable.apollo_holo_dark_pause,
                shadowOf(((ImageView) shown.findViewById(R.id.status_bar_play)).getDrawable()).getCreatedFromResId());

        player.findViewById(R.id.player_next).performClick();
        AppHost.settle(service::isPlaying);
        assertEquals("Sayang Aku", ((TextView) player.findViewById(R.id.player_title)).getText().toString());
        assertTrue(service.getCurrentIndex() == 2);
    }
}
