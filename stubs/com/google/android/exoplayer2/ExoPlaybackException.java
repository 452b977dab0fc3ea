// Stand-in for the ExoPlayer 2 playback exception that the player services use: what
// SimpleExoPlayer hands to the listeners' error callback.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    private static final long serialVersionUID = 1L;

    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
