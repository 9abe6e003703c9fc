package standin.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import standin.Call;
import standin.Part;
import standin.Routes;
import standin.Store;

/**
 * Daily patrols (日常巡查) of the session's user. Seed: patrol.json (gridInspections). A patrol:
 * id, userId, user {name}, startDate and endDate ("yyyy-MM-dd HH:mm:ss"), createDate, description,
 * haveFindAbnormal, attachFiles [{id, fileName, fileActualUrl}] and footprints, the points
 * [{lon, lat, positionTime}] the app recorded while the patrol ran.
 */
public class PatrolPart implements Part {
    private static final String P = "/gridInspection/gridInspectionManage/";
    private static final String PATROLS = "gridInspections";

    @Override
    public void register(Routes routes, Store store) {
        store.load("patrol");
        routes.on(P + "findGridInspections.json", call -> {
            String from = call.param("gridInspection.searchStartDate", "");
            String to = call.param("gridInspection.searchEndDate", "");
            List<JsonObject> rows = store.where(PATROLS, p -> mine(call, p)
                    && (from.isEmpty() || day(p).compareTo(from) >= 0) && (to.isEmpty() || day(p).compareTo(to) <= 0));
            rows.sort(Comparator.comparing((JsonObject p) -> Long.parseLong(text(p, "id"))).reversed());
            call.json(call.page(rows));
        });
        routes.on(P + "addGridInspection.json", call -> {
            String start = call.param("gridInspection.startDate", "");
            String end = call.param("gridInspection.endDate", "");
            if (start.isEmpty() || end.isEmpty() || call.param("gridInspection.description", "").isEmpty()) {
                call.fail(400, "巡查时间和巡查内容不能为空");
                return;
            }
            JsonObject patrol = new JsonObject();
            patrol.addProperty("id", store.nextId());
            patrol.addProperty("userId", text(call.user(), "id"));
            JsonObject user = new JsonObject();
            user.addProperty("name", text(call.user(), "name"));
            patrol.add("user", user);
            patrol.addProperty("startDate", start);
            patrol.addProperty("endDate", end);
            patrol.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            patrol.add("footprints", JsonParser.parseString(call.param("gridInspection.footPrintJson", "[]")));
            patrol.add("attachFiles", new JsonArray());
            save(store, call, patrol);
            store.table(PATROLS).add(patrol);
            call.text("true");
        });
        routes.on(P + "updateGridInspection.json", call -> {
            JsonObject patrol = store.find(PATROLS, "id", call.param("gridInspection.id", ""));
            if (patrol == null || !mine(call, patrol) || call.param("gridInspection.description", "").isEmpty()) {
                call.fail(400, "巡查内容不能为空");
                return;
            }
            save(store, call, patrol);
            call.text("true");
        });
        routes.on(P + "deleteGridInspection.json", call -> {
            String id = call.param("gridInspection.id", "");
            call.text(String.valueOf(store.table(PATROLS).removeIf(p -> mine(call, p) && text(p, "id").equals(id))));
        });
        routes.on(P + "deleteAttachFile.json", call -> {
            String id = call.param("id", "");
            for (JsonObject patrol : store.where(PATROLS, p -> mine(call, p))) {
                ServiceRecordPart.removeFile(patrol.getAsJsonArray("attachFiles"), id);
            }
            call.text("true");
        });
    }

    /** The description, the abnormality and the uploaded files of the form. */
    private static void save(Store store, Call call, JsonObject patrol) throws Exception {
        patrol.addProperty("description", call.param("gridInspection.description", ""));
        patrol.addProperty("haveFindAbnormal", "true".equals(call.param("gridInspection.haveFindAbnormal")));
        for (Call.Upload upload : call.files()) {
            patrol.getAsJsonArray("attachFiles").add(ServiceRecordPart.file(store, upload));
        }
    }

    private static boolean mine(Call call, JsonObject patrol) {
        return text(patrol, "userId").equals(text(call.user(), "id"));
    }

    /** The day (yyyy-MM-dd) the patrol started. */
    private static String day(JsonObject patrol) {
        return text(patrol, "startDate").substring(0, 10);
    }

    private static String text(JsonObject row, String key) {
        JsonElement value = row == null ? null : row.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
