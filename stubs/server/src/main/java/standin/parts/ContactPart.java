package standin.parts;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.Part;
import standin.Routes;
import standin.Store;

/**
 * The contact directory: the users of an organisation's upper, current or lower level
 * (contacterVo.gridType previousGrid/currentGrid/nextGrid), or those of all three whose name holds
 * contacterVo.searchInfo; paged, or without a page all of them in the order of their first letter
 * (firstZm). Every user is a contact (the push/call id is "aaabbb" + mobile); one with an imgName
 * has a header picture. Seed: contact.json (more users of the org tree in base.json).
 */
public class ContactPart implements Part {
    private static final String HEADER_PATH = "/contacter/contacterManage/headerImage.json";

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
                contact.addProperty("firstZm", firstZm(user.get("name").getAsString()));
                if (user.has("imgName")) {
                    contact.add("imgName", user.get("imgName"));
                    contact.addProperty("headerUrl", HEADER_PATH + "?imgName=" + user.get("imgName").getAsString());
                }
                contacts.add(contact);
            }
            if (call.param("page") == null) {
                // the classic directory asks for the whole level at once, in letter order
                contacts.sort(Comparator.comparing(c -> c.get("firstZm").getAsString()));
                JsonObject all = new JsonObject();
                all.add("rows", new Gson().toJsonTree(contacts));
                call.json(all);
            } else {
                call.json(call.page(contacts));
            }
        });
        // a contact's header picture: a square in a colour of its own
        routes.on(HEADER_PATH, call -> {
            JsonObject user = store.find("users", "imgName", call.param("imgName", ""));
            if (user == null) {
                call.fail(404, "没有头像");
                return;
            }
            call.picture(48, 48, user.get("id").getAsString().hashCode() & 0x7f7f7f);
        });
    }

    /** The upper-case first letter of the name's pinyin, "#" for a name that has none. */
    static String firstZm(String name) {
        char first = name.isEmpty() ? '#' : name.charAt(0);
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(first);
        char letter = Character.toUpperCase(pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : first);
        return letter >= 'A' && letter <= 'Z' ? String.valueOf(letter) : "#";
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
