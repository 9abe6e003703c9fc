package standin.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import standin.Call;
import standin.Part;
import standin.Routes;
import standin.Store;

/**
 * Buildings of the grids (table buildings), their room layouts (buildLayouts: one cell per floor
 * and room, made when a building is added) and what is bound to them: houses, non-public
 * economic organisations and social organisations (tables houses, economicOrgs, socialOrgs; a
 * row's buildingId is its binding). Lists are of an organisation and the ones below it.
 * Seed: building.json.
 */
public class BuildingPart implements Part {
    private static final String P = "/baseinfo/builddatasManage/";
    private static final String L = "/baseinfo/buildLayoutManage/";
    /** The bindable tables and the type text the bound list shows for each. */
    private static final String[][] BINDABLE = {{"houses", "房屋"}, {"economicOrgs", "非公有制经济"},
            {"socialOrgs", "社会组织"}};

    private Store store;

    @Override
    public void register(Routes routes, Store store) {
        this.store = store;
        store.load("building");
        for (JsonObject building : store.table("buildings")) {
            makeLayout(building);
        }
        routes.on(P + "findBuilddatas.json", call -> call.json(call.page(buildings(call, b -> true))));
        routes.on(P + "searchBuilddatas.json", call -> {
            String text = call.param("builddatasSearchVo.nameAndAddress", "");
            call.json(call.page(buildings(call, b -> s(b, "buildingname").contains(text)
                    || s(b, "buildingaddress").contains(text))));
        });
        routes.on(P + "viewBuilddatas.json", call -> {
            JsonObject building = building(call, call.param("builddataId", ""));
            if (building != null) {
                JsonObject result = new JsonObject();
                result.add("builddatas", builddatas(building));
                result.add("buildLayoutList", layouts(building));
                call.json(result);
            }
        });
        routes.on(P + "addBuilddatas.json", call -> {
            JsonObject building = new JsonObject();
            building.addProperty("id", store.nextId());
            building.addProperty("orgId", call.param("builddatas.organization.id", s(call.user(), "orgId")));
            building.addProperty("layoutRow", call.intParam("layoutRow", 0));
            building.addProperty("layoutColumn", call.intParam("layoutColumn", 0));
            if (!refused(call)) {
                save(call, building);
                store.table("buildings").add(0, building);
                makeLayout(building);
                call.text(s(building, "id"));
            }
        });
        routes.on(P + "updateBuilddatas.json", call -> {
            JsonObject building = building(call, call.param("builddatas.id", ""));
            if (building != null && !refused(call)) {
                save(call, building);
                call.text("true");
            }
        });
        routes.on(P + "deleteBuilddatas.json", call -> {
            JsonObject building = building(call, call.param("idList", ""));
            if (building != null) {
                String id = s(building, "id");
                store.table("buildings").remove(building);
                store.table("buildLayouts").removeAll(store.where("buildLayouts", c -> id.equals(s(c, "buildingId"))));
                for (String[] table : BINDABLE) {
                    for (JsonObject item : store.where(table[0], i -> id.equals(s(i, "buildingId")))) {
                        item.remove("buildingId");
                    }
                }
                call.text("true");
            }
        });
        routes.on(P + "findBindInfos.json", call -> {
            String id = call.param("builddatas.id", "");
            List<JsonObject> bound = new ArrayList<>();
            for (String[] table : BINDABLE) {
                for (JsonObject item : store.where(table[0], i -> id.equals(s(i, "buildingId")))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("TYPES", table[1]);
                    row.add("NAME", item.get("name"));
                    row.add("ADDRESS", item.get("address"));
                    row.add("ID", item.get("id"));
                    bound.add(row);
                }
            }
            call.json(call.page(bound));
        });
        unbound(routes, "findUnbindHouses.json", "houses", "address");
        unbound(routes, "findUnbindEconomicOrganizations.json", "economicOrgs", "name");
        unbound(routes, "findUnbindSocialOrganizations.json", "socialOrgs", "name");
        routes.on(P + "bindInfos.json", call -> {
            JsonObject building = building(call, call.param("builddatas.id", ""));
            List<JsonObject> items = new ArrayList<>();
            for (String id : ids(call)) {
                JsonObject item = null;
                for (String[] table : BINDABLE) {
                    item = item != null ? item : store.find(table[0], "id", id);
                }
                if (item == null) {
                    call.fail(404, "要绑定的信息不存在");
                    return;
                }
                items.add(item);
            }
            if (building != null) {
                for (JsonObject item : items) {
                    item.add("buildingId", building.get("id"));
                }
                call.text("true");
            }
        });
        unbind(routes, "unbindHouses.json", "houses");
        unbind(routes, "unbindEconomicOrganizations.json", "economicOrgs");
        unbind(routes, "unbindSocialOrganizations.json", "socialOrgs");
        routes.on(L + "findBuildLayouts.json", call -> {
            JsonObject building = building(call, call.param("builddatas.id", ""));
            if (building != null) {
                call.json(layouts(building));
            }
        });
        // the rooms a cell can be given: the houses bound to the building
        routes.on(L + "findLayoutRooms.json", call -> {
            String id = call.param("builddatas.id", "");
            JsonArray rooms = new JsonArray();
            for (JsonObject house : store.where("houses", h -> id.equals(s(h, "buildingId")))) {
                JsonObject room = new JsonObject();
                room.add("id", house.get("id"));
                room.add("label", house.get("name"));
                room.addProperty("buildTyp", "房屋");
                rooms.add(room);
            }
            call.json(rooms);
        });
        // buildLayoutStr: "row,column,status,houseId or 0,room,ifNoticed,roomLabel,name,:" per cell
        routes.on(L + "saveBuildLayouts.json", call -> {
            JsonObject building = building(call, call.param("builddatas.id", ""));
            if (building == null) {
                return;
            }
            String id = s(building, "id");
            for (String record : call.param("buildLayoutStr", "").split(":")) {
                String[] f = (record + " ").split(",");
                if (f.length < 8) {
                    continue;
                }
                for (JsonObject cell : store.where("buildLayouts", c -> id.equals(s(c, "buildingId"))
                        && s(c, "layoutRow").equals(f[0]) && s(c, "layoutColumn").equals(f[1]))) {
                    set(cell, "housePropertyId", "0".equals(f[3]) ? "" : f[3]);
                    set(cell, "room", f[4]);
                    set(cell, "name", f[7]);
                }
            }
            call.text("true");
        });
    }

    private void unbound(Routes routes, String path, String table, String searchKey) {
        routes.on(P + path, call -> {
            String org = call.param("organization.id", s(call.user(), "orgId"));
            String text = call.param("queryStr", "");
            call.json(call.page(store.where(table, i -> !i.has("buildingId") && within(s(i, "orgId"), org)
                    && s(i, searchKey).contains(text))));
        });
    }

    private void unbind(Routes routes, String path, String table) {
        routes.on(P + path, call -> {
            List<JsonObject> items = new ArrayList<>();
            for (String id : ids(call)) {
                JsonObject item = store.find(table, "id", id);
                if (item == null || !item.has("buildingId")) {
                    call.fail(404, "该信息未绑定楼宇");
                    return;
                }
                items.add(item);
            }
            for (JsonObject item : items) {
                item.remove("buildingId");
                // a house no longer in the building leaves its room
                for (JsonObject cell : store.where("buildLayouts", c -> s(item, "id").equals(s(c, "housePropertyId")))) {
                    cell.remove("housePropertyId");
                    cell.remove("room");
                }
            }
            call.text("true");
        });
    }

    private static List<String> ids(Call call) {
        List<String> ids = new ArrayList<>();
        for (String id : call.param("idArr", "").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /** The buildings of the request's organisation (and below it) that test admits, as rows. */
    private List<JsonObject> buildings(Call call, Predicate<JsonObject> test) {
        String org = call.param("organization.id", call.param("orgId", s(call.user(), "orgId")));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject building : store.where("buildings", b -> within(s(b, "orgId"), org) && test.test(b))) {
            rows.add(builddatas(building));
        }
        return rows;
    }

    private JsonObject building(Call call, String id) throws java.io.IOException {
        JsonObject building = store.find("buildings", "id", id);
        if (building == null) {
            call.fail(404, "楼宇不存在");
        }
        return building;
    }

    /** Refuses a form without a name or an address. */
    private static boolean refused(Call call) throws java.io.IOException {
        if (call.param("builddatas.buildingname", "").isEmpty() || call.param("builddatas.buildingaddress", "").isEmpty()) {
            call.fail(400, "楼宇名称和地址不能为空");
            return true;
        }
        return false;
    }

    /** Stores the form's fields in building. */
    private void save(Call call, JsonObject building) {
        for (String key : new String[]{"buildingname", "buildingaddress", "responsibleperson", "phone", "owner"}) {
            set(building, key, call.param("builddatas." + key));
        }
        set(building, "typeId", call.param("builddatas.type.id"));
        set(building, "structureId", call.param("builddatas.buildingstructures.id"));
        for (String key : new String[]{"centerx", "centery"}) {
            String value = call.param("builddatas." + key, "");
            building.remove(key);
            if (!value.isEmpty() && !value.equals("null")) {
                building.addProperty(key, Double.parseDouble(value));
            }
        }
    }

    /** The building as the app's Builddatas. */
    private JsonObject builddatas(JsonObject building) {
        JsonObject row = building.deepCopy();
        row.remove("orgId");
        row.add("type", dict(row.remove("typeId")));
        row.add("buildingstructures", dict(row.remove("structureId")));
        String id = s(building, "id");
        row.addProperty("houseInfoSum", store.where("houses", h -> id.equals(s(h, "buildingId"))).size());
        return row;
    }

    private JsonElement dict(JsonElement id) {
        return id == null ? null : store.find("dictItems", "id", id.getAsString());
    }

    /** A cell for each floor and room of a building that has none: rooms named 101, 102, ... */
    private void makeLayout(JsonObject building) {
        String id = s(building, "id");
        if (!store.where("buildLayouts", c -> id.equals(s(c, "buildingId"))).isEmpty()) {
            return;
        }
        for (int row = 0; row < building.get("layoutRow").getAsInt(); row++) {
            for (int column = 0; column < building.get("layoutColumn").getAsInt(); column++) {
                JsonObject cell = new JsonObject();
                cell.addProperty("id", store.nextId());
                cell.addProperty("buildingId", id);
                cell.addProperty("layoutRow", row);
                cell.addProperty("layoutColumn", column);
                cell.addProperty("name", String.valueOf((row + 1) * 100 + column + 1));
                store.table("buildLayouts").add(cell);
            }
        }
    }

    /** The building's cells, top floor and last room first (the app shows them reversed). */
    private JsonArray layouts(JsonObject building) {
        String id = s(building, "id");
        List<JsonObject> cells = store.where("buildLayouts", c -> id.equals(s(c, "buildingId")));
        cells.sort(Comparator.comparing((JsonObject c) -> c.get("layoutRow").getAsInt())
                .thenComparing(c -> c.get("layoutColumn").getAsInt()));
        Collections.reverse(cells);
        JsonArray result = new JsonArray();
        for (JsonObject cell : cells) {
            JsonObject row = cell.deepCopy();
            row.add("totalRow", building.get("layoutRow"));
            row.add("totalColumn", building.get("layoutColumn"));
            if (!s(cell, "housePropertyId").isEmpty()) {
                JsonObject info = new JsonObject();
                info.add("id", cell.get("housePropertyId"));
                info.add("label", cell.get("room"));
                row.add("layoutInfo", info);
            }
            result.add(row);
        }
        return result;
    }

    /** Whether the organisation orgId is root or below it. */
    private boolean within(String orgId, String root) {
        for (JsonObject org = store.find("orgs", "id", orgId); org != null;
                org = org.has("parentId") ? store.find("orgs", "id", s(org, "parentId")) : null) {
            if (s(org, "id").equals(root)) {
                return true;
            }
        }
        return false;
    }

    private static void set(JsonObject row, String key, String value) {
        row.remove(key);
        if (value != null && !value.isEmpty()) {
            row.addProperty(key, value);
        }
    }

    private static String s(JsonObject row, String key) {
        return row != null && row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }
}
