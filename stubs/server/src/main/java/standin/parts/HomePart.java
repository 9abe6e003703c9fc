package standin.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import standin.Part;
import standin.Routes;
import standin.Store;

/**
 * What the leader's home page asks for when the main frame opens: the banner pictures of the org
 * (its own and those of the orgs above it; seed: home.json, table homePictures) and the picture
 * files themselves (open to all, as a server's picture path is), and my issue counts (to do, done,
 * finished), counted by the issue part.
 */
public class HomePart implements Part {
    static final String PICTURE_PATH = "/homePicture.png";

    @Override
    public void register(Routes routes, Store store) {
        store.load("home");
        routes.on("/homePictures.json", call -> {
            JsonArray pictures = new JsonArray();
            for (String orgId = call.param("orgId", ""); orgId != null; orgId = parentId(store, orgId)) {
                String org = orgId;
                for (JsonObject picture : store.where("homePictures", p -> org.equals(p.get("orgId").getAsString()))) {
                    JsonObject info = new JsonObject();
                    info.addProperty("largeResolutionPower", PICTURE_PATH + "?id=" + picture.get("id").getAsString());
                    pictures.add(info);
                }
            }
            call.json(pictures);
        });
        // a banner picture: a band in its colour; served without a session, as the app loads it
        // with Glide, outside its HttpClient
        routes.open(PICTURE_PATH, call -> {
            JsonObject picture = store.find("homePictures", "id", call.param("id", ""));
            if (picture == null) {
                call.fail(404, "没有图片");
                return;
            }
            call.picture(320, 160, Integer.parseInt(picture.get("color").getAsString(), 16));
        });
        routes.on("/issue/myStaticData.json", call -> {
            JsonObject counts = new JsonObject();
            counts.addProperty("pending", store.count("issuePending", call));
            counts.addProperty("processing", store.count("issueProcessing", call));
            counts.addProperty("concluded", store.count("issueConcluded", call));
            call.json(counts);
        });
    }

    private static String parentId(Store store, String orgId) {
        JsonObject org = store.find("orgs", "id", orgId);
        return org == null || !org.has("parentId") ? null : org.get("parentId").getAsString();
    }
}
