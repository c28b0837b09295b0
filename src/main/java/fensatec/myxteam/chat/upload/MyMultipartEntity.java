/*
 * Counts the bytes of a multipart body as it is written and tells a listener the running total.
 * The entity's own writeTo sends its output through a wrapping stream. Each write forwards the
 * bytes first, then adds them to the count and reports it.
 */
package fensatec.myxteam.chat.upload;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Multipart entity that reports to its listener the running total of bytes written.
 */
public class MyMultipartEntity extends MultipartEntity {
    public interface ProgressListener {
        /**
         * num is the total written so far in this writeTo call, not the size of the last chunk.
         */
        void transferred(long num);
    }

    /**
     * Called for every write, so it must be non-null, and it runs on whatever thread writes the
     * entity.
     */
    private final ProgressListener listener;

    public MyMultipartEntity(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new FilterOutputStream(outstream) {
            // A new counter for each writeTo call, so a second write of the same entity counts
            // again from zero.
            private long transferred;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                transferred += len;
                listener.transferred(transferred);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                listener.transferred(++transferred);
            }
        });
    }
}
