/*
 * Plays a song list through a bound ExoPlayerService and shows its state. onCreate wires the
 * controls and binds the service. Once connected, the stored shuffle and repeat settings go to the
 * service, the list from the intent starts at its index, and a loop starts that copies the title,
 * play state, position, duration and seek progress every 500 ms. Each control acts only while the
 * service is bound and then refreshes at once. A Visualizer feeds the waveform between onResume
 * and onPause.
 */
package com.obdara.lagulirikeriesuzan.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdara.lagulirikdidikempot.AppConstants;
import com.obdara.lagulirikdidikempot.i.MediaUtils;
import com.obdara.lagulirikdidikempot.service.AudioDownloadService;
import com.obdara.lagulirikduetdangdutnewpallapa.visualizer.WaveformView;
import com.obdara.lagulirikeriesuzan.R;
import com.obdara.lagulirikeriesuzan.model.Song;
import com.obdara.lagulirikeriesuzan.service.ExoPlayerService;
import com.obdara.lagulirikeriesuzan.settings.AppPreferences;

import java.util.ArrayList;

/**
 * The player screen: plays the list it is given from the tapped song through ExoPlayerService,
 * with its controls, the seek bar and the waveform.
 */
public class PlayerActivity extends AppCompatActivity
{
    public static final String EXTRA_SONGS = "songs";
    public static final String EXTRA_INDEX = "index";
    /**
     * Indexed by repeat mode 0, 1 or 2, the cycle that the repeat button steps through.
     */
    private static final String[] REPEAT_NAMES = {"Repeat off", "Repeat all", "Repeat one"};

    /**
     * Null until onServiceConnected and again after a disconnect, and every listener and the
     * refresh loop check it before use.
     */
    private ExoPlayerService service;
    /**
     * Created on the main thread, so the refresh loop posts to the main looper.
     */
    private final Handler handler = new Handler();
    private TextView title, position, duration;
    private ImageButton play;
    private SeekBar seekBar;
    private Button shuffle, repeat;
    private WaveformView waveform;
    private Visualizer visualizer;

    private final ServiceConnection connection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            service = ((ExoPlayerService.ServiceBinder) binder).getService();
            // The stored modes are applied before playback starts, so the first song already
            // follows them.
            service.setShuffle(AppPreferences.isShufflePlay(PlayerActivity.this));
            service.setRepeatMode(AppPreferences.getReplayingPlay(PlayerActivity.this));
            // Opened from the notification there is no list: the screen shows what plays.
            ArrayList<Song> songs = (ArrayList<Song>) getIntent().getSerializableExtra(EXTRA_SONGS);
            // EXTRA_INDEX defaults to 0, the first song of the list.
            if (songs != null) { service.playPlaylist(songs, getIntent().getIntExtra(EXTRA_INDEX, 0)); }
            // Starts the refresh loop only once the service is known.
            handler.post(refresh);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) { service = null; }
    };

    private final Runnable refresh = new Runnable()
    {
        @Override
        public void run()
        {
            // Returning here posts nothing, so the loop stops and only a button's direct refresh
            // starts it again.
            if (service == null || service.getCurrentTrack() == null) { return; }
            title.setText(service.getCurrentTrack().getTitle());
            play.setImageResource(service.isPlaying() ? R.drawable.apollo_holo_dark_pause : R.drawable.apollo_holo_dark_play);
            long at = service.getPosition(), length = service.getDuration();
            position.setText(MediaUtils.formatDuration(at));
            duration.setText(MediaUtils.formatDuration(length));
            // Skipped while the duration is not above zero.
            if (length > 0) { seekBar.setProgress(MediaUtils.toPercent(at, length)); }
            // A button's own refresh restarts the one loop instead of starting another.
            handler.removeCallbacks(this);
            // Polls twice a second.
            handler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        title = (TextView) findViewById(R.id.player_title);
        position = (TextView) findViewById(R.id.player_position);
        duration = (TextView) findViewById(R.id.player_duration);
        play = (ImageButton) findViewById(R.id.player_play);
        seekBar = (SeekBar) findViewById(R.id.player_seek);
        shuffle = (Button) findViewById(R.id.player_shuffle);
        repeat = (Button) findViewById(R.id.player_repeat);
        waveform = (WaveformView) findViewById(R.id.player_waveform);
        showModes();

        // Each button refreshes right after its action instead of waiting up to 500 ms for the
        // loop.
        play.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { if (service != null) { service.togglePlayPause(); refresh.run(); } }
        });
        findViewById(R.id.player_next).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { if (service != null) { service.playNext(); refresh.run(); } }
        });
        findViewById(R.id.player_prev).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { if (service != null) { service.playPrevious(); refresh.run(); } }
        });
        shuffle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The preference is flipped and then read back, so the service and the label get
                // the same value.
                AppPreferences.setShufflePlay(PlayerActivity.this, !AppPreferences.isShufflePlay(PlayerActivity.this));
                if (service != null) { service.setShuffle(AppPreferences.isShufflePlay(PlayerActivity.this)); }
                showModes();
            }
        });
        repeat.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 1 moves on at the end of a song, 2 replays it, 0 stops.
                AppPreferences.setReplayingPlay(PlayerActivity.this, (AppPreferences.getReplayingPlay(PlayerActivity.this) + 1) % 3);
                if (service != null) { service.setRepeatMode(AppPreferences.getReplayingPlay(PlayerActivity.this)); }
                showModes();
            }
        });
        findViewById(R.id.player_download).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // There is nothing to download until a song is loaded.
                if (service == null || service.getCurrentTrack() == null) { return; }
                Intent download = new Intent(PlayerActivity.this, AudioDownloadService.class);
                // The download service takes the playing song under A_DATA_MP3.
                download.putExtra(AppConstants.A_DATA_MP3, service.getCurrentTrack());
                startService(download);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) { }

            @Override
            public void onStartTrackingTouch(SeekBar bar) { }

            @Override
            public void onStopTrackingTouch(SeekBar bar)
            {
                // Seeks only when the finger lifts, because onProgressChanged does nothing, so
                // dragging alone never moves playback.
                if (service != null) { service.seekTo(MediaUtils.percentOfDuration(bar.getProgress(), service.getDuration())); }
            }
        });

        // BIND_AUTO_CREATE creates the service if it is not running, and the service reaches this
        // screen only through the connection callback.
        bindService(new Intent(this, ExoPlayerService.class), connection, Context.BIND_AUTO_CREATE);
    }

    private void showModes()
    {
        shuffle.setText(AppPreferences.isShufflePlay(this) ? "Shuffle on" : "Shuffle off");
        // The % 3 maps a stored mode of 3 or more back into the range of the names.
        repeat.setText(REPEAT_NAMES[AppPreferences.getReplayingPlay(this) % 3]);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            // Audio session 0 captures the global output mix rather than one player's session.
            visualizer = new Visualizer(0);
            visualizer.setCaptureSize(256);
            // Captures at half the maximum rate, with waveform data only and no FFT.
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener()
            {
                @Override
                public void onWaveFormDataCapture(Visualizer v, byte[] bytes, int samplingRate) { waveform.updateVisualizer(bytes); }

                @Override
                public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) { }
            }, Visualizer.getMaxCaptureRate() / 2, true, false);
            visualizer.setEnabled(true);
        }
        // Without the audio permission the screen plays on without a waveform.
        catch (RuntimeException e) { e.printStackTrace(); visualizer = null; }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Released on each pause and built again by onResume.
        if (visualizer != null) { visualizer.release(); visualizer = null; }
    }

    @Override
    protected void onDestroy()
    {
        // Stops the loop before unbinding, so no queued refresh touches the views of a destroyed
        // screen.
        handler.removeCallbacks(refresh);
        unbindService(connection);
        super.onDestroy();
    }
}
