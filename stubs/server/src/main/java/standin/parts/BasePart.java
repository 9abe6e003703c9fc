package standin.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import standin.Part;
import standin.Routes;
import standin.Store;

/**
 * The foundation's paths: login, the logged-in user, the organisation tree, the app version,
 * the message counters and the dictionaries. Seed: base.json (users, orgs, appVersions,
 * dictItems).
 */
public class BasePart implements Part {

    @Override
    public void register(Routes routes, Store store) {
        store.load("base");
        routes.open("/login.json", call -> {
            JsonObject user = store.find("users", "userName", call.param("userName", ""));
            if (user == null || !user.get("password").getAsString().equals(call.param("password"))) {
                call.fail(403, "用户名或密码错误");
                return;
            }
            call.login(user);
            call.text("true");
        });
        routes.on("/getUserInfo.json", call -> call.json(userInfo(store, call.user())));
        routes.on("/orgInfo.json", call -> {
            String orgId = call.param("orgId", call.user().get("orgId").getAsString());
            JsonObject org = store.find("orgs", "id", orgId);
            if (org == null) {
                call.fail(404, "组织机构不存在");
                return;
            }
            JsonObject result = new JsonObject();
            result.add("currentOrg", org(store, org));
            JsonArray children = new JsonArray();
            for (JsonObject child : store.where("orgs", o -> orgId.equals(parentId(o)))) {
                children.add(org(store, child));
            }
            result.add("childOrgList", children);
            call.json(result);
        });
        routes.on("/updateApp.json", call -> {
            JsonObject version = store.find("appVersions", "versionType", call.param("versionType", "cmcc"));
            call.json(version == null ? new JsonObject() : version);
        });
        routes.on("/msgNum.json", call -> {
            JsonObject result = new JsonObject();
            result.addProperty("myNeedDoNum", store.count("myNeedDoNum", call));
            result.addProperty("personnelMessageNum", store.count("personnelMessageNum", call));
            call.json(result);
        });
        routes.on("/dicts.json", call -> call.json(store.where("dictItems",
                d -> d.get("domainName").getAsString().equals(call.param("domainNames")))));
    }

    private static String parentId(JsonObject org) {
        return org.has("parentId") ? org.get("parentId").getAsString() : null;
    }

    /** The org as the app parses it, with subCount = its number of children. */
    static JsonObject org(Store store, JsonObject row) {
        JsonObject org = row.deepCopy();
        String id = row.get("id").getAsString();
        org.addProperty("subCount", store.where("orgs", o -> id.equals(parentId(o))).size());
        return org;
    }

    /** The user as the app parses it: no password, the organization in place of orgId. */
    static JsonObject userInfo(Store store, JsonObject user) {
        JsonObject info = user.deepCopy();
        info.remove("password");
        info.add("organization", org(store, store.find("orgs", "id", user.get("orgId").getAsString())));
        info.remove("orgId");
        return info;
    }
}
