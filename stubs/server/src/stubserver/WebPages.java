package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The web pages of server_config.json that the in-app browser opens (help, feedback, terms,
 * license, web): GET gives a plain HTML page titled after its path.
 */
final class WebPages {

    WebPages(HttpServer http) {
        for (String page : new String[]{"help", "feedback", "terms", "license", "web"}) {
            http.createContext("/" + page, this::page);
        }
    }

    private void page(HttpExchange exchange) throws IOException {
        try (HttpExchange ex = exchange) {
            String path = ex.getRequestURI().getPath().substring(1);
            String title = "Hula " + path.replace('/', ' ');
            byte[] out = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        }
    }
}
