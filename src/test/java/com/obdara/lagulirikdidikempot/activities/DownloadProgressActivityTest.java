/*
 * Drives DownloadProgressActivity with broadcasts of the download service's action and checks its
 * rows and its cancel intent. setup runs onResume, and the refresh start that onResume sends must
 * carry no stop position. The test then broadcasts a queue of two songs, 40 percent progress for
 * the first and a completion for the second. A tap on the second row must start the service with
 * position 1 and that song.
 */
package com.obdara.lagulirikdidikempot.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.obdara.lagulirikdidikempot.service.AudioDownloadService;
import com.obdara.lagulirikeriesuzan.R;
import com.obdara.lagulirikeriesuzan.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadProgressActivityTest {
    private static final String ACTION = "com.obdara.lagulirikdidikempot.service.AudioDownloadService";

    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(Intent intent) {
        // Idling the main looper delivers the broadcast to the registered receiver before the test
        // reads the rows.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(ListView list, int position, int id) {
        // A null row makes getView inflate a fresh one, so each read shows the current state.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheQueueWithPercentsAndEndsAndCancelsATappedRow() {
        ListView list = (ListView) Robolectric.buildActivity(DownloadProgressActivity.class).setup().get().findViewById(R.id.list);
        // The first started service is the refresh from onResume.
        assertFalse(shadowOf(app).getNextStartedService().hasExtra("STOP_ID_KEY"));
        Song first = new Song(1, "Rindu Malam", "http://127.0.0.1:8765/audio/1");
        Song second = new Song(2, "Rindu Pagi", "http://127.0.0.1:8765/audio/2");

        broadcast(new Intent(ACTION).putExtra("Data_Mp3_Track", new ArrayList<>(List.of(first, second))));
        broadcast(new Intent(ACTION).putExtra("DOWNLOAD_PATH", first.getUrl()).putExtra("PERCENT_KEY", 40));
        // Completion is matched by id, not url, so the second row shows the download_ok text.
        broadcast(new Intent(ACTION).putExtra("ERROR_DOWNLOAD", 0).putExtra("COMPLETE_ID", second.getId()));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Rindu Pagi", text(list, 1, R.id.title));
        assertEquals("40 %", text(list, 0, R.id.percent));
        assertEquals("Download complete", text(list, 1, R.id.percent));

        // Position 1 is the second song of the broadcast queue.
        list.performItemClick(null, 1, 1);
        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals(AudioDownloadService.class.getName(), cancel.getComponent().getClassName());
        assertEquals(1, cancel.getIntExtra("STOP_ID_KEY", -1));
        assertEquals(second, cancel.getSerializableExtra("Data_Mp3_Track"));
    }
}
