/*
 * Shows each song's title in the given layout and sets a click listener on every row. When the
 * caller passes no listener, a tap opens PlayerActivity with the whole list and the row's
 * position, so playback starts at that song and goes on through the list.
 */
package com.obdara.lagulirikeriesuzan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obdara.lagulirikeriesuzan.R;
import com.obdara.lagulirikeriesuzan.activities.PlayerActivity;
import com.obdara.lagulirikeriesuzan.model.Song;

import java.util.ArrayList;

/**
 * The rows of a song list. A tap on a row plays the list from that song, unless the caller hands
 * in its own row listener.
 */
public class SongListAdapter extends ArrayAdapter<Song>
{
    private final int layout;
    private final ArrayList<Song> songs;
    private final View.OnClickListener rowListener;

    public SongListAdapter(Context context, int layout, ArrayList<Song> songs, View.OnClickListener rowListener)
    {
        super(context, layout, songs);
        this.layout = layout;
        this.songs = songs;
        this.rowListener = rowListener;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent)
    {
        // Reuses a recycled row and inflates only when the row is null.
        if (row == null) { row = LayoutInflater.from(getContext()).inflate(layout, parent, false); }
        ((TextView) row.findViewById(R.id.title)).setText(songs.get(position).getTitle());
        // Set on every bind because a recycled row still holds the listener for its earlier
        // position.
        row.setOnClickListener(rowListener != null ? rowListener : new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent player = new Intent(getContext(), PlayerActivity.class);
                // The whole list goes into the intent as a Serializable, so every Song travels
                // with it.
                player.putExtra(PlayerActivity.EXTRA_SONGS, songs);
                player.putExtra(PlayerActivity.EXTRA_INDEX, position);
                getContext().startActivity(player);
            }
        });
        return row;
    }
}
