package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The upload and download URLs: POST /upload takes the app's multipart form (fields "type" and
 * "file") and answers {"fullPath": id, "group": type}, the id ending in the file name's suffix;
 * GET /download/{id} serves those bytes. The catalogues' pictures (the "icon" of gifts, items,
 * themes, games and banners) are the files of stubs/server/art, served the same way by their names.
 */
final class FileService {

    /** The folder of the catalogues' pictures, from the project's folder (where tests and main run). */
    private static final File ART = new File("stubs/server/art");

    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<>();
    private final AtomicInteger mNextId = new AtomicInteger();

    FileService(HttpServer http) throws IOException {
        File[] art = ART.listFiles();
        if (art == null) throw new IOException("no folder " + ART.getAbsolutePath());
        for (File file : art) {
            mFiles.put(file.getName(), Files.readAllBytes(file.toPath()));
        }
        http.createContext("/upload", this::upload);
        http.createContext("/download/", this::download);
    }

    private void upload(HttpExchange exchange) throws IOException {
        try (HttpExchange ex = exchange) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            int b = type == null ? -1 : type.indexOf("boundary=");
            byte[] body = ex.getRequestBody().readAllBytes();
            byte[] file = b < 0 ? null : part(body, "--" + type.substring(b + 9), "name=\"file\"");
            byte[] group = b < 0 ? null : part(body, "--" + type.substring(b + 9), "name=\"type\"");
            if (file == null || file.length == 0) {
                ex.sendResponseHeaders(400, -1);
                return;
            }
            // the id keeps the suffix of the uploaded file's name (".jpg"), by which a download's type is told
            Matcher name = Pattern.compile("name=\"file\"; filename=\"[^\"\n]*?(\\.\\w+)?\"")
                    .matcher(new String(body, StandardCharsets.ISO_8859_1));
            String suffix = name.find() && name.group(1) != null ? name.group(1) : "";
            String id = "f" + mNextId.incrementAndGet() + "-" + Long.toHexString(System.nanoTime()) + suffix;
            mFiles.put(id, file);
            byte[] out = (Json.write(Json.obj("fullPath", id, "group",
                    group == null ? "" : new String(group, StandardCharsets.UTF_8).trim())) + "\n")
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        }
    }

    private void download(HttpExchange exchange) throws IOException {
        try (HttpExchange ex = exchange) {
            byte[] file = mFiles.get(ex.getRequestURI().getPath().substring("/download/".length()));
            if (file == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.sendResponseHeaders(200, file.length);
            ex.getResponseBody().write(file);
        }
    }

    /**
     * The content of the form part whose headers hold name: from the blank line after them to the
     * line break before the next boundary. The app ends its lines with "\n" (a "\r\n" also works).
     */
    private static byte[] part(byte[] body, String boundary, String name) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int at = text.indexOf(name);
        if (at < 0) return null;
        int start = text.indexOf("\n\n", at);
        int crlf = text.indexOf("\r\n\r\n", at);
        start = crlf >= 0 && (start < 0 || crlf < start) ? crlf + 4 : start < 0 ? -1 : start + 2;
        int end = start < 0 ? -1 : text.indexOf(boundary, start);
        if (end < 0) return null;
        end -= text.startsWith("\r\n", end - 2) ? 2 : text.startsWith("\n", end - 1) ? 1 : 0;
        return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }
}
