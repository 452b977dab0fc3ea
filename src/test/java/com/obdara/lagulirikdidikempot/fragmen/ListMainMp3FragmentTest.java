/*
 * Opens the main screen with no song server running, puts ListMainMp3Fragment into its container,
 * and checks that the fragment shows the reload message and leaves its listView field unset.
 */
package com.obdara.lagulirikdidikempot.fragmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.obdara.lagulirikeriesuzan.AppHost;
import com.obdara.lagulirikeriesuzan.R;
import com.obdara.lagulirikeriesuzan.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ListMainMp3FragmentTest {

    @Test
    public void theListIsNotBoundWhileThePackageCheckFails() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListMainMp3Fragment fragment = new ListMainMp3Fragment();
        // commitNow attaches the fragment at once, so its view exists for the next line.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();

        final TextView info = (TextView) fragment.getView().findViewById(R.id.textInfo);
        AppHost.settle(() -> info.getVisibility() == View.VISIBLE);
        assertEquals("Failed get Songs..!!\r\nClick for Reload.", info.getText().toString());
        // The field is read by name through reflection; null means no list was bound.
        assertNull(ReflectionHelpers.getField(fragment, "listView"));
    }
}
