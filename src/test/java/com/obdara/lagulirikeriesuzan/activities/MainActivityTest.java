/*
 * Tests how the main screen gets its song list. On first start the list comes from the local
 * server. When no network is active, a list stored in LocalDataStore is shown. When the fetch
 * fails or the server answers with an error, a reload message appears, and tapping it fetches
 * again. titles turns an adapter into its song titles and is shared with the search screen's test.
 */
package com.obdara.lagulirikeriesuzan.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdara.lagulirikeriesuzan.AppHost;
import com.obdara.lagulirikeriesuzan.R;
import com.obdara.lagulirikeriesuzan.model.Song;
import com.obdara.lagulirikeriesuzan.storage.LocalDataStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import songserver.SongServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Text shown in textInfo when songs cannot be loaded; the \r\n is part of the expected text.
     */
    private static final String RELOAD = "Failed get Songs..!!\r\nClick for Reload.";

    private SongServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        // A null adapter gives an empty list rather than failing; each item must be a Song.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(((Song) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    private static void storeList(String json) {
        LocalDataStore store = new LocalDataStore(RuntimeEnvironment.getApplication());
        store.open();
        // Stores the JSON under the fragment's name as key, where the screen is expected to find
        // it at start.
        store.putValue("ListMainMp3Fragment", json);
        store.close();
    }

    @Test
    public void firstStartLoadsTheCategoryFromTheServer() throws Exception {
        server = SongServer.start(SongServer.PORT);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.list);
        AppHost.settle(() -> list.getAdapter() != null);
        // The server's category holds these three songs, in this order.
        assertEquals(List.of("Rindu Malam", "Rindu Pagi", "Sayang Aku"), titles(list.getAdapter()));
        // rel_custom is expected to be hidden once the list is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.rel_custom).getVisibility());
    }

    @Test
    public void aStoredListIsShownOfflineWithoutTheServer() {
        // One song as JSON, with the same id, title and url fields the server sends.
        storeList("[{\"id\":9,\"title\":\"Lagu Lama\",\"url\":\"http://127.0.0.1:8765/audio/9\"}]");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and no server, only the stored list can fill the screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.list);
        AppHost.settle(() -> list.getAdapter() != null);
        assertEquals(List.of("Lagu Lama"), titles(list.getAdapter()));
    }

    @Test
    public void failedFetchShowsReloadMessageAndTapFetchesAgain() throws Exception {
        // No server is running yet, so the first fetch fails.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView info = (TextView) activity.findViewById(R.id.textInfo);
        AppHost.settle(() -> info.getVisibility() == View.VISIBLE);
        assertEquals(RELOAD, info.getText().toString());

        server = SongServer.start(SongServer.PORT);
        // Tapping the message fetches again, now with the server up, and the three songs arrive.
        info.performClick();
        final ListView list = (ListView) activity.findViewById(R.id.list);
        AppHost.settle(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void anErrorStatusFromTheServerShowsReloadMessage() throws Exception {
        // Binds the server's own port with a handler that answers every path with status 500 and
        // no body.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", SongServer.PORT), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            final TextView info = (TextView) activity.findViewById(R.id.textInfo);
            AppHost.settle(() -> info.getVisibility() == View.VISIBLE);
            assertEquals(RELOAD, info.getText().toString());
        } finally {
            // Stopped with no delay so the port is free for the next test.
            failing.stop(0);
        }
    }
}
