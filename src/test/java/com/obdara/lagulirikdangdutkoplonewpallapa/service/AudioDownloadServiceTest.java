/*
 * Checks that a song cancelled while still queued in the download service never gets an end
 * broadcast. The test queues a download and then sends a cancel for queue position 0 with the same
 * song. It then handles the download intent by hand and asserts that no broadcast carries
 * ERROR_DOWNLOAD.
 */
package com.obdara.lagulirikdangdutkoplonewpallapa.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obdara.lagulirikdidikempot.AppConstants;
import com.obdara.lagulirikeriesuzan.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioDownloadServiceTest {

    /** The service with its work queue in the test's hands. */
    public static class DrivenService extends AudioDownloadService {
        /**
         * Left empty. The test calls onStartCommand and onHandleIntent itself, in a fixed order.
         */
        @Override
        public void onStart(Intent intent, int startId) {
        }
    }

    @Test
    public void aSongCancelledWhileQueuedIsNeverFetched() {
        Application app = RuntimeEnvironment.getApplication();
        DrivenService service = Robolectric.buildService(DrivenService.class).create().get();
        Song song = new Song(2, "Rindu Pagi", "http://127.0.0.1:8765/audio/2");
        Intent download = new Intent(app, AudioDownloadService.class).putExtra(AppConstants.A_DATA_MP3, song);
        service.onStartCommand(download, 0, 1);
        service.onStartCommand(new Intent(app, AudioDownloadService.class)
                .putExtra("STOP_ID_KEY", 0).putExtra("Data_Mp3_Track", song), 0, 2);
        // Handled only after the cancel, as happens to a song that was still waiting in the queue.
        service.onHandleIntent(download);

        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Success, failure and cancel broadcasts all carry ERROR_DOWNLOAD, and progress
            // broadcasts do not.
            assertEquals(false, sent.hasExtra("ERROR_DOWNLOAD"));
        }
    }
}
