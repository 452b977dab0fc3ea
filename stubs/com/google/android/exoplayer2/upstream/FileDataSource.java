// Stand-in for the ExoPlayer 2 local-file data source that the player services use: open(spec)
// opens the file named by the spec's URI (throwing FileDataSourceException when it cannot be read)
// and getUri() returns that URI.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class FileDataSource implements DataSource {

    /** Thrown when the file cannot be opened. */
    public static final class FileDataSourceException extends IOException {
        private static final long serialVersionUID = 1L;

        public FileDataSourceException(IOException cause) {
            super(cause);
        }
    }

    private Uri uri;

    /**
     * Checks that the spec's file can be opened and read, and remembers its URI.
     *
     * @return the file length in bytes
     */
    public long open(DataSpec spec) throws FileDataSourceException {
        uri = null;
        String path = spec.uri.getPath();
        try {
            if (path == null) throw new IOException("not a file URI: " + spec.uri);
            RandomAccessFile file = new RandomAccessFile(path, "r");
            try {
                long length = file.length();
                uri = spec.uri;
                return length;
            } finally {
                file.close();
            }
        } catch (IOException e) {
            throw new FileDataSourceException(e);
        }
    }

    /** The URI of the last successfully opened file, or null. */
    @Override
    public Uri getUri() {
        return uri;
    }
}
