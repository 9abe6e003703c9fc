package standin.parts;

import com.google.gson.JsonObject;

import standin.Part;
import standin.Routes;
import standin.Store;

/**
 * Positions and the switchboard: the app's location tracks (table locationTracks) and GPS reports
 * (table positioningTrajectories, answered with the user's org name); meeting calls that the
 * switchboard places for a user (table meetingCalls), which the app polls for and takes once.
 */
public class LocationPart implements Part {

    @Override
    public void register(Routes routes, Store store) {
        routes.on("/gis/locationTrackManage/addLocationTrack.json", call -> {
            JsonObject track = new JsonObject();
            track.addProperty("id", store.nextId());
            track.add("userName", call.user().get("userName"));
            track.addProperty("lon", call.param("locationTrack.lon"));
            track.addProperty("lat", call.param("locationTrack.lat"));
            store.table("locationTracks").add(track);
            call.text("true");
        });
        routes.on("/gis/positioningTrajectoryManage/addPositioningTrajectory.json", call -> {
            JsonObject user = store.find("users", "userName", call.param("userName", ""));
            if (user == null) {
                user = call.user();
            }
            JsonObject report = new JsonObject();
            report.addProperty("id", store.nextId());
            report.add("userName", user.get("userName"));
            for (String field : new String[]{"centerLon", "centerLat", "locateDate", "deviceNumber", "gisType"}) {
                report.addProperty(field, call.param("positioningTrajectory." + field));
            }
            report.add("orgName", store.find("orgs", "id", user.get("orgId").getAsString()).get("orgName"));
            store.table("positioningTrajectories").add(report);
            call.json(report);
        });
        // the switchboard places a meeting call for userName
        routes.open("/switchboard/switchboardManage/callUser.json", call -> {
            JsonObject pending = new JsonObject();
            pending.addProperty("userName", call.param("userName"));
            store.table("meetingCalls").add(pending);
            call.text("true");
        });
        routes.on("/switchboard/switchboardManage/findCallingByUserName.json", call -> {
            JsonObject pending = store.find("meetingCalls", "userName", call.param("userName", ""));
            call.text(String.valueOf(pending != null && store.table("meetingCalls").remove(pending)));
        });
    }
}
