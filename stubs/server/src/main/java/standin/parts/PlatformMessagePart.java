package standin.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import standin.Call;
import standin.Part;
import standin.Routes;
import standin.Store;

/**
 * My groups (a user's own named lists of contacts) and platform messages. A sent message is one
 * row of "platformMessages": it is in the sender's outbox and in each receiver's inbox (read and
 * deleted per receiver); the unread ones count as personnelMessageNum. Seed: msg.json.
 */
public class PlatformMessagePart implements Part {
    private static final String GROUPS = "myGroups";
    private static final String MESSAGES = "platformMessages";

    @Override
    public void register(Routes routes, Store store) {
        store.load("msg");
        store.addCounter("personnelMessageNum", call -> (int) inbox(store, call).stream()
                .filter(m -> !has(m, "readBy", userId(call))).count());

        routes.on("/contacter/myGroupManage/findMyGroups.json", call -> {
            JsonArray groups = new JsonArray();
            for (JsonObject group : store.where(GROUPS, g -> g.get("ownerId").getAsString().equals(userId(call)))) {
                JsonObject result = new JsonObject();
                result.add("myGroup_id", group.get("id"));
                result.add("myGroup_name", group.get("name"));
                result.add("myGroup_remark", group.get("remark"));
                JsonArray members = new JsonArray();
                for (JsonElement id : group.getAsJsonArray("memberIds")) {
                    JsonObject user = store.find("users", "id", id.getAsString());
                    JsonObject member = new JsonObject();
                    member.add("id", id);
                    member.add("name", user.get("name"));
                    members.add(member);
                }
                result.add("singleContacters", members);
                groups.add(result);
            }
            call.json(groups);
        });
        routes.on("/contacter/myGroupManage/addMyGroup.json", call -> {
            JsonObject group = new JsonObject();
            group.addProperty("id", store.nextId());
            group.addProperty("ownerId", userId(call));
            if (fillGroup(store, call, group)) {
                store.table(GROUPS).add(group);
                call.text("true");
            }
        });
        routes.on("/contacter/myGroupManage/updateMyGroup.json", call -> {
            JsonObject group = store.find(GROUPS, "id", call.param("myGroup.id", ""));
            if (group == null || !group.get("ownerId").getAsString().equals(userId(call))) {
                call.fail(404, "群组不存在");
            } else if (fillGroup(store, call, group)) {
                call.text("true");
            }
        });

        routes.on("/platformMessage/inboxManage/findInboxMessages.json",
                call -> call.json(call.page(rows(store, call, newestFirst(inbox(store, call))))));
        routes.on("/platformMessage/outboxManage/findOutboxMessages.json",
                call -> call.json(call.page(rows(store, call, newestFirst(outbox(store, call))))));
        routes.on("/platformMessage/inboxManage/viewInboxMessage.json", call -> {
            JsonObject message = byId(inbox(store, call), call.param("platformMessage.id", ""));
            if (message == null) {
                call.fail(404, "消息不存在");
                return;
            }
            if (!has(message, "readBy", userId(call))) {
                message.getAsJsonArray("readBy").add(userId(call));
            }
            call.json(detail(store, message));
        });
        routes.on("/platformMessage/outboxManage/viewOutboxMessage.json", call -> {
            JsonObject message = byId(outbox(store, call), call.param("platformMessage.id", ""));
            if (message == null) {
                call.fail(404, "消息不存在");
                return;
            }
            call.json(detail(store, message));
        });
        routes.on("/platformMessage/inboxManage/deleteInboxMessages.json", call -> {
            for (String id : call.param("ids", "").split(",")) {
                JsonObject message = byId(inbox(store, call), id);
                if (message != null) {
                    message.getAsJsonArray("deletedBy").add(userId(call));
                }
            }
            call.text("true");
        });
        routes.on("/platformMessage/outboxManage/deleteOutboxMessages.json", call -> {
            for (String id : call.param("deleteIds", "").split(",")) {
                JsonObject message = byId(outbox(store, call), id);
                if (message != null) {
                    message.addProperty("senderDeleted", true);
                }
            }
            call.text("true");
        });
        routes.on("/platformMessage/outboxManage/sendMessage.json",
                call -> send(store, call, call.param("userReceivers", ""), null));
        routes.on("/platformMessage/inboxManage/replyMessage.json", call -> {
            JsonObject original = byId(inbox(store, call), call.param("platformMessage.replyMessageId", ""));
            if (original == null) {
                call.fail(404, "消息不存在");
                return;
            }
            send(store, call, call.param("platformMessage.receiverId", ""), original.get("id").getAsString());
        });
    }

    private static String userId(Call call) {
        return call.user().get("id").getAsString();
    }

    private static boolean has(JsonObject row, String member, String value) {
        return row.getAsJsonArray(member).contains(new JsonPrimitive(value));
    }

    /** Name and remark from the request; members: contacterIdss, ids of users. */
    private static boolean fillGroup(Store store, Call call, JsonObject group) throws Exception {
        String name = call.param("myGroup.name", "").trim();
        JsonArray members = users(store, call.param("contacterIdss", ""));
        if (name.length() < 2 || members.size() == 0) {
            call.fail(400, "群组名称不能少于2个字，且至少有一个成员");
            return false;
        }
        group.addProperty("name", name);
        group.addProperty("remark", call.param("myGroup.remark", ""));
        group.add("memberIds", members);
        return true;
    }

    /** The ids of the comma-joined list that are users. */
    private static JsonArray users(Store store, String ids) {
        JsonArray users = new JsonArray();
        for (String id : ids.split(",")) {
            if (store.find("users", "id", id.trim()) != null && !users.contains(new JsonPrimitive(id.trim()))) {
                users.add(id.trim());
            }
        }
        return users;
    }

    private static List<JsonObject> inbox(Store store, Call call) {
        return store.where(MESSAGES, m -> has(m, "receiverIds", userId(call)) && !has(m, "deletedBy", userId(call)));
    }

    private static List<JsonObject> outbox(Store store, Call call) {
        return store.where(MESSAGES, m -> m.get("senderId").getAsString().equals(userId(call))
                && !m.get("senderDeleted").getAsBoolean());
    }

    private static JsonObject byId(List<JsonObject> messages, String id) {
        for (JsonObject message : messages) {
            if (message.get("id").getAsString().equals(id)) {
                return message;
            }
        }
        return null;
    }

    /** By sendDate, the later first; of two sent in the same second, the one stored later first. */
    private static List<JsonObject> newestFirst(List<JsonObject> messages) {
        List<JsonObject> sorted = new ArrayList<>(messages);
        Collections.reverse(sorted);
        sorted.sort((a, b) -> b.get("sendDate").getAsString().compareTo(a.get("sendDate").getAsString()));
        return sorted;
    }

    /** The list rows: readState 0 while the asking receiver hasn't opened it. */
    private static List<JsonObject> rows(Store store, Call call, List<JsonObject> messages) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject message : messages) {
            JsonObject row = new JsonObject();
            for (String member : new String[]{"id", "title", "content", "sendDate", "receiverNames"}) {
                row.add(member, message.get(member));
            }
            row.add("senderName", store.find("users", "id", message.get("senderId").getAsString()).get("name"));
            row.addProperty("hasAttachFiles", message.getAsJsonArray("attachFiles").size() > 0);
            row.addProperty("readState", message.get("senderId").getAsString().equals(userId(call))
                    || has(message, "readBy", userId(call)) ? 1 : 0);
            rows.add(row);
        }
        return rows;
    }

    private static JsonObject detail(Store store, JsonObject message) {
        JsonObject detail = new JsonObject();
        for (String member : new String[]{"id", "title", "content", "sendDate", "receiverNames", "receiverType",
                "sendType"}) {
            detail.add(member, message.get(member));
        }
        JsonObject sender = BasePart.userInfo(store, store.find("users", "id", message.get("senderId").getAsString()));
        detail.add("sender", sender);
        detail.add("senderName", sender.get("name"));
        detail.add("pmAttachFiles", message.get("attachFiles"));
        return detail;
    }

    /** Stores a message from the caller to the users of the comma-joined ids, with the uploads. */
    private static void send(Store store, Call call, String receiverIds, String replyMessageId) throws Exception {
        JsonArray receivers = users(store, receiverIds);
        if (receivers.size() == 0) {
            call.fail(400, "收件人不能为空");
            return;
        }
        List<String> names = new ArrayList<>();
        for (JsonElement id : receivers) {
            names.add(store.find("users", "id", id.getAsString()).get("name").getAsString());
        }
        JsonArray files = new JsonArray();
        for (Call.Upload upload : call.files()) {
            JsonObject file = new JsonObject();
            file.addProperty("fileActualUrl", upload.url);
            file.addProperty("fileName", URLDecoder.decode(upload.fileName, StandardCharsets.UTF_8.name()));
            files.add(file);
        }
        JsonObject message = new JsonObject();
        message.addProperty("id", store.nextId());
        message.addProperty("title", call.param("platformMessage.title", ""));
        message.addProperty("content", call.param("platformMessage.content", ""));
        message.addProperty("senderId", userId(call));
        message.add("receiverIds", receivers);
        message.addProperty("receiverNames", String.join(",", names));
        message.addProperty("receiverType", "user");
        message.addProperty("sendDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        message.addProperty("sendType", Integer.parseInt(call.param("platformMessage.sendType", "0")));
        message.addProperty("replyMessageId", replyMessageId);
        message.add("attachFiles", files);
        message.add("readBy", new JsonArray());
        message.add("deletedBy", new JsonArray());
        message.addProperty("senderDeleted", false);
        store.table(MESSAGES).add(message);
        call.text("true");
    }
}
