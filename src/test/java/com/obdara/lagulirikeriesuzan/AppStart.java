package com.obdara.lagulirikeriesuzan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.obdara.lagulirikeriesuzan.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import songserver.SongServer;

/**
 * The app's start on this machine (README): Robolectric hosts the app, started from MainActivity
 * against the stand-in song server. It writes target/start.png as the first start shows it, the
 * category's songs fetched from the server. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        SongServer server = SongServer.start(SongServer.PORT);
        try {
            // visible() attaches the window so views are laid out and have a size to draw.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
            final ListView list = (ListView) activity.findViewById(R.id.list);
            // Waits for laid-out rows, not only the adapter, so the picture shows songs.
            AppHost.settle(() -> list.getAdapter() != null && list.getChildCount() > 0);
            screenshot(activity, "target/start.png");
        } finally {
            // The server stops even when the wait fails, freeing the port for the next run.
            server.stop();
        }
    }

    /**
     * Needs a laid-out window. A width or height of 0 makes createBitmap throw.
     */
    static void screenshot(MainActivity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
