package standin.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.Call;
import standin.Part;
import standin.Routes;
import standin.Store;

/**
 * Service records (服务记录) with the service teams they are made by, their copy into a mood log,
 * and the epidemic-related services (涉疫服务). Seed: service.json (serviceTeamMembers,
 * serviceRecords, infectionCheckRecords, epidemicManagers).
 * <p>
 * A record row: id, orgId, teamId, occurDate, occurPlace, serviceContent, members
 * [{memberId, memberName, teamId}], objects [{id, objectId, objectName, objectType}],
 * serviceRecordAttachments [{id, fileName, fileActualUrl}]; what the app reads besides
 * (serviceMembers, serviceObjects, teamName, organization) is computed from them. A team member:
 * id, name, teamId, teamName, orgId. Check records and managers: id, name, gender {displayName},
 * mobileNumber, orgId. A stored epidemic service (epidemicServiceRecords): the ids it was given,
 * serviceDate, content and the user.
 */
public class ServiceRecordPart implements Part {
    private static final String P = "/serviceRecord/serviceRecordManage/";
    private static final String E = "/epidemicsControl/epidemicsControlManage/";
    private static final String RECORDS = "serviceRecords";
    private static final String MEMBERS = "serviceTeamMembers";

    @Override
    public void register(Routes routes, Store store) {
        store.load("service");
        routes.on(P + "findServiceRecords.json", call -> {
            String orgId = call.param("serviceRecordVo.organization.id", text(call.user(), "orgId"));
            Set<String> orgs = scope(store, orgId, call.param("serviceRecordVo.displayLevel", "sameGrade"));
            String name = call.param("serviceRecordVo.serviceObjects", "").trim();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject record : store.where(RECORDS, r -> orgs.contains(text(r, "orgId"))
                    && names(r, "objects", "objectName").contains(name))) {
                rows.add(view(store, record));
            }
            rows.sort(Comparator.comparing((JsonObject r) -> Long.parseLong(text(r, "id"))).reversed());
            call.json(call.page(rows));
        });
        routes.on(P + "viewServiceRecord.json", call -> answerRecord(store, call));
        routes.on(P + "prepareUpdateServiceRecord.json", call -> answerRecord(store, call));
        routes.on(P + "addServiceRecord.json", call -> {
            JsonObject record = new JsonObject();
            record.addProperty("id", store.nextId());
            record.add("serviceRecordAttachments", new JsonArray());
            if (save(store, call, record)) {
                store.table(RECORDS).add(record);
            }
        });
        routes.on(P + "updateServiceRecord.json", call -> {
            JsonObject record = store.find(RECORDS, "id", call.param("serviceRecord.id", ""));
            if (record == null) {
                call.fail(404, "服务记录不存在");
                return;
            }
            save(store, call, record);
        });
        routes.on(P + "deleteServiceRecords.json", call -> {
            List<String> ids = ids(call.param("recordIds", ""));
            store.table(RECORDS).removeIf(r -> ids.contains(text(r, "id")));
            call.text("true");
        });
        routes.on(P + "deleteServiceRecordAttachment.json", call -> {
            String id = call.param("attachmentId", "");
            for (JsonObject record : store.where(RECORDS, r -> true)) {
                removeFile(record.getAsJsonArray("serviceRecordAttachments"), id);
            }
            call.text("true");
        });
        routes.on("/serviceRecord/serviceTeamMemberManage/findServiceTeamMembers.json", call -> {
            String orgId = call.param("serviceTeamMemberVo.org.id", text(call.user(), "orgId"));
            String name = call.param("serviceTeamMemberVo.nameKey", "").trim();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject member : store.where(MEMBERS, m -> text(m, "orgId").equals(orgId)
                    && text(m, "name").contains(name))) {
                JsonObject row = new JsonObject();
                row.addProperty("label", text(member, "name"));
                row.addProperty("desc", text(member, "teamName"));
                row.addProperty("teamId", text(member, "teamId"));
                row.addProperty("value", text(member, "id") + "-" + text(member, "name") + "-" + text(member, "teamId"));
                rows.add(row);
            }
            call.json(call.page(rows));
        });
        routes.on("/peopleLog/addPeopleLogByServiceRecord.json", call -> MoodLogPart.add(store, call));

        routes.on(E + "findInfectionCheckRecords.json", call -> people(store, call, "infectionCheckRecords"));
        routes.on(E + "findEpidemicManagers.json", call -> people(store, call, "epidemicManagers"));
        routes.on(E + "addServiceRecords.json", call -> {
            List<String> objects = ids(call.param("infectionCheckRecordIds", ""));
            List<String> servers = ids(call.param("serverIds", ""));
            String content = call.param("content", "").trim();
            if (objects.isEmpty() || servers.isEmpty() || content.isEmpty()
                    || !exist(store, "infectionCheckRecords", objects) || !exist(store, "epidemicManagers", servers)) {
                call.fail(400, "请选择服务对象和服务人员并填写服务内容");
                return;
            }
            JsonObject service = new JsonObject();
            service.addProperty("id", store.nextId());
            service.add("infectionCheckRecordIds", array(objects));
            service.add("serverIds", array(servers));
            service.addProperty("serviceDate", call.param("serviceDate", ""));
            service.addProperty("content", content);
            service.addProperty("userId", text(call.user(), "id"));
            store.table("epidemicServiceRecords").add(service);
            call.text("true");
        });
    }

    /** The org itself (sameGrade), the orgs just below it (directJurisdiction), or both and all below. */
    private static Set<String> scope(Store store, String orgId, String level) {
        Set<String> orgs = new HashSet<>();
        if ("directJurisdiction".equals(level)) {
            for (JsonObject org : store.where("orgs", o -> orgId.equals(text(o, "parentId")))) {
                orgs.add(text(org, "id"));
            }
            return orgs;
        }
        orgs.add(orgId);
        if ("allJurisdiction".equals(level)) {
            orgs.addAll(MoodLogPart.below(store, orgId));
        }
        return orgs;
    }

    private static void answerRecord(Store store, Call call) throws Exception {
        JsonObject record = store.find(RECORDS, "id", call.param("serviceRecord.id", ""));
        if (record == null) {
            call.fail(404, "服务记录不存在");
            return;
        }
        call.json(view(store, record));
    }

    /** The record as the app reads it, in the list and in the editor. */
    private static JsonObject view(Store store, JsonObject record) {
        JsonObject view = record.deepCopy();
        view.addProperty("serviceMembers", names(record, "members", "memberName"));
        view.addProperty("serviceObjects", names(record, "objects", "objectName"));
        JsonObject member = store.find(MEMBERS, "teamId", text(record, "teamId"));
        view.addProperty("teamName", member == null ? "" : text(member, "teamName"));
        JsonObject org = store.find("orgs", "id", text(record, "orgId"));
        JsonObject organization = new JsonObject();
        organization.addProperty("id", text(record, "orgId"));
        organization.addProperty("orgName", org == null ? "" : text(org, "orgName"));
        view.add("organization", organization);
        return view;
    }

    /** Copies the form's fields and files into record; false (and the message sent) if refused. */
    private static boolean save(Store store, Call call, JsonObject record) throws Exception {
        String date = call.param("serviceRecord.occurDate", "");
        JsonArray members = parts(call.param("serviceRecord.serviceMembers", ""), "memberId", "memberName", "teamId");
        JsonObject org = store.find("orgs", "id", call.param("serviceRecord.organization.id", ""));
        if (date.isEmpty() || members.size() == 0 || org == null) {
            call.fail(400, "请选择服务时间和服务成员");
            return false;
        }
        record.addProperty("orgId", text(org, "id"));
        record.addProperty("teamId", call.param("serviceRecord.teamId", ""));
        record.addProperty("occurDate", date);
        record.addProperty("occurPlace", call.param("serviceRecord.occurPlace", ""));
        record.addProperty("serviceContent", call.param("serviceRecord.serviceContent", ""));
        record.add("members", members);
        JsonArray objects = parts(call.param("serviceRecord.serviceObjects", ""), "objectId", "objectName", "objectType");
        for (JsonElement object : objects) {
            object.getAsJsonObject().addProperty("id", store.nextId());
        }
        record.add("objects", objects);
        for (Call.Upload upload : call.files()) {
            record.getAsJsonArray("serviceRecordAttachments").add(file(store, upload));
        }
        call.text("true");
        return true;
    }

    /** An uploaded file as the app reads it (its name as the user gave it). */
    static JsonObject file(Store store, Call.Upload upload) throws Exception {
        JsonObject file = new JsonObject();
        file.addProperty("id", store.nextId());
        file.addProperty("fileName", URLDecoder.decode(upload.fileName, "UTF-8"));
        file.addProperty("fileActualUrl", upload.url);
        return file;
    }

    static void removeFile(JsonArray files, String id) {
        for (int i = files.size() - 1; i >= 0; i--) {
            if (text(files.get(i).getAsJsonObject(), "id").equals(id)) {
                files.remove(i);
            }
        }
    }

    /** "a-b-c,d-e-f" as [{k1: a, k2: b, k3: c}, ...]. */
    private static JsonArray parts(String joined, String... keys) {
        JsonArray result = new JsonArray();
        for (String entry : ids(joined)) {
            String[] values = entry.split("-", keys.length);
            JsonObject item = new JsonObject();
            for (int i = 0; i < keys.length && i < values.length; i++) {
                item.addProperty(keys[i], values[i]);
            }
            result.add(item);
        }
        return result;
    }

    /** The check records or managers in the user's jurisdiction, by name, paged by pageNum/pageSize. */
    private static void people(Store store, Call call, String table) throws Exception {
        Set<String> orgs = scope(store, text(call.user(), "orgId"), "allJurisdiction");
        String name = call.param("name", "").trim();
        List<JsonObject> rows = store.where(table, p -> orgs.contains(text(p, "orgId")) && text(p, "name").contains(name));
        rows.sort(Comparator.comparing((JsonObject p) -> text(p, "id")));
        if ("desc".equals(call.param("sord"))) {
            Collections.reverse(rows);
        }
        call.json(call.page(rows, "pageNum", "pageSize"));
    }

    private static boolean exist(Store store, String table, List<String> ids) {
        for (String id : ids) {
            if (store.find(table, "id", id) == null) {
                return false;
            }
        }
        return true;
    }

    /** "1,2," as [1, 2]. */
    private static List<String> ids(String joined) {
        List<String> ids = new ArrayList<>();
        for (String id : joined.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private static JsonArray array(List<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    /** The items' key values joined by ",". */
    private static String names(JsonObject row, String list, String key) {
        List<String> names = new ArrayList<>();
        JsonArray items = row.getAsJsonArray(list);
        for (int i = 0; items != null && i < items.size(); i++) {
            names.add(text(items.get(i).getAsJsonObject(), key));
        }
        return String.join(",", names);
    }

    private static String text(JsonObject row, String key) {
        JsonElement value = row == null ? null : row.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
