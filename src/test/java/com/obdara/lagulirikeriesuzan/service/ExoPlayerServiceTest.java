/*
 * Tests the player service directly, each test on a new service whose songs last 1000 ms under
 * MediaPlayer's shadow. It covers moving through a three-song playlist with wrap-around and repeat
 * modes, choosing a stored file over a stream address, and reacting to notification actions, audio
 * focus and phone calls. It also checks that played songs are recorded. play starts the playlist
 * at an index and waits until it plays, and several tests advance or idle the main looper to reach
 * song ends or deliver broadcasts.
 */
package com.obdara.lagulirikeriesuzan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obdara.lagulirikeriesuzan.AppHost;
import com.obdara.lagulirikeriesuzan.R;
import com.obdara.lagulirikeriesuzan.database.TrackDatabase;
import com.obdara.lagulirikeriesuzan.database.TrackUrlStore;
import com.obdara.lagulirikeriesuzan.model.Song;
import com.obdara.lagulirikeriesuzan.settings.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerServiceTest {
    private final ArrayList<Song> songs = new ArrayList<>(List.of(
            new Song(1, "One", "http://127.0.0.1:8765/audio/1"),
            new Song(2, "Two", "http://127.0.0.1:8765/audio/2"),
            new Song(3, "Three", "http://127.0.0.1:8765/audio/3")));
    private ExoPlayerService service;

    @Before
    public void createService() {
        // Songs last 1000 ms, so a song's end can be reached by advancing the clock.
        service = AppHost.playerService(1000);
    }

    private void play(int index) {
        service.playPlaylist(songs, index);
        // Playing does not begin at once; settle idles the looper until it does.
        AppHost.settle(service::isPlaying);
    }

    @Test
    public void nextAndPreviousWrapAtTheEnds() {
        play(2);
        // Next from the last index, 2, wraps to 0; previous from 0 then wraps back to 2.
        service.playNext();
        assertEquals(0, service.getCurrentIndex());
        service.playPrevious();
        assertEquals(2, service.getCurrentIndex());
        assertEquals("Three", service.getCurrentTrack().getTitle());
    }

    @Test
    public void repeatModeTwoReplaysAndOneMovesOnAtTheEnd() {
        // Mode 2 is set before play, so the first song's end already replays it.
        service.setRepeatMode(2);
        play(0);
        // 1500 ms passes the 1000 ms end; index 0 still playing shows the song restarted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(0, service.getCurrentIndex());
        assertTrue(service.isPlaying());

        service.setRepeatMode(1);
        // 700 ms more reaches 2200 ms, past the replay's end near 2000 ms, and mode 1 moves on to
        // index 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(1, service.getCurrentIndex());
    }

    @Test
    public void aDownloadedFileIsPreferredAndABareIdBecomesTheStreamUrl() {
        Song downloaded = new Song(2, "Two", "http://127.0.0.1:8765/audio/2");
        // A stored path for id 2 is taken over its URL; id 1 has no stored path and keeps its URL.
        downloaded.setFilePath("/sdcard/LaguLirikEriesuzan/two");
        TrackUrlStore store = new TrackUrlStore(service);
        store.open();
        store.insert(downloaded);
        store.close();
        assertEquals("/sdcard/LaguLirikEriesuzan/two", service.getTrackUrl(songs.get(1)));
        assertEquals("http://127.0.0.1:8765/audio/1", service.getTrackUrl(songs.get(0)));

        // Stores the key the service uses to build an address from a bare id.
        AppPreferences.setApiPlayerSoundcloud(service, "KEY");
        // The bare id 12345 and the stored key fill in the expected stream address.
        assertEquals("https://api.soundcloud.com/tracks/12345/stream?client_id=KEY",
                service.getTrackUrl(new Song(7, "Seven", "12345")));
    }

    @Test
    public void notificationActionsReachThePlayer() {
        play(0);
        // The play action toggles, pausing the song that is playing.
        service.onStartCommand(new Intent("com.obdara.lagulirikeriesuzan.service.play"), 0, 1);
        assertFalse(service.isPlaying());
        service.onStartCommand(new Intent("com.obdara.lagulirikeriesuzan.service.next"), 0, 2);
        assertEquals(1, service.getCurrentIndex());
        service.onStartCommand(new Intent("com.obdara.lagulirikeriesuzan.service.prev"), 0, 3);
        assertEquals(0, service.getCurrentIndex());
        // After next and prev, the song at index 0 plays again without the service stopping
        // itself.
        AppHost.settle(service::isPlaying);
        assertFalse(shadowOf(service).isStoppedBySelf());
        // stopforeground stops playback and stops the service itself.
        service.onStartCommand(new Intent("com.obdara.lagulirikeriesuzan.service.stopforeground"), 0, 4);
        assertFalse(service.isPlaying());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // After the stop, toggling is expected to leave the player silent.
        service.togglePlayPause();
        assertFalse(service.isPlaying());
    }

    @Test
    public void nextAndPreviousAfterASingleTrackKeepIt() {
        // A single track rather than a playlist; next and prev then keep it playing.
        service.playTrack(songs.get(1));
        AppHost.settle(service::isPlaying);
        service.onStartCommand(new Intent("com.obdara.lagulirikeriesuzan.service.next"), 0, 1);
        service.onStartCommand(new Intent("com.obdara.lagulirikeriesuzan.service.prev"), 0, 2);
        assertTrue(service.isPlaying());
        assertEquals("Two", service.getCurrentTrack().getTitle());
    }

    @Test
    public void aPausedSongStaysPausedWhenSoughtAndFocusPausesAndResumesIt() {
        play(0);
        // A transient focus loss pauses the song; regaining focus resumes it.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.isPlaying());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());

        service.togglePlayPause();
        // A seek while the user has paused must not start playback, even after the looper runs.
        service.seekTo(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isPlaying());
    }

    @Test
    public void aPlayedSongIsRecordedInTheHistory() {
        TrackDatabase history = new TrackDatabase(service);
        history.open();
        // Nothing is recorded for id 2 before it plays.
        assertNull(history.getTrack(2));
        play(1);
        // Playing index 1, whose id is 2, records it with its title.
        assertNotNull(history.getTrack(2));
        assertEquals("Two", history.getTrack(2).getTitle());
        history.close();
    }

    @Test
    public void aCallPausesTheSongAndItsEndResumesItUnlessTheUserPausedIt() {
        play(0);
        // Broadcasts from the service reach its receivers once the main looper runs, hence the
        // idle after each state change.
        service.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isPlaying());

        // The call ending resumes the song, and the notification's button goes back to the pause
        // image.
        service.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPlaying());
        ImageView play = shadowOf(service).getLastForegroundNotification().contentView
                .apply(service, new FrameLayout(service)).findViewById(R.id.status_bar_play);
        assertEquals(R.drawable.apollo_holo_dark_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        // The user pauses before the next call, so the call's end must leave the song paused.
        service.togglePlayPause();
        service.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        service.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isPlaying());
    }
}
