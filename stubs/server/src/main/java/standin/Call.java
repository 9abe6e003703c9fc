package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * One request: its parameters (query string, urlencoded or multipart body), uploaded files, the
 * session's user, and the answer.
 */
public class Call {
    /** Page size when the app sends no "rows" (the app's rows_in_page). */
    public static final int DEFAULT_ROWS = 10;
    static final Gson GSON = new Gson();

    /** An uploaded file, kept in the store and served back at url. */
    public static class Upload {
        public String field;
        public String fileName;
        public String contentType;
        public byte[] data;
        public String url;
    }

    private final HttpExchange exchange;
    private final Store store;
    private final Map<String, JsonObject> sessions;
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private final List<Upload> uploads = new ArrayList<>();
    private String sessionId;
    private boolean answered;

    Call(HttpExchange exchange, Store store, Map<String, JsonObject> sessions) throws IOException {
        this.exchange = exchange;
        this.store = store;
        this.sessions = sessions;
        parseUrlencoded(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""));
        } else {
            parseUrlencoded(new String(body, StandardCharsets.UTF_8));
        }
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        Matcher m = Pattern.compile("JSESSIONID=([\\w-]+)").matcher(cookies == null ? "" : cookies);
        if (m.find()) {
            sessionId = m.group(1);
        }
    }

    public Store store() {
        return store;
    }

    public String path() {
        return exchange.getRequestURI().getPath();
    }

    /** The first value of the parameter, or null. */
    public String param(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public String param(String name, String defaultValue) {
        String value = param(name);
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    public int intParam(String name, int defaultValue) {
        return Integer.parseInt(param(name, String.valueOf(defaultValue)));
    }

    public List<String> params(String name) {
        return params.getOrDefault(name, Collections.emptyList());
    }

    /** The uploaded files (already stored: each has its url). */
    public List<Upload> files() {
        return uploads;
    }

    /** The logged-in user of this session, or null. */
    public JsonObject user() {
        return sessionId == null ? null : sessions.get(sessionId);
    }

    /** Starts a session for user and sets its cookie. */
    public void login(JsonObject user) {
        sessionId = java.util.UUID.randomUUID().toString();
        sessions.put(sessionId, user);
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sessionId + "; Path=/");
    }

    /** Answers 200 with the JSON of value (a JsonElement, bean, list or map). */
    public void json(Object value) throws IOException {
        send(200, "application/json", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    /** Answers 200 with plain text (e.g. the body "true" that the app checks). */
    public void text(String text) throws IOException {
        send(200, "text/plain", text.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers 200 with a file's bytes (e.g. a picture) of that content type. */
    public void bytes(String type, byte[] body) throws IOException {
        send(200, type, body);
    }

    /** Answers 200 with a PNG picture of that size filled with one colour (0xRRGGBB). */
    public void picture(int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        bytes("image/png", png.toByteArray());
    }

    /** Answers an error status; the app shows message to the user. */
    public void fail(int status, String message) throws IOException {
        send(status, "text/plain", message.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * One page of all (params "page" from 1 and "rows"): {"page","total","records","rows"};
     * past the end "rows" is [].
     */
    public JsonObject page(List<?> all) {
        return page(all, "page", "rows");
    }

    /** page(all) with other names of the page and rows parameters (e.g. pageNum, pageSize). */
    public JsonObject page(List<?> all, String pageParam, String rowsParam) {
        int page = intParam(pageParam, 1);
        int rows = intParam(rowsParam, DEFAULT_ROWS);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * rows; i >= 0 && i < Math.min(all.size(), page * rows); i++) {
            list.add(GSON.toJsonTree(all.get(i)));
        }
        JsonObject result = new JsonObject();
        result.addProperty("page", page);
        result.addProperty("total", (all.size() + rows - 1) / rows);
        result.addProperty("records", all.size());
        result.add("rows", list);
        return result;
    }

    void send(int status, String type, byte[] body) throws IOException {
        answered = true;
        exchange.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    boolean answered() {
        return answered;
    }

    private void add(String name, String value) {
        params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    private void parseUrlencoded(String text) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            add(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = header(headers, "name");
            String fileName = header(headers, "filename");
            if (fileName == null) {
                add(name, new String(data, StandardCharsets.UTF_8));
            } else {
                Upload upload = new Upload();
                upload.field = name;
                upload.fileName = fileName;
                Matcher type = Pattern.compile("(?i)Content-Type:\\s*(\\S+)").matcher(headers);
                upload.contentType = type.find() ? type.group(1) : "application/octet-stream";
                upload.data = data;
                upload.url = store.saveFile(upload);
                uploads.add(upload);
            }
            start = next;
        }
    }

    private static String header(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
