package stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The app's packet frame, big-endian: int body length, byte header, byte flags, int id, byte lrc,
 * body. Flag 2 marks a GZIP body. A lone byte -128 on the socket is a heartbeat (no frame).
 */
final class Frame {

    static final int HEAD = 11;
    static final int COMPRESS = 2;

    final byte header;
    final byte flags;
    final int id;
    /** Already unpacked. */
    final byte[] body;

    private Frame(byte header, byte flags, int id, byte[] body) {
        this.header = header;
        this.flags = flags;
        this.id = id;
        this.body = body;
    }

    boolean compressed() {
        return (flags & COMPRESS) != 0;
    }

    /** One whole frame; null when the bytes are shorter than the head or the declared body. */
    static Frame read(byte[] data) {
        ByteBuffer in = ByteBuffer.wrap(data);
        if (in.remaining() < HEAD) return null;
        int length = in.getInt();
        byte header = in.get();
        byte flags = in.get();
        int id = in.getInt();
        in.get();
        if (length < 0 || in.remaining() < length) return null;
        byte[] body = new byte[length];
        in.get(body);
        return new Frame(header, flags, id, (flags & COMPRESS) != 0 ? gunzip(body) : body);
    }

    static byte[] write(byte header, int id, boolean compress, byte[] body) {
        byte[] packed = compress ? gzip(body) : body;
        return ByteBuffer.allocate(HEAD + packed.length).putInt(packed.length).put(header)
                .put((byte) (compress ? COMPRESS : 0)).putInt(id).put((byte) 0).put(packed).array();
    }

    private static byte[] gzip(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static byte[] gunzip(byte[] data) {
        try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return gz.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
