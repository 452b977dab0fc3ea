/*
 * Switches one panel between a loading state with the spinner and an error state with a message,
 * and hide removes the whole panel.
 */
package com.obdara.lagulirikeriesuzan.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

/**
 * The status panel over a list: the spinner while loading, a message when nothing could be shown.
 */
public class LoadingStatusView
{
    private final RelativeLayout panel;
    private final AVLoadingIndicatorView loader;
    private final TextView message;

    /**
     * The context is accepted but not kept.
     */
    public LoadingStatusView(Context context, RelativeLayout panel, AVLoadingIndicatorView loader, TextView message)
    {
        this.panel = panel;
        this.loader = loader;
        this.message = message;
    }

    public void show()
    {
        panel.setVisibility(View.VISIBLE);
        loader.setVisibility(View.VISIBLE);
        // Hides an earlier error message so only the spinner shows.
        message.setVisibility(View.GONE);
    }

    public void hide() { panel.setVisibility(View.GONE); }

    public void showError(String text)
    {
        panel.setVisibility(View.VISIBLE);
        // The spinner is hidden so the message stands alone.
        loader.setVisibility(View.GONE);
        message.setText(text);
        message.setVisibility(View.VISIBLE);
    }
}
