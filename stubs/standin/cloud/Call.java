// Stand-in for the cloud service: one request to the stand-in server and its answer. Not the real service.
package standin.cloud;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request as a route sees it (method, path variables, query, headers, JSON body) and the means
 * to answer it.
 */
public class Call {
    private final HttpExchange exchange;
    private final Map<String, String> vars;
    private final Map<String, String> query = new LinkedHashMap<>();
    private JsonNode body;
    private boolean answered;
    private boolean kept;

    Call(HttpExchange exchange, Map<String, String> vars) {
        this.exchange = exchange;
        this.vars = vars;
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                query.put(key, value);
            }
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    public String path() {
        return exchange.getRequestURI().getPath();
    }

    /** The value of a {name} segment of the route's pattern. */
    public String var(String name) {
        return vars.get(name);
    }

    /** A query parameter, or null. */
    public String query(String name) {
        return query.get(name);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The token of an "Authorization: Bearer" header, or null. */
    public String bearerToken() {
        String authorization = header("Authorization");
        if (authorization != null && authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
            String token = authorization.substring(7).trim();
            return token.isEmpty() ? null : token;
        }
        return null;
    }

    /** The JSON body; a missing node when there is none, a 400 when it isn't JSON. */
    public JsonNode body() throws IOException {
        if (body == null) {
            byte[] bytes = readAll(exchange.getRequestBody());
            if (bytes.length == 0) {
                body = MissingNode.getInstance();
            } else {
                try {
                    body = Json.MAPPER.readTree(bytes);
                } catch (JsonProcessingException e) {
                    throw HttpError.api(400, "invalid_request", "The body is not JSON");
                }
            }
        }
        return body;
    }

    /** The body, which must be a JSON object (else 400). */
    public ObjectNode bodyObject() throws IOException {
        JsonNode node = body();
        if (!node.isObject()) {
            throw HttpError.api(400, "invalid_request", "The body must be a JSON object");
        }
        return (ObjectNode) node;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Answers with this value (a JsonNode, map, list or bean) as JSON. */
    public void json(int status, Object value) throws IOException {
        send(status, Json.MAPPER.writeValueAsBytes(value));
    }

    public void ok(Object value) throws IOException {
        json(200, value);
    }

    /** Answers 200 with an empty JSON object, for calls whose answer carries nothing. */
    public void done() throws IOException {
        json(200, Json.object());
    }

    public void setHeader(String name, String value) {
        exchange.getResponseHeaders().set(name, value);
    }

    private void send(int status, byte[] bytes) throws IOException {
        answered = true;
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Answers with this status and a body of unknown length (sent chunked) that stays open after
     * the route returns: the caller writes it, from any thread, and closes it (then closeKept()).
     */
    public OutputStream keepOpen(int status, String contentType) throws IOException {
        answered = true;
        kept = true;
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(status, 0);
        return exchange.getResponseBody();
    }

    /** Ends the exchange of a body kept open. */
    public void closeKept() {
        exchange.close();
    }

    boolean isAnswered() {
        return answered;
    }

    boolean isKeptOpen() {
        return kept;
    }
}
