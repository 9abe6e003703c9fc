package standin.parts;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.Call;
import standin.Part;
import standin.Routes;
import standin.Store;

/**
 * The module statistics that a leader's module grid opens (the app's
 * BasicDataMoudleStatisticsActivity): for the module's type and an org, one row per child org with
 * what is stored under it (all, added this month, added today: by the row's createDate), then the
 * total row. householdStaff counts the 户籍人口 people (populations, as the area survey does),
 * actualHouse the houses. The community's list (ordinary) and the leaders' list answer
 * alike.
 */
public class ModuleStatisticPart implements Part {
    /** type, table, and the member that a counted row has (with that value, when one is given) */
    private static final String[][] TYPES = {{"householdStaff", "populations", "populationType", "户籍人口"},
            {"actualHouse", "houses", "id", null}};

    @Override
    public void register(Routes routes, Store store) {
        for (String path : new String[]{"/statistic/ordinaryList.json", "/statistic/leaderList.json"}) {
            routes.on(path, call -> statistics(store, call));
        }
    }

    private static void statistics(Store store, Call call) throws Exception {
        for (String[] type : TYPES) {
            if (type[0].equals(call.param("type"))) {
                statistics(store, call, type);
                return;
            }
        }
        call.fail(400, "没有这类统计：" + call.param("type"));
    }

    private static void statistics(Store store, Call call, String[] type) throws Exception {
        List<JsonObject> items = store.where(type[1], r -> !IssuePart.s(r, type[2]).isEmpty()
                && (type[3] == null || type[3].equals(IssuePart.s(r, type[2]))));
        String orgId = call.param("orgId", IssuePart.s(call.user(), "orgId"));
        JsonObject org = store.find("orgs", "id", orgId);
        if (org == null) {
            call.fail(404, "组织机构不存在");
            return;
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject child : store.where("orgs", o -> orgId.equals(IssuePart.s(o, "parentId")))) {
            rows.add(row(store, child, child.get("orgName").getAsString(), items));
        }
        rows.add(row(store, org, IssuePart.TOTAL, items));
        call.json(call.page(rows));
    }

    /** The counts of the items stored in org or below it. */
    private static JsonObject row(Store store, JsonObject org, String title, List<JsonObject> items) {
        Set<String> orgs = new HashSet<>();
        orgs.add(org.get("id").getAsString());
        for (int size = 0; size != orgs.size(); ) {
            size = orgs.size();
            for (JsonObject o : store.where("orgs", o -> orgs.contains(IssuePart.s(o, "parentId")))) {
                orgs.add(o.get("id").getAsString());
            }
        }
        String month = YearMonth.now().toString();
        String today = LocalDate.now().toString();
        int all = 0, thisMonth = 0, added = 0;
        for (JsonObject item : items) {
            if (orgs.contains(IssuePart.s(item, "orgId"))) {
                String date = IssuePart.s(item, "createDate");
                all++;
                thisMonth += date.startsWith(month) ? 1 : 0;
                added += date.startsWith(today) ? 1 : 0;
            }
        }
        JsonObject row = new JsonObject();
        row.add("id", org.get("id"));
        row.add("parentId", org.get("parentId"));
        row.addProperty("orgLevel", org.getAsJsonObject("orgLevel").get("internalId").getAsInt());
        row.addProperty("statisticsType", title);
        row.addProperty("allCount", all);
        row.addProperty("thisMonthCount", thisMonth);
        row.addProperty("todayAddCount", added);
        return row;
    }
}
