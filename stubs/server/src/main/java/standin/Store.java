package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

/**
 * The server's data, in memory: named tables of JSON objects, shared by all parts, seeded from
 * JSON files on the class path; uploaded files; counters other parts contribute to.
 */
public class Store {
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, List<ToIntFunction<Call>>> counters = new HashMap<>();
    private final Map<String, Call.Upload> files = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);

    /**
     * Reads standin/&lt;name&gt;.json: an object whose members are tables (arrays of objects),
     * appended to the tables of the same name.
     */
    public void load(String name) {
        String resource = "/standin/" + name + ".json";
        try (InputStream in = Store.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("no seed " + resource);
            }
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            for (Map.Entry<String, JsonElement> table : seed.entrySet()) {
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    table(table.getKey()).add(row.getAsJsonObject());
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The table's rows (created empty if absent); synchronize on it while iterating. */
    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    public List<JsonObject> where(String table, Predicate<JsonObject> test) {
        List<JsonObject> rows = table(table);
        List<JsonObject> result = new ArrayList<>();
        synchronized (rows) {
            for (JsonObject row : rows) {
                if (test.test(row)) {
                    result.add(row);
                }
            }
        }
        return result;
    }

    /** The first row whose member key is the string value, or null. */
    public JsonObject find(String table, String key, String value) {
        List<JsonObject> rows = where(table, row -> row.has(key) && !row.get(key).isJsonNull()
                && row.get(key).getAsString().equals(value));
        return rows.isEmpty() ? null : rows.get(0);
    }

    public String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** A part adds to the number that the counter name reports (e.g. the message counters). */
    public synchronized void addCounter(String name, ToIntFunction<Call> counter) {
        counters.computeIfAbsent(name, k -> new ArrayList<>()).add(counter);
    }

    public synchronized int count(String name, Call call) {
        int sum = 0;
        for (ToIntFunction<Call> counter : counters.getOrDefault(name, Collections.emptyList())) {
            sum += counter.applyAsInt(call);
        }
        return sum;
    }

    public synchronized String saveFile(Call.Upload upload) {
        String id = nextId();
        files.put(id, upload);
        return "/files/" + id + "/" + upload.fileName;
    }

    public synchronized Call.Upload file(String id) {
        return files.get(id);
    }
}
