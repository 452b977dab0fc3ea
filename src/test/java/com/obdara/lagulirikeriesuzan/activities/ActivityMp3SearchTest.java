/*
 * Tests the search screen against the local song server. A search typed in the main screen's
 * dialog opens ActivityMp3Search, which lists the matching songs. A search with no server running
 * and a search with no match both show the same message.
 */
package com.obdara.lagulirikeriesuzan.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obdara.lagulirikeriesuzan.AppHost;
import com.obdara.lagulirikeriesuzan.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import songserver.SongServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityMp3SearchTest {
    private SongServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * Opens the search screen with the key extra as a String array, waits until the info text is
     * visible and returns its text.
     */
    private static String messageShownFor(String[] key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMp3Search.class).putExtra("key", key);
        ActivityMp3Search search = Robolectric.buildActivity(ActivityMp3Search.class, intent).setup().get();
        final TextView info = (TextView) search.findViewById(R.id.textInfo);
        AppHost.settle(() -> info.getVisibility() == View.VISIBLE);
        return info.getText().toString();
    }

    @Test
    public void searchDialogListsTheFoundSongs() throws Exception {
        server = SongServer.start(SongServer.PORT);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mySearch).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("Rindu");
        // Confirming the dialog makes the main screen start the search screen; that start intent
        // is opened next.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        ActivityMp3Search search = Robolectric.buildActivity(ActivityMp3Search.class, started).setup().get();
        final ListView list = (ListView) search.findViewById(R.id.list);
        AppHost.settle(() -> list.getAdapter() != null);
        // Of the server's three songs, only the two with the term in their titles are expected.
        assertEquals(List.of("Rindu Malam", "Rindu Pagi"), MainActivityTest.titles(list.getAdapter()));
        assertEquals(View.GONE, search.findViewById(R.id.rel_custom).getVisibility());
    }

    @Test
    public void noMatchOrNoServerShowsTheMessage() throws Exception {
        // With no server running the request fails, yet the text is the same as for no match.
        assertEquals("No songs found", messageShownFor(new String[] {"rindu", "rindu"}));
        server = SongServer.start(SongServer.PORT);
        assertEquals("No songs found", messageShownFor(new String[] {"lagu-lain", "lagu lain"}));
    }
}
