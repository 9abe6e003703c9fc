package standin.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import standin.Call;
import standin.Part;
import standin.Routes;
import standin.Store;

/**
 * Mood logs (心情日志) and their comments. Seed: moodlog.json (peopleLogs, peopleLogComments).
 * A log row keeps its owner in userId; "mine" = owned by the session's user, subordinates' = owned
 * by users of the orgs below orgId; the search fields filter the logs of all three lists (my
 * comments by their logs). Uploaded files go into the log's three file lists by field.
 */
public class MoodLogPart implements Part {
    private static final String LOGS = "peopleLogs";
    private static final String COMMENTS = "peopleLogComments";
    private static final String[][] FILE_GROUPS = {
            {"attachFiles", "peopleLogFiles"},
            {"contentAttachFiles", "peopleLogContentFiles"},
            {"summaryAttachFiles", "peopleLogSummaryFiles"}};

    @Override
    public void register(Routes routes, Store store) {
        store.load("moodlog");
        routes.on("/peopleLog/findMyPeopleLogs.json",
                call -> call.json(call.page(search(store, call, log -> owner(log).equals(userId(call))))));
        routes.on("/peopleLog/findSubPeopleLogs.json", call -> {
            Set<String> below = below(store, call.param("orgId", call.user().get("orgId").getAsString()));
            call.json(call.page(search(store, call, log -> !owner(log).equals(userId(call))
                    && below.contains(store.find("users", "id", owner(log)).get("orgId").getAsString()))));
        });
        routes.on("/peopleLog/findMyComments.json", call -> {
            List<JsonObject> result = new ArrayList<>();
            Predicate<JsonObject> searched = searched(call);
            for (JsonObject comment : store.where(COMMENTS, c -> c.get("commentUserId").getAsString().equals(userId(call))
                    && searched.test(store.find(LOGS, "id", c.get("logId").getAsString())))) {
                result.add(0, comment(store, comment));
            }
            call.json(call.page(result));
        });
        routes.on("/peopleLog/viewPeopleLog.json", call -> {
            JsonObject log = store.find(LOGS, "id", call.param("peopleLog.id", ""));
            if (log == null) {
                call.fail(404, "日志不存在");
                return;
            }
            JsonObject view = log.deepCopy();
            JsonArray comments = new JsonArray();
            for (JsonObject comment : store.where(COMMENTS, c -> c.get("logId").getAsString().equals(log.get("id").getAsString()))) {
                comments.add(comment(store, comment));
            }
            view.add("comments", comments);
            call.json(view);
        });
        routes.on("/peopleLog/addPeopleLog.json", call -> add(store, call));
        routes.on("/peopleLog/updatePeopleLog.json", call -> {
            JsonObject log = store.find(LOGS, "id", call.param("peopleLog.id", ""));
            if (log == null || !owner(log).equals(userId(call))) {
                call.fail(404, "日志不存在");
                return;
            }
            save(store, call, log);
        });
        routes.on("/peopleLog/deletePeopleLogAttachFile.json", call -> {
            String id = call.param("peopleLogAttachFile.id", "");
            for (JsonObject log : store.where(LOGS, l -> owner(l).equals(userId(call)))) {
                for (String[] group : FILE_GROUPS) {
                    JsonArray files = log.getAsJsonArray(group[1]);
                    for (int i = files.size() - 1; i >= 0; i--) {
                        if (files.get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
                            files.remove(i);
                        }
                    }
                }
            }
            call.text("true");
        });
        routes.on("/peopleLog/saveComment.json", call -> {
            JsonObject log = store.find(LOGS, "id", call.param("logId", ""));
            String text = call.param("comment.comments", "").trim();
            if (log == null || text.isEmpty()) {
                call.text("false");
                return;
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("id", store.nextId());
            comment.addProperty("logId", log.get("id").getAsString());
            comment.addProperty("commentUserId", userId(call));
            comment.addProperty("commentUser", call.user().get("name").getAsString());
            comment.addProperty("commentTime", LocalDate.now().toString());
            comment.addProperty("comments", text);
            store.table(COMMENTS).add(comment);
            call.text("true");
        });
    }

    /** Stores a new log of the session's user from the form (also a service record's copy). */
    static void add(Store store, Call call) throws Exception {
        JsonObject log = new JsonObject();
        log.addProperty("id", store.nextId());
        log.addProperty("userId", userId(call));
        for (String[] group : FILE_GROUPS) {
            log.add(group[1], new JsonArray());
        }
        if (save(store, call, log)) {
            store.table(LOGS).add(log);
        }
    }

    private static String userId(Call call) {
        return call.user().get("id").getAsString();
    }

    private static String owner(JsonObject log) {
        return log.get("userId").getAsString();
    }

    /** The ids of the orgs below orgId (children, their children...). */
    static Set<String> below(Store store, String orgId) {
        Set<String> result = new HashSet<>();
        List<String> pending = new ArrayList<>();
        pending.add(orgId);
        while (!pending.isEmpty()) {
            String parent = pending.remove(0);
            for (JsonObject org : store.where("orgs", o -> o.has("parentId") && o.get("parentId").getAsString().equals(parent))) {
                result.add(org.get("id").getAsString());
                pending.add(org.get("id").getAsString());
            }
        }
        return result;
    }

    /** The logs that pass test and the search fields, newest first. */
    private static List<JsonObject> search(Store store, Call call, Predicate<JsonObject> test) {
        List<JsonObject> logs = store.where(LOGS, test.and(searched(call)));
        logs.sort(Comparator.comparing((JsonObject log) -> text(log, "publishDate"))
                .thenComparing(log -> Long.parseLong(text(log, "id"))).reversed());
        return logs;
    }

    /** Whether a log matches the search fields the request sent (all logs when none). */
    private static Predicate<JsonObject> searched(Call call) {
        String title = call.param("searchPeopleLogVo.title", "");
        String endDate = call.param("searchPeopleLogVo.endDate", "");
        String address = call.param("searchPeopleLogVo.address", "");
        String belonger = call.param("searchPeopleLogVo.belonger", "");
        return log -> text(log, "title").contains(title) && text(log, "address").contains(address)
                && text(log, "belonger").contains(belonger)
                && (endDate.isEmpty() || text(log, "publishDate").compareTo(endDate) <= 0);
    }

    private static String text(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject comment(Store store, JsonObject comment) {
        JsonObject result = comment.deepCopy();
        JsonObject log = store.find(LOGS, "id", comment.get("logId").getAsString());
        result.addProperty("logTitle", log == null ? "" : text(log, "title"));
        return result;
    }

    /** Copies the form's fields and files into log; false (and the message sent) if refused. */
    private static boolean save(Store store, Call call, JsonObject log) throws Exception {
        String title = call.param("peopleLog.title", "");
        String date = call.param("peopleLog.publishDate", "");
        if (title.isEmpty() || date.isEmpty()) {
            call.fail(400, "日志标题和发布日期不能为空");
            return false;
        }
        for (String field : new String[]{"title", "belonger", "publishDate", "address", "contents", "summary", "isAttachment", "serviceRecordId"}) {
            log.addProperty(field, call.param("peopleLog." + field, ""));
        }
        JsonObject org = store.find("orgs", "id", call.param("peopleLog.organization.id", ""));
        if (org != null) {
            JsonObject organization = new JsonObject();
            organization.add("id", org.get("id"));
            organization.add("orgName", org.get("orgName"));
            log.add("organization", organization);
        }
        for (Call.Upload upload : call.files()) {
            for (String[] group : FILE_GROUPS) {
                if (group[0].equals(upload.field)) {
                    JsonObject file = new JsonObject();
                    file.addProperty("id", store.nextId());
                    file.addProperty("fileName", URLDecoder.decode(upload.fileName, "UTF-8"));
                    file.addProperty("fileActualUrl", upload.url);
                    log.getAsJsonArray(group[1]).add(file);
                }
            }
        }
        call.text("true");
        return true;
    }
}
