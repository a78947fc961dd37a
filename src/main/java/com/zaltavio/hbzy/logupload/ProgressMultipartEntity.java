/*
 * Sends multipart data while counting bytes. writeTo wraps the destination stream in a filter, and
 * each write passes on the running total of bytes written so far. The listener is called on
 * whatever thread writes the entity.
 */
package com.zaltavio.hbzy.logupload;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {

    public interface ProgressListener {
        void onProgress(long transferred);
    }

    private final ProgressListener listener;

    public ProgressMultipartEntity(ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // Wrapping the stream here means boundaries and part headers are counted too, in line with
        // getContentLength.
        super.writeTo(new ProgressOutputStream(outstream, listener));
    }

    public static class ProgressOutputStream extends FilterOutputStream {
        private final ProgressListener listener;
        private long bytesWritten;

        public ProgressOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
            bytesWritten = 0;
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            // Passes the whole chunk to the wrapped stream at once instead of FilterOutputStream's
            // byte-by-byte default, then adds its full length.
            out.write(buffer, offset, length);
            bytesWritten += length;
            // Reports a running total, so two 4096-byte writes report 4096 and then 8192.
            listener.onProgress(bytesWritten);
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            bytesWritten++;
            listener.onProgress(bytesWritten);
        }
    }
}
