package standin.parts;

import static standin.parts.IssuePart.id;
import static standin.parts.IssuePart.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import standin.Call;
import standin.Part;
import standin.Routes;
import standin.Store;

/**
 * The home screens' statistics and work items. Seed: work.json.
 * - populations: the people living in the orgs ({id, name, orgId, houseId, populationType 户籍人口 |
 *   流动人口 | 境外人员 | 未落户人员, createDate "yyyy-MM-dd HH:mm:ss"}); houseRentals: the rented
 *   houses ({id, houseId} of the building part's houses). The area survey counts them, with the
 *   houses, for an org and the orgs below it; the person statistics count the people registered
 *   between startDate and endDate, by type.
 * - jobContents: the dynamic work (module dynamicWork) and the informatization progress (module
 *   informatization) of the orgs, each with its files ({fileName, text}).
 */
public class WorkPart implements Part {
    private static final String JOBS = "jobContents";
    private static final String[] TYPES = {"户籍人口", "流动人口", "境外人员", "未落户人员"};

    @Override
    public void register(Routes routes, Store store) {
        store.load("work");
        routes.on("/statistic/areaSurvey.json", call -> {
            String org = call.param("orgId", id(call.user(), "orgId"));
            List<JsonObject> people = store.where("populations", p -> within(store, s(p, "orgId"), org));
            Set<String> rented = new LinkedHashSet<>();
            for (JsonObject rental : store.table("houseRentals")) {
                JsonObject house = store.find("houses", "id", s(rental, "houseId"));
                if (house != null && within(store, s(house, "orgId"), org)) {
                    rented.add(s(house, "id"));
                }
            }
            JsonObject survey = new JsonObject();
            survey.addProperty("statisticsType", s(store.find("orgs", "id", org), "orgName"));
            survey.addProperty("houseCount", store.where("houses", h -> within(store, s(h, "orgId"), org)).size());
            survey.addProperty("peopleCount", people.size());
            survey.addProperty("householdStaffCount", count(people, p -> TYPES[0].equals(s(p, "populationType"))));
            survey.addProperty("floatingPopulationCount", count(people, p -> TYPES[1].equals(s(p, "populationType"))));
            survey.addProperty("rentalHouseCount", rented.size());
            survey.addProperty("rentalPeopleCount", count(people, p -> rented.contains(s(p, "houseId"))));
            call.json(survey);
        });
        // the jurisdiction (辖区) of an org: the orgs right below it
        routes.on("/statistic/xiaquList.json", call -> {
            String org = call.param("organization.id", id(call.user(), "orgId"));
            call.json(store.where("orgs", o -> org.equals(id(o, "parentId"))));
        });
        routes.on("/statistic/personStatistics.json", call -> {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
            format.setLenient(false);
            Date from, to;
            try {
                from = format.parse(call.param("startDate", ""));
                to = format.parse(call.param("endDate", ""));
            } catch (ParseException e) {
                call.fail(400, "统计时间不正确");
                return;
            }
            String org = call.param("orgId", id(call.user(), "orgId"));
            List<JsonObject> people = store.where("populations", p -> {
                Date created = format.parse(s(p, "createDate"), new ParsePosition(0));
                return within(store, s(p, "orgId"), org) && !created.before(from) && created.before(to);
            });
            JsonObject statistics = new JsonObject();
            statistics.addProperty("all", people.size() + ".0");
            for (String type : TYPES) {
                statistics.addProperty(type, count(people, p -> type.equals(s(p, "populationType"))) + ".0");
            }
            call.json(statistics);
        });
        jobs(routes, store, "dynamicWork", "findDynamicWorks.json", "viewDynamicWork.json");
        jobs(routes, store, "informatization", "findInformatizations.json", "viewInformatization.json");
        routes.on("/jobContent/workFile.json", call -> {
            JsonObject job = store.find(JOBS, "id", call.param("id", ""));
            JsonArray files = job == null ? new JsonArray() : job.getAsJsonArray("workFiles");
            int index = call.intParam("index", -1);
            if (index < 0 || index >= files.size()) {
                call.fail(404, "文件不存在");
                return;
            }
            call.bytes("text/plain", s(files.get(index).getAsJsonObject(), "text").getBytes(StandardCharsets.UTF_8));
        });
    }

    /**
     * The list of one module's work items: jobContentLevel 0 those of orgId, 1 those of the orgs
     * below it, the newest first; and one item by jobContent.id.
     */
    private static void jobs(Routes routes, Store store, String module, String list, String view) {
        routes.on("/jobContent/" + list, call -> {
            String org = call.param("orgId", id(call.user(), "orgId"));
            boolean below = "1".equals(call.param("jobContentLevel", "0"));
            List<JsonObject> rows = store.where(JOBS, j -> module.equals(s(j, "module"))
                    && (below ? !org.equals(s(j, "orgId")) && within(store, s(j, "orgId"), org) : org.equals(s(j, "orgId"))));
            rows.sort(Comparator.comparing((JsonObject j) -> s(j, "createDate")).reversed());
            List<JsonObject> shown = new ArrayList<>();
            for (JsonObject row : rows) {
                shown.add(shown(store, row));
            }
            call.json(call.page(shown));
        });
        routes.on("/jobContent/" + view, call -> {
            JsonObject job = store.find(JOBS, "id", call.param("jobContent.id", ""));
            if (job == null || !module.equals(s(job, "module"))) {
                call.fail(404, "该工作不存在");
                return;
            }
            call.json(shown(store, job));
        });
    }

    /** The item as the app reads it: its organization, and its files with their addresses. */
    private static JsonObject shown(Store store, JsonObject job) throws java.io.UnsupportedEncodingException {
        JsonObject shown = job.deepCopy();
        JsonObject org = new JsonObject();
        org.addProperty("id", s(job, "orgId"));
        org.addProperty("orgName", s(store.find("orgs", "id", s(job, "orgId")), "orgName"));
        shown.add("organization", org);
        JsonArray files = new JsonArray();
        int index = 0;
        for (JsonElement file : job.getAsJsonArray("workFiles")) {
            JsonObject attach = new JsonObject();
            attach.addProperty("fileName", s(file.getAsJsonObject(), "fileName"));
            // the name ends the address: the app asks for "<name>(slImg).<ext>", a file's thumbnail
            attach.addProperty("fileActualUrl", "/jobContent/workFile.json?id=" + s(job, "id") + "&index=" + index++
                    + "&fileName=" + URLEncoder.encode(s(file.getAsJsonObject(), "fileName"), "UTF-8"));
            files.add(attach);
        }
        shown.add("workFiles", files);
        return shown;
    }

    private static int count(List<JsonObject> rows, Predicate<JsonObject> test) {
        int n = 0;
        for (JsonObject row : rows) {
            if (test.test(row)) {
                n++;
            }
        }
        return n;
    }

    /** org is ancestor or an org below it. */
    static boolean within(Store store, String org, String ancestor) {
        Set<String> seen = new LinkedHashSet<>();
        for (String id = org; id != null && seen.add(id); id = id(store.find("orgs", "id", id), "parentId")) {
            if (id.equals(ancestor)) {
                return true;
            }
        }
        return false;
    }
}
