// Stand-in for the ExoPlayer 2 local-file data source that the player services import as
// `com.google.android.exoplayer2.g.p`: a(spec) opens the file named by the spec's URI (throwing
// p.a_2 when it cannot be read) and a() returns that URI.
package com.google.android.exoplayer2.g;

import android.net.Uri;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class p implements g {

    /** Thrown when the file cannot be opened. */
    public static final class a_2 extends IOException {
        private static final long serialVersionUID = 1L;

        public a_2(IOException cause) {
            super(cause);
        }
    }

    private Uri uri;

    /**
     * Checks that the spec's file can be opened and read, and remembers its URI.
     *
     * @return the file length in bytes
     */
    public long a(i spec) throws a_2 {
        uri = null;
        String path = spec.a.getPath();
        try {
            if (path == null) throw new IOException("not a file URI: " + spec.a);
            RandomAccessFile file = new RandomAccessFile(path, "r");
            try {
                long length = file.length();
                uri = spec.a;
                return length;
            } finally {
                file.close();
            }
        } catch (IOException e) {
            throw new a_2(e);
        }
    }

    /** The URI of the last successfully opened file, or null. */
    @Override
    public Uri a() {
        return uri;
    }
}
