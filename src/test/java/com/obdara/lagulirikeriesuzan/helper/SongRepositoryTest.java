/*
 * Tests SongRepository's two parsers. The first reads cat_id from a settings JSON and gives null
 * for null, for a missing key and for text that is not JSON. The second turns a JSON array of
 * songs into Song objects in order.
 */
package com.obdara.lagulirikeriesuzan.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obdara.lagulirikeriesuzan.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SongRepositoryTest {

    @Test
    public void categoryIdIsReadFromTheSettingsOrNull() {
        assertEquals("7", SongRepository.getCategoryId("{\"cat_id\":\"7\"}"));
        assertNull(SongRepository.getCategoryId(null));
        assertNull(SongRepository.getCategoryId("{\"other\":1}"));
        assertNull(SongRepository.getCategoryId("not json"));
    }

    @Test
    public void songsAreParsedInOrder() {
        ArrayList<Song> songs = SongRepository.parseSongs(
                "[{\"id\":1,\"title\":\"A\",\"url\":\"http://h/audio/1\"},{\"id\":2,\"title\":\"B\",\"url\":\"u2\"}]");
        assertEquals(2, songs.size());
        assertEquals(Integer.valueOf(2), songs.get(1).getId());
        assertEquals("A", songs.get(0).getTitle());
        assertEquals("http://h/audio/1", songs.get(0).getUrl());
    }

    @Test
    public void aBrokenAnswerKeepsTheSongsReadBeforeTheFault() {
        assertEquals(0, SongRepository.parseSongs("<html>error</html>").size());
        // The second entry has no id, so parsing stops there and the first song is kept; text that
        // is not a JSON array gives an empty list.
        assertEquals(1, SongRepository.parseSongs("[{\"id\":1,\"title\":\"A\",\"url\":\"u\"},{\"title\":\"no id\"}]").size());
    }
}
