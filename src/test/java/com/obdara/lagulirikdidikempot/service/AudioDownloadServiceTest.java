/*
 * Drives the download service by hand on the test thread against a local song server.
 * DrivenService captures a start intent, and the test runs it through onHandleIntent. The outcome
 * is read back from three places: the files in the download folder, the path kept in
 * TrackUrlStore, and the broadcasts the service sent. Each test starts from a newly created
 * service and, where needed, a server that is stopped afterwards. The end codes broadcast here are
 * 0 after a finished download, 3 after a cancel and 2 after a failure.
 */
package com.obdara.lagulirikdidikempot.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.obdara.lagulirikdidikempot.activities.DownloadProgressActivity;
import com.obdara.lagulirikeriesuzan.AppHost;
import com.obdara.lagulirikeriesuzan.activities.PlayerActivity;

import com.obdara.lagulirikdidikempot.AppConstants;
import com.obdara.lagulirikeriesuzan.R;
import com.obdara.lagulirikeriesuzan.database.TrackUrlStore;
import com.obdara.lagulirikeriesuzan.model.Song;
import com.obdara.lagulirikeriesuzan.service.ExoPlayerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import songserver.SongServer;

@RunWith(RobolectricTestRunner.class)
public class AudioDownloadServiceTest {
    /**
     * Address of song 2 on the local server; it is also opened directly to compare the downloaded
     * bytes.
     */
    private static final String URL_2 = "http://127.0.0.1:8765/audio/2";

    /** The service with its work queue in the test's hands: onHandleIntent gets what onStartCommand queued. */
    public static class DrivenService extends AudioDownloadService {
        /**
         * Only the latest intent handed to onStart; a later start overwrites it, so tests keep
         * their own reference when more starts follow.
         */
        Intent queued;
        /**
         * One-shot cancel request, delivered at the first progress broadcast and then cleared.
         */
        Intent cancelAtFirstPercent;

        @Override
        public void onStart(Intent intent, int startId) {
            // The base onStart is not called, so nothing is handled until a test calls
            // onHandleIntent with this intent.
            queued = intent;
        }

        /** A tap on the progress screen's row while the download runs. */
        @Override
        public void sendBroadcast(Intent intent) {
            // Sent on first, so the shadow records the progress broadcast before anything the
            // cancel sends.
            super.sendBroadcast(intent);
            if (cancelAtFirstPercent != null && intent.hasExtra("PERCENT_KEY")) {
                Intent cancel = cancelAtFirstPercent;
                // Cleared before the call so broadcasts sent while handling the cancel cannot fire
                // it a second time.
                cancelAtFirstPercent = null;
                // Start id 2 follows the download's start id 1.
                onStartCommand(cancel, 0, 2);
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each test gets a newly created service; only
     * create() is run on it.
     */
    private final DrivenService service = Robolectric.buildService(DrivenService.class).create().get();
    private final Song song = new Song(2, "Rindu Pagi", URL_2);
    private final Song other = new Song(1, "Rindu Malam", "http://127.0.0.1:8765/audio/1");
    private SongServer server;

    @After
    public void stopServer() {
        // Some tests start no server, and one stops it early and sets the field to null.
        if (server != null) server.stop();
    }

    private void download() {
        // The song goes in under A_DATA_MP3, and the download then runs to its end on this thread,
        // with its broadcasts recorded as it goes.
        service.onStartCommand(new Intent(app, AudioDownloadService.class).putExtra(AppConstants.A_DATA_MP3, song), 0, 1);
        service.onHandleIntent(service.queued);
    }

    private String storedFile() {
        TrackUrlStore store = new TrackUrlStore(app);
        store.open();
        // Path stored for song id 2, or null when none is stored.
        String file = store.getUrl(2);
        store.close();
        return file;
    }

    private File[] downloadedFiles() {
        File[] files = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.download_folder)).listFiles();
        // listFiles gives null when the folder is missing, so callers always get an array to
        // count.
        return files == null ? new File[0] : files;
    }

    private Object lastQueue() {
        Object queue = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Later broadcasts replace earlier ones, so the result is the queue sent last, or null
            // if none carried one.
            if (intent.hasExtra("Data_Mp3_Track")) queue = intent.getSerializableExtra("Data_Mp3_Track");
        }
        return queue;
    }

    private List<Integer> endCodes() {
        List<Integer> codes = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Codes keep the order the broadcasts were sent in; the -1 default is never used,
            // since the extra is checked first.
            if (intent.hasExtra("ERROR_DOWNLOAD")) codes.add(intent.getIntExtra("ERROR_DOWNLOAD", -1));
        }
        return codes;
    }

    @Test
    public void downloadFromThePlayerIsListedStoredAndPlayedFromThen() throws Exception {
        server = SongServer.start(SongServer.PORT);
        ExoPlayerService player = AppHost.playerService(60000);
        Intent open = new Intent(app, PlayerActivity.class).putExtra(PlayerActivity.EXTRA_SONGS, new ArrayList<>(List.of(song)));
        PlayerActivity screen = Robolectric.buildActivity(PlayerActivity.class, open).setup().get();
        AppHost.settle(player::isPlaying);
        // Clears earlier starts so the next started service is the one the download button's tap
        // asks for.
        shadowOf(app).clearStartedServices();
        screen.findViewById(R.id.player_download).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        // Queues the download under start id 1 without running it yet.
        service.onStartCommand(download, 0, 1);

        ListView progress = (ListView) Robolectric.buildActivity(DownloadProgressActivity.class).setup().get().findViewById(R.id.list);
        // The progress screen starts the service too; passing its intent on replaces queued, which
        // is why the tap's intent is kept in download.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        // Runs the main looper so the queue broadcast reaches the progress list before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(song, progress.getAdapter().getItem(0));
        service.onHandleIntent(download);

        File[] files = downloadedFiles();
        assertEquals(1, files.length);
        // The stored path must be the file just written.
        assertEquals(files[0].getPath(), storedFile());
        // The file must match, byte for byte, what the server serves at that address.
        try (InputStream served = new URL(URL_2).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(files[0].toPath()));
        }
        assertEquals(List.of(0), endCodes());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast carries the queue after the download, which is now empty.
        assertEquals(List.of(), sent.get(sent.size() - 1).getSerializableExtra("Data_Mp3_Track"));
        // Once the file is stored, the player resolves the song to it instead of to the URL.
        assertEquals(files[0].getPath(), player.getTrackUrl(song));
    }

    @Test
    public void cancelWhileRunningDeletesTheFile() throws Exception {
        server = SongServer.start(SongServer.PORT);
        // Cancels the running download at its first progress broadcast, naming position 0 and the
        // song.
        service.cancelAtFirstPercent = new Intent(app, AudioDownloadService.class)
                .putExtra("STOP_ID_KEY", 0).putExtra("Data_Mp3_Track", song);
        download();

        // A cancel leaves no file, a single end code 3 and no stored path.
        assertEquals(0, downloadedFiles().length);
        assertEquals(List.of(3), endCodes());
        assertNull(storedFile());

        // A cancelled song can be downloaded again: the second run adds code 0 and one file.
        download();
        assertEquals(List.of(3, 0), endCodes());
        assertEquals(1, downloadedFiles().length);
    }

    @Test
    public void aTapOnARowListedBeforeTheQueueShrankCancelsThatSong() throws Exception {
        server = SongServer.start(SongServer.PORT);
        download();
        // Queues other under start id 2 but never runs it, so it waits in the queue.
        service.onStartCommand(new Intent(app, AudioDownloadService.class).putExtra(AppConstants.A_DATA_MP3, other), 0, 2);
        // The tap names position 1, where other stood while song was still listed; song has
        // finished, so other now sits at position 0.
        service.onStartCommand(new Intent(app, AudioDownloadService.class)
                .putExtra("STOP_ID_KEY", 1).putExtra("Data_Mp3_Track", other), 0, 3);
        // An empty queue shows that the song carried by the tap decided what was removed.
        assertEquals(List.of(), lastQueue());
    }

    @Test
    public void aFailedDownloadLeavesTheEarlierFile() throws Exception {
        server = SongServer.start(SongServer.PORT);
        download();
        // With the server gone, the next download has nothing to connect to.
        server.stop();
        server = null;
        service.onStartCommand(new Intent(app, AudioDownloadService.class).putExtra(AppConstants.A_DATA_MP3, other), 0, 2);
        service.onHandleIntent(service.queued);
        // The first download ends with 0 and the second with 2.
        assertEquals(List.of(0, 2), endCodes());
        assertEquals(1, downloadedFiles().length);
        // The failed download left song 2's file and its stored path in place.
        assertEquals(downloadedFiles()[0].getPath(), storedFile());
    }

    @Test
    public void noDownloadFolderEndsAsAFailure() throws Exception {
        server = SongServer.start(SongServer.PORT);
        // Deletes the external storage directory before the download starts.
        Environment.getExternalStorageDirectory().delete();
        download();
        assertEquals(List.of(2), endCodes());
    }

    @Test
    public void theProgressScreenGetsTheQueueOfAServiceWithNoSongYet() {
        // Only a queue extra and no song; nothing is handled, yet a queue broadcast is expected.
        service.onStartCommand(new Intent(app, AudioDownloadService.class).putExtra("Data_Mp3_Track", new ArrayList<Song>()), 0, 1);
        assertEquals(List.of(), lastQueue());
    }

    @Test
    public void storedSongIsNotFetchedAgain() {
        song.setFilePath("/sdcard/old");
        TrackUrlStore store = new TrackUrlStore(app);
        store.open();
        store.insert(song);
        store.close();

        download();
        // No end code at all, not even a failure, shows no fetch was tried; no server runs in this
        // test.
        assertEquals(List.of(), endCodes());
        assertEquals(0, downloadedFiles().length);
    }

    @Test
    public void noNetworkEndsWithoutAFile() throws Exception {
        server = SongServer.start(SongServer.PORT);
        // The server is running, so a missing file here comes from the network being reported
        // inactive.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        download();
        assertEquals(0, downloadedFiles().length);
    }
}
