package standin.parts;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.Part;
import standin.Routes;
import standin.Store;

/**
 * The contact directory: the users of an organisation's upper, current or lower level
 * (contacterVo.gridType previousGrid/currentGrid/nextGrid), or those of all three whose name holds
 * contacterVo.searchInfo; paged. Every user is a contact (the push/call id is "aaabbb" + mobile).
 * Seed: contact.json (more users of the org tree in base.json).
 */
public class ContactPart implements Part {

    @Override
    public void register(Routes routes, Store store) {
        store.load("contact");
        routes.on("/contacter/contacterManage/findContacters.json", call -> {
            String orgId = call.param("contacterVo.organization.id", call.user().get("orgId").getAsString());
            String search = call.param("contacterVo.searchInfo");
            Set<String> orgIds = new HashSet<>();
            if (search != null) {
                for (String gridType : new String[]{"previousGrid", "currentGrid", "nextGrid"}) {
                    orgIds.addAll(orgIds(store, orgId, gridType));
                }
            } else {
                orgIds.addAll(orgIds(store, orgId, call.param("contacterVo.gridType", "currentGrid")));
            }
            List<JsonObject> contacts = new ArrayList<>();
            for (JsonObject user : store.where("users", u -> orgIds.contains(u.get("orgId").getAsString())
                    && (search == null || u.get("name").getAsString().contains(search)))) {
                JsonObject contact = new JsonObject();
                contact.add("id", user.get("id"));
                contact.add("name", user.get("name"));
                contact.add("mobile", user.get("mobile"));
                contacts.add(contact);
            }
            call.json(call.page(contacts));
        });
    }

    /** The org above orgId, orgId itself, or the orgs right below it. */
    private static List<String> orgIds(Store store, String orgId, String gridType) {
        List<String> ids = new ArrayList<>();
        if ("currentGrid".equals(gridType)) {
            ids.add(orgId);
        } else if ("previousGrid".equals(gridType)) {
            JsonObject org = store.find("orgs", "id", orgId);
            if (org != null && org.has("parentId")) {
                ids.add(org.get("parentId").getAsString());
            }
        } else if ("nextGrid".equals(gridType)) {
            for (JsonObject child : store.where("orgs", o -> o.has("parentId")
                    && o.get("parentId").getAsString().equals(orgId))) {
                ids.add(child.get("id").getAsString());
            }
        }
        return ids;
    }
}
