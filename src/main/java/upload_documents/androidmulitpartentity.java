/*
 * Builds a multipart/form-data body with Apache httpmime and reports how many bytes have been
 * written while it is sent. Parts go into a MultipartEntityBuilder. The entity is built on first
 * use and reused by every HttpEntity method until another part is added. writeTo wraps the output
 * stream so each write also reports the running byte total to the listener.
 */
package upload_documents;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;

/** A multipart/form-data body (Apache httpmime) that reports the bytes written as it is sent. */
public class androidmulitpartentity implements HttpEntity {

    public interface ProgressListener {
        /**
         * Receives the running total of bytes written so far, not the size of the latest write.
         */
        void transerred(long num);
    }

    private final ProgressListener listener;
    private final MultipartEntityBuilder builder = MultipartEntityBuilder.create();
    private HttpEntity entity;

    public androidmulitpartentity(ProgressListener listener) {
        this.listener = listener;
    }

    public void addPart(String name, ContentBody body) {
        builder.addPart(name, body);
        // Dropping the built entity makes the next call rebuild it with the new part.
        entity = null;
    }

    /**
     * Building lazily lets getContentLength and writeTo agree on the same built entity.
     */
    private HttpEntity entity() {
        if (entity == null) {
            entity = builder.build();
        }
        return entity;
    }

    @Override
    public boolean isRepeatable() {
        return entity().isRepeatable();
    }

    @Override
    public boolean isChunked() {
        return entity().isChunked();
    }

    @Override
    public long getContentLength() {
        return entity().getContentLength();
    }

    @Override
    public Header getContentType() {
        return entity().getContentType();
    }

    @Override
    public Header getContentEncoding() {
        return entity().getContentEncoding();
    }

    @Override
    public InputStream getContent() throws IOException {
        return entity().getContent();
    }

    @Override
    public boolean isStreaming() {
        return entity().isStreaming();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void consumeContent() throws IOException {
        entity().consumeContent();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // The counter belongs to this wrapper, so each writeTo call counts again from 0.
        entity().writeTo(new FilterOutputStream(out) {
            private long transferred;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Writes the whole block to the wrapped stream at once instead of
                // FilterOutputStream's byte-by-byte default; three writes of 4096 bytes report
                // 4096, 8192 and 12288.
                out.write(b, off, len);
                transferred += len;
                listener.transerred(transferred);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                // Single-byte writes add one and report the new total.
                listener.transerred(++transferred);
            }
        });
    }
}
