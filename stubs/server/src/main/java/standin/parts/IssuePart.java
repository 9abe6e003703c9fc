package standin.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import standin.Call;
import standin.Part;
import standin.Routes;
import standin.Store;

/**
 * The issues ("事件"): types, add/edit, the detail, the lists, accept and handle (each step moves
 * the issue between organisations and adds a log), host units and copy targets, evaluation, the
 * key persons, and the dispute statistics, all computed from the stored issues, steps and logs.
 * Seed: issue.json (issueTypeDomains, issueTypes, keyPersons, issues, issueSteps, issueLogs and
 * more dictItems).
 * <p>
 * An issue row holds the fields of the app's IssueNew plus: stepId (its open step, null once
 * completed), status ("todo" or "done"), urgent, supervisionState (0 not supervised, 1/100/200
 * ordinary/yellow/red, null once completed: the app then hides the icon), createDate, completedDate,
 * issueAttachFiles, mainPartieList, evaluate. A step: id, issueId, orgId, fromOrgId, accept (it
 * waits for 受理), open, deadline, audit (on a step that waits for 结案审核: true, or 结案复核: false).
 * A log: id, issueId, stepId, dealOrgId, createUser, dealUserName, mobile, dealTime, dealType (null
 * for 新增), dealDescription, content, dealDeadline, files.
 * <p>
 * Counters for other parts: myNeedDoNum (the user's to-do), issuePending / issueProcessing /
 * issueConcluded (to-do, done, completed of the orgId parameter or the user's org).
 */
public class IssuePart implements Part {
    static final String P = "/issue/issueNewMobileManage/";
    static final String STAT = "/issueStatistic/";
    /** The app's R.string.total: the label of the total row of the type statistics. */
    static final String TOTAL = "合计";
    static final int ACCEPT = 61, HANDLE = 31, BACK = 41, REPORT = 21, ASSIGN = 11, CLOSE = 71,
            INSTRUCT = 51, AUDIT = 72, RECHECK = 73, CANCEL_SUPERVISE = 88, URGENT = 1001, CANCEL_URGENT = 1011;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private Store store;

    @Override
    public void register(Routes routes, Store store) {
        this.store = store;
        store.load("issue");
        routes.on("/issue/issueTypeManage/findIssueTypeDomains.json",
                call -> call.json(store.table("issueTypeDomains")));
        routes.on("/issue/issueTypeManage/findIssueTypes.json", call -> {
            String domainId = call.param("issueType.issueTypeDomain.id", "");
            JsonArray types = new JsonArray();
            for (JsonObject type : store.where("issueTypes", t -> domainId.equals(id(t, "domainId")))) {
                types.add(issueType(type));
            }
            call.json(types);
        });
        routes.on(P + "addIssue.json", this::add);
        routes.on(P + "updateIssue.json", this::edit);
        routes.on(P + "deleteIssueAttachment.json", call -> {
            String id = call.param("attachmentId", "");
            for (JsonObject issue : store.table("issues")) {
                JsonArray files = issue.getAsJsonArray("issueAttachFiles");
                for (int i = files.size() - 1; i >= 0; i--) {
                    if (id.equals(id(files.get(i).getAsJsonObject(), "id"))) {
                        files.remove(i);
                    }
                }
            }
            call.text("true");
        });
        routes.on(P + "viewIssue.json", call -> {
            JsonObject issue = store.find("issues", "id", call.param("issueId", ""));
            if (issue == null) {
                call.fail(404, "事件不存在");
            } else {
                call.json(check(issue));
            }
        });
        list(routes, P + "findNeedDoIssueList.json", (call, org) -> i -> org.equals(currentOrg(i)));
        list(routes, P + "findDoneIssueList.json", (call, org) -> i -> !done(i)
                && !org.equals(currentOrg(i)) && dealtBy(i, org));
        list(routes, P + "findCompletedIssueList.json", (call, org) -> i -> done(i) && dealtBy(i, org));
        list(routes, P + "findJurisdictionsNeedDoList.json", (call, org) -> i -> !done(i)
                && !org.equals(currentOrg(i)) && within(currentOrg(i), org));
        list(routes, P + "findJurisdictionsCompletedList.json", (call, org) -> i -> done(i)
                && within(orgOf(i), org));
        // 宣传案例: the completed issues of the jurisdiction that were rated 4 or 5 stars
        list(routes, P + "findExamIssueList.json", (call, org) -> i -> done(i) && within(orgOf(i), org)
                && i.has("evaluate") && i.getAsJsonObject("evaluate").get("evaluateType").getAsInt() >= 4);
        list(routes, STAT + "findIssueThroughData.json", (call, org) -> {
            String month = call.param("dateForMobile", "");
            Predicate<JsonObject> ofType = ofType(call.param("issueType", ""), org);
            return "done".equals(call.param("throughType")) ? i -> ofType.test(i) && handledIn(i, month)
                    : i -> ofType.test(i) && s(i, "occurDate").startsWith(month);
        });
        routes.on(P + "getOperation.json", this::operation);
        routes.on(P + "getHandleData.json", this::handleData);
        routes.on(P + "dealIssue.json", this::deal);
        routes.on(P + "findHostUnits.json", call -> units(call, null));
        routes.on(P + "findCopyTargets.json", call -> units(call, call.param("exceptIds", "")));
        routes.on(P + "getIssueEvaluate.json", call -> {
            JsonObject issue = store.find("issues", "id", call.param("issueEvaluate.issue.id", ""));
            call.json(issue != null && issue.has("evaluate") ? issue.get("evaluate") : new JsonObject());
        });
        routes.on(P + "saveIssueEvaluate.json", this::evaluate);
        routes.on(P + "findIssueInvoleKeyPersonnel.json", call -> {
            String org = call.param("populationBaseQueryVo.organization.id", userOrg(call));
            String name = call.param("populationBaseQueryVo.name", "");
            List<JsonObject> persons = new ArrayList<>();
            for (JsonObject p : store.where("keyPersons", p -> within(id(p, "orgId"), org)
                    && s(p, "name").contains(name))) {
                JsonObject person = p.deepCopy();
                person.add("organization", orgRef(id(p, "orgId")));
                persons.add(person);
            }
            persons.sort(Comparator.comparing((JsonObject p) -> s(p, "id")));
            if ("desc".equals(call.param("sord"))) {
                Collections.reverse(persons);
            }
            call.json(call.page(persons));
        });
        routes.on(STAT + "findDisputeTrend.json", this::trend);
        routes.on(STAT + "findDisputePie.json", this::pie);
        routes.on(STAT + "findIssueTypeData.json", this::typeStatistics);
        store.addCounter("myNeedDoNum", call -> count(call, userOrg(call), "pending"));
        for (String name : new String[]{"pending", "processing", "concluded"}) {
            store.addCounter("issue" + Character.toUpperCase(name.charAt(0)) + name.substring(1),
                    call -> count(call, call.param("orgId", userOrg(call)), name));
        }
    }

    interface Filter {
        Predicate<JsonObject> of(Call call, String orgId);
    }

    /** A paged issue list: the issues that filter admits for the orgId, searched and sorted. */
    private void list(Routes routes, String path, Filter filter) {
        routes.on(path, call -> {
            Predicate<JsonObject> test = filter.of(call, call.param("orgId", userOrg(call)))
                    .and(searched(call));
            List<JsonObject> issues = store.where("issues", test);
            issues.sort(Comparator.comparing((JsonObject i) -> s(i, "occurDate"))
                    .thenComparing((JsonObject i) -> Long.parseLong(id(i, "id"))).reversed());
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject issue : issues) {
                rows.add(row(issue));
            }
            call.json(call.page(rows));
        });
    }

    private int count(Call call, String org, String which) {
        if (org == null) {
            return 0;
        }
        return store.where("issues", "pending".equals(which) ? i -> org.equals(currentOrg(i))
                : "processing".equals(which) ? i -> !done(i) && !org.equals(currentOrg(i)) && dealtBy(i, org)
                : i -> done(i) && dealtBy(i, org)).size();
    }

    private Predicate<JsonObject> searched(Call call) {
        String subject = call.param("searchIssueVo.subject", "").trim();
        String place = call.param("searchIssueVo.occurLocation", "").trim();
        String from = call.param("searchIssueVo.occurFrom", "").trim();
        String end = call.param("searchIssueVo.occurEnd", "").trim();
        String serial = call.param("searchIssueVo.serialNumber", "").trim();
        return i -> s(i, "subject").contains(subject) && s(i, "occurLocation").contains(place)
                && s(i, "occurDate").compareTo(from) >= 0
                && (end.isEmpty() || s(i, "occurDate").compareTo(end) <= 0)
                && s(i, "serialNumber").contains(serial);
    }

    // ---- add, edit ----

    private void add(Call call) throws Exception {
        JsonObject user = call.user();
        if (call.param("issue.subject", "").trim().isEmpty() || call.param("issue.occurDate", "").isEmpty()) {
            call.fail(400, "请填写事件名称和发生时间");
            return;
        }
        JsonObject issue = new JsonObject();
        String id = store.nextId();
        issue.addProperty("id", id);
        issue.addProperty("serialNumber", "SJ" + LocalDate.now().toString().replace("-", "") + id);
        issue.addProperty("status", "todo");
        issue.addProperty("urgent", 0);
        issue.addProperty("supervisionState", 0);
        issue.addProperty("createDate", LocalDate.now().toString());
        issue.add("issueAttachFiles", new JsonArray());
        issue.add("occurOrg", orgRef(call.param("issue.occurOrg.id", id(user, "orgId"))));
        fill(call, issue);
        store.table("issues").add(issue);
        String org = id(user, "orgId");
        JsonObject step = step(id, org, null, false, null);
        log(call, issue, step, org, null, "新增", call.param("issue.issueContent", ""), null);
        call.text("true");
    }

    private void edit(Call call) throws Exception {
        JsonObject issue = store.find("issues", "id", call.param("issue.id", ""));
        if (issue == null) {
            call.fail(404, "事件不存在");
            return;
        }
        if (call.param("issue.occurOrg.id") != null) {
            issue.add("occurOrg", orgRef(call.param("issue.occurOrg.id")));
        }
        fill(call, issue);
        call.text("true");
    }

    /** Copies the issue.* parameters, types, parties and uploads of an add or edit. */
    private void fill(Call call, JsonObject issue) throws Exception {
        for (String key : new String[]{"subject", "occurLocation", "occurDate", "issueContent",
                "mainCharacters", "handleOwner", "handleOrg", "handleSituation", "handleTime",
                "handleOwnerMobile", "handleOwnerPhone"}) {
            String value = call.param("issue." + key);
            // the forms send handleTime empty when there is no mediation: a server stores no date then
            if ("handleTime".equals(key) && "".equals(value)) {
                issue.remove(key);
            } else if (value != null) {
                issue.addProperty(key, value);
            }
        }
        for (String key : new String[]{"important", "isEmergency", "mediate", "handleSuccessed"}) {
            issue.addProperty(key, Boolean.parseBoolean(call.param("issue." + key, s(issue, key))));
        }
        String count = call.param("issue.relatePeopleCount", s(issue, "relatePeopleCount"));
        issue.addProperty("relatePeopleCount", count.isEmpty() ? 0 : Integer.parseInt(count));
        for (String key : new String[]{"lat", "lon"}) {
            if (call.param("issue." + key) != null) {
                issue.addProperty(key, Double.parseDouble(call.param("issue." + key)));
            }
        }
        for (String key : new String[]{"issueKind", "typeApplication", "resolvingWay"}) {
            JsonObject dict = store.find("dictItems", "id", call.param("issue." + key + ".id", ""));
            if (dict != null) {
                issue.add(key, dict);
            }
        }
        String selected = call.param("selectedTypes", "");
        if (!selected.isEmpty() || !issue.has("issueTypes")) {
            issue.add("issueTypes", types(selected));
        }
        JsonArray parties = new JsonArray();
        for (int i = 0; call.param("mainParties[" + i + "].partyName") != null; i++) {
            String prefix = "mainParties[" + i + "].";
            JsonObject party = new JsonObject();
            for (String key : new String[]{"partyName", "certifivateNumber", "partyLinkPattern", "partyAddress"}) {
                party.addProperty(key, call.param(prefix + key, ""));
            }
            party.add("certifivateType", store.find("dictItems", "id", call.param(prefix + "certifivateType.id", "")));
            parties.add(party);
        }
        issue.add("mainPartieList", parties);
        issue.getAsJsonArray("issueAttachFiles").addAll(files(call));
    }

    /** selectedTypes: "domainId", "domainId,smallId,smallId" or "domainId@smallId". */
    private JsonArray types(String selected) {
        JsonArray types = new JsonArray();
        String[] ids = selected.split("[,@]");
        JsonObject domain = store.find("issueTypeDomains", "id", ids[0]);
        for (int i = 1; i < ids.length; i++) {
            JsonObject type = store.find("issueTypes", "id", ids[i]);
            if (type != null) {
                types.add(issueType(type));
            }
        }
        if (types.size() == 0 && domain != null) {
            JsonObject type = new JsonObject();
            type.addProperty("issueTypeName", s(domain, "domainName"));
            type.add("issueTypeDomain", domain);
            types.add(type);
        }
        return types;
    }

    private JsonObject issueType(JsonObject type) {
        JsonObject result = new JsonObject();
        result.addProperty("id", id(type, "id"));
        result.addProperty("issueTypeName", s(type, "issueTypeName"));
        result.add("issueTypeDomain", store.find("issueTypeDomains", "id", id(type, "domainId")));
        return result;
    }

    private JsonArray files(Call call) throws Exception {
        JsonArray files = new JsonArray();
        for (Call.Upload upload : call.files()) {
            JsonObject file = new JsonObject();
            file.addProperty("id", store.nextId());
            file.addProperty("fileName", URLDecoder.decode(upload.fileName, "UTF-8"));
            file.addProperty("fileActualUrl", upload.url);
            files.add(file);
        }
        return files;
    }

    // ---- the detail and the list rows ----

    private JsonObject check(JsonObject issue) {
        JsonObject check = new JsonObject();
        JsonObject step = lastStep(issue);
        check.addProperty("keyId", step == null ? null : id(step, "id"));
        check.addProperty("dealCode", step != null && b(step, "open") && b(step, "accept") ? ACCEPT : 0);
        JsonObject issueNew = issue.deepCopy();
        for (String key : new String[]{"stepId", "status", "issueAttachFiles", "mainPartieList", "evaluate"}) {
            issueNew.remove(key);
        }
        check.add("issueNew", issueNew);
        JsonArray logs = new JsonArray();
        JsonObject logFiles = new JsonObject();
        for (JsonObject log : logs(issue)) {
            logs.add(log(log));
            logFiles.add(id(log, "id"), log.getAsJsonArray("files"));
        }
        check.add("issueLogs", logs);
        check.add("issueLogAttachFiles", logFiles);
        check.add("issueAttachFiles", issue.get("issueAttachFiles"));
        check.add("mainPartieList", issue.get("mainPartieList"));
        return check;
    }

    private JsonObject row(JsonObject issue) {
        JsonObject row = new JsonObject();
        row.addProperty("issueId", id(issue, "id"));
        row.addProperty("issueStepId", id(issue, "stepId"));
        for (String key : new String[]{"subject", "issueContent", "occurDate", "serialNumber", "urgent",
                "supervisionState"}) {
            row.add(key, issue.get(key));
        }
        JsonArray logs = new JsonArray();
        for (JsonObject log : logs(issue)) {
            logs.add(log(log));
        }
        row.add("issueDealLogs", logs);
        return row;
    }

    /** The log as the app parses it (IssueLogNew). */
    private JsonObject log(JsonObject log) {
        JsonObject result = log.deepCopy();
        result.remove("files");
        result.add("dealOrg", orgRef(id(log, "dealOrgId")));
        JsonObject ref = new JsonObject();
        ref.addProperty("id", id(log, "stepId"));
        result.add("issueStep", ref);
        ref = new JsonObject();
        ref.addProperty("id", id(log, "issueId"));
        result.add("issue", ref);
        return result;
    }

    /** The issue's logs, newest first. */
    private List<JsonObject> logs(JsonObject issue) {
        List<JsonObject> logs = store.where("issueLogs", l -> id(issue, "id").equals(id(l, "issueId")));
        Collections.reverse(logs);
        return logs;
    }

    // ---- accept, handle ----

    /** The operator's details that prefill the accept, supervise, urgent and instruct dialogs. */
    private void operation(Call call) throws Exception {
        JsonObject step = store.find("issueSteps", "id", call.param("keyId", ""));
        if (step == null) {
            call.fail(404, "事件不存在");
        } else if (call.intParam("dealCode", 0) == ACCEPT && !(b(step, "open") && b(step, "accept"))) {
            call.fail(400, "该事件已受理");
        } else {
            call.json(operator(call, step));
        }
    }

    private JsonObject operator(Call call, JsonObject step) {
        JsonObject op = new JsonObject();
        op.addProperty("dealUserName", s(call.user(), "name"));
        op.addProperty("mobile", s(call.user(), "mobile"));
        op.add("dealOrg", orgRef(id(call.user(), "orgId")));
        JsonObject issue = new JsonObject();
        issue.addProperty("id", id(step, "issueId"));
        issue.addProperty("mediate", b(store.find("issues", "id", id(step, "issueId")), "mediate"));
        op.add("issue", issue);
        return op;
    }

    private void handleData(Call call) throws Exception {
        JsonObject step = store.find("issueSteps", "id", call.param("issueStepId", ""));
        if (step == null || !b(step, "open")) {
            call.fail(400, "该事件已办理");
            return;
        }
        String org = id(step, "orgId");
        JsonArray canDo = new JsonArray();
        operate(canDo, HANDLE, "办理");
        if (step.has("fromOrgId") && !step.get("fromOrgId").isJsonNull()) {
            operate(canDo, BACK, "回退");
        }
        operate(canDo, CLOSE, "结案");
        if (id(store.find("orgs", "id", org), "parentId") != null) {
            operate(canDo, REPORT, "上报");
        }
        if (!children(org).isEmpty()) {
            operate(canDo, ASSIGN, "交办");
        }
        if (step.has("audit")) {
            canDo = new JsonArray();
            operate(canDo, b(step, "audit") ? AUDIT : RECHECK, b(step, "audit") ? "结案审核" : "结案复核");
        }
        JsonObject data = new JsonObject();
        data.addProperty("keyId", id(step, "id"));
        data.add("operation", operator(call, step));
        data.add("canDoList", canDo);
        call.json(data);
    }

    private static void operate(JsonArray list, int code, String desc) {
        JsonObject op = new JsonObject();
        op.addProperty("code", code);
        op.addProperty("desc", desc);
        list.add(op);
    }

    /** action_issue_handle: applies the deal code to the step keyId. */
    private void deal(Call call) throws Exception {
        JsonObject step = store.find("issueSteps", "id", call.param("keyId", ""));
        int code = call.intParam("dealCode", 0);
        if (step == null || !b(step, "open")) {
            call.fail(400, "该事件已办理");
            return;
        }
        JsonObject issue = store.find("issues", "id", id(step, "issueId"));
        String org = id(call.user(), "orgId");
        boolean own = code == ACCEPT || code == HANDLE || code == BACK || code == REPORT
                || code == ASSIGN || code == CLOSE || code == AUDIT || code == RECHECK;
        if (own && !org.equals(id(step, "orgId"))) {
            call.fail(403, "该事件不在本单位办理");
            return;
        }
        if (own && (code == ACCEPT) != b(step, "accept")) {
            call.fail(400, code == ACCEPT ? "该事件已受理" : "请先受理该事件");
            return;
        }
        String content = call.param("operation.content", "");
        String description;
        String deadline = null;
        if (code == ACCEPT) {
            step.addProperty("accept", false);
            description = "受理";
        } else if (code == HANDLE) {
            description = "办理";
        } else if (code == BACK || code == REPORT || code == ASSIGN) {
            String target = code == BACK ? id(step, "fromOrgId") : call.param("operation.targeOrg.id", "");
            JsonObject targetOrg = store.find("orgs", "id", target == null ? "" : target);
            if (targetOrg == null) {
                call.fail(400, "请选择主办单位");
                return;
            }
            deadline = code == ASSIGN ? call.param("operation.dealDeadline") : null;
            step.addProperty("open", false);
            step(id(issue, "id"), target, org, true, deadline);
            description = (code == BACK ? "回退至" : code == REPORT ? "上报至" : "交办至") + s(targetOrg, "orgName");
            String tell = names(call.param("tellOrgIds", ""));
            if (!tell.isEmpty()) {
                description += "，抄告" + tell;
            }
        } else if (code == CLOSE && within(org, id(step, "fromOrgId")) || code == RECHECK
                || code == AUDIT && !"1".equals(call.param("operation.auditOperateCode"))) {
            // 结案 below the org that assigned the issue, and 结案复核, wait for that org's 结案审核;
            // one that it does not pass goes back for 结案复核
            step.addProperty("open", false);
            step(id(issue, "id"), id(step, "fromOrgId"), org, false, null).addProperty("audit", code != AUDIT);
            description = code == CLOSE ? "结案" : code == AUDIT ? "结案审核不通过" : "结案复核";
        } else if (code == CLOSE || code == AUDIT) {
            step.addProperty("open", false);
            issue.add("stepId", JsonNull.INSTANCE);
            issue.addProperty("status", "done");
            issue.addProperty("completedDate", LocalDate.now().toString());
            issue.add("supervisionState", JsonNull.INSTANCE);
            description = code == CLOSE ? "结案" : "结案审核通过";
        } else if (code == 81 || code == 83 || code == 86 || code == CANCEL_SUPERVISE) {
            issue.addProperty("supervisionState", code == 81 ? 1 : code == 83 ? 100 : code == 86 ? 200 : 0);
            description = code == 81 ? "普通督办" : code == 83 ? "黄牌督办" : code == 86 ? "红牌督办" : "取消督办";
        } else if (code == URGENT || code == CANCEL_URGENT) {
            issue.addProperty("urgent", code == URGENT ? 1 : 0);
            description = code == URGENT ? "加急" : "取消加急";
        } else if (code == INSTRUCT) {
            description = "批示";
        } else {
            call.fail(400, "无效的操作");
            return;
        }
        log(call, issue, step, org, code, description, content, deadline);
        call.text("true");
    }

    private String names(String orgIds) {
        StringBuilder names = new StringBuilder();
        for (String id : orgIds.split(",")) {
            JsonObject org = store.find("orgs", "id", id);
            if (org != null) {
                names.append(names.length() > 0 ? "、" : "").append(s(org, "orgName"));
            }
        }
        return names.toString();
    }

    private JsonObject step(String issueId, String orgId, String fromOrgId, boolean accept, String deadline) {
        JsonObject step = new JsonObject();
        step.addProperty("id", store.nextId());
        step.addProperty("issueId", issueId);
        step.addProperty("orgId", orgId);
        step.addProperty("fromOrgId", fromOrgId);
        step.addProperty("accept", accept);
        step.addProperty("open", true);
        step.addProperty("deadline", deadline);
        store.table("issueSteps").add(step);
        store.find("issues", "id", issueId).addProperty("stepId", id(step, "id"));
        return step;
    }

    private void log(Call call, JsonObject issue, JsonObject step, String org, Integer code,
                     String description, String content, String deadline) throws Exception {
        JsonObject log = new JsonObject();
        log.addProperty("id", store.nextId());
        log.addProperty("issueId", id(issue, "id"));
        log.addProperty("stepId", id(step, "id"));
        log.addProperty("dealOrgId", org);
        log.addProperty("createUser", s(call.user(), "name"));
        log.addProperty("dealUserName", call.param("operation.dealUserName", s(call.user(), "name")));
        log.addProperty("mobile", call.param("operation.mobile", s(call.user(), "mobile")));
        log.addProperty("dealTime", LocalDateTime.now().format(TIME));
        log.addProperty("dealType", code);
        log.addProperty("dealDescription", description);
        log.addProperty("content", content);
        log.addProperty("dealDeadline", deadline);
        log.add("files", code == null ? new JsonArray() : files(call));
        store.table("issueLogs").add(log);
    }

    /** Host units (上报: the step's org's ancestors, 交办: its children), as a page of label/value. */
    private void units(Call call, String except) throws Exception {
        JsonObject step = store.find("issueSteps", "id", call.param("keyId", ""));
        int code = call.intParam("dealCode", -1);
        List<String> ids = new ArrayList<>();
        if (step != null && code == REPORT) {
            for (String id = parent(id(step, "orgId")); id != null; id = parent(id)) {
                ids.add(id);
            }
        } else if (step != null && code == ASSIGN) {
            ids = children(id(step, "orgId"));
        }
        String tag = call.param("tag", "");
        List<JsonObject> rows = new ArrayList<>();
        for (String id : ids) {
            String name = s(store.find("orgs", "id", id), "orgName");
            if (name.contains(tag) && (except == null || !id.equals(except))) {
                JsonObject row = new JsonObject();
                row.addProperty("label", name);
                row.addProperty("value", id);
                rows.add(row);
            }
        }
        call.json(call.page(rows));
    }

    private void evaluate(Call call) throws Exception {
        JsonObject issue = store.find("issues", "id", call.param("issueEvaluate.issue.id", ""));
        if (issue == null || !done(issue)) {
            call.fail(400, "只能评价已办结的事件");
            return;
        }
        JsonObject evaluate = new JsonObject();
        evaluate.addProperty("id", call.param("issueEvaluate.id", store.nextId()));
        evaluate.addProperty("evaluateTime", call.param("issueEvaluate.evaluateTime", LocalDate.now().toString()));
        evaluate.addProperty("evaluateType", call.intParam("issueEvaluate.evaluateType", 0));
        evaluate.addProperty("evaluateContent", call.param("issueEvaluate.evaluateContent", ""));
        issue.add("evaluate", evaluate);
        call.text("true");
    }

    // ---- dispute statistics ----

    /** The issues that occurred in each of the 12 months up to dateStr (this month if empty). */
    private void trend(Call call) throws Exception {
        String org = call.param("orgId", userOrg(call));
        String date = call.param("dateStr", "");
        YearMonth last = date.isEmpty() ? YearMonth.now() : YearMonth.parse(date);
        JsonArray trend = new JsonArray();
        for (int i = 11; i >= 0; i--) {
            String month = last.minusMonths(i).toString();
            JsonObject point = new JsonObject();
            point.addProperty("month", month);
            point.addProperty("num", store.where("issues", x -> within(orgOf(x), org)
                    && s(x, "occurDate").startsWith(month)).size());
            trend.add(point);
        }
        call.json(trend);
    }

    /** In the month: issues handled, completed, evaluated and supervised in the jurisdiction. */
    private void pie(Call call) throws Exception {
        String org = call.param("orgId", userOrg(call));
        String month = call.param("dateStr", YearMonth.now().toString());
        List<JsonObject> issues = store.where("issues", i -> within(orgOf(i), org));
        JsonObject pie = new JsonObject();
        pie.addProperty("assisthandle", count(issues, i -> handledIn(i, month)));
        pie.addProperty("completed", count(issues, i -> done(i) && s(i, "completedDate").startsWith(month)));
        pie.addProperty("score", count(issues, i -> i.has("evaluate")
                && s(i.getAsJsonObject("evaluate"), "evaluateTime").startsWith(month)));
        pie.addProperty("supervise", count(issues, i -> loggedIn(i, month, 81, 83, 86)));
        JsonArray result = new JsonArray();
        result.add(pie);
        call.json(result);
    }

    /**
     * Issues added and handled in the month: one row per child org of orgId (its id drills down),
     * or per big type at the lowest level, and a total row.
     */
    private void typeStatistics(Call call) throws Exception {
        String org = call.param("orgId", userOrg(call));
        String month = call.param("time", YearMonth.now().toString());
        List<JsonObject> issues = store.where("issues", i -> within(orgOf(i), org));
        JsonArray rows = new JsonArray();
        List<String> children = children(org);
        if (children.isEmpty()) {
            for (JsonObject domain : store.table("issueTypeDomains")) {
                rows.add(statistic(org, s(domain, "domainName"), issues, ofType(s(domain, "domainName"), org), month));
            }
        } else {
            for (String child : children) {
                rows.add(statistic(child, s(store.find("orgs", "id", child), "orgName"), issues,
                        i -> within(orgOf(i), child), month));
            }
        }
        rows.add(statistic(org, TOTAL, issues, i -> true, month));
        call.json(rows);
    }

    private JsonObject statistic(String id, String name, List<JsonObject> issues, Predicate<JsonObject> test,
                                 String month) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("domainName", name);
        row.addProperty("issueadd", count(issues, i -> test.test(i) && s(i, "occurDate").startsWith(month)));
        row.addProperty("assisthandle", count(issues, i -> test.test(i) && handledIn(i, month)));
        return row;
    }

    /** Issues in org's jurisdiction of the big type name, or of the org of that name below org. */
    private Predicate<JsonObject> ofType(String name, String org) {
        List<JsonObject> named = store.where("orgs", o -> name.equals(s(o, "orgName")) && within(id(o, "id"), org));
        if (!named.isEmpty()) {
            return i -> within(orgOf(i), id(named.get(0), "id"));
        }
        return i -> {
            for (JsonElement type : i.getAsJsonArray("issueTypes")) {
                if (name.equals(s(type.getAsJsonObject().getAsJsonObject("issueTypeDomain"), "domainName"))) {
                    return within(orgOf(i), org);
                }
            }
            return false;
        };
    }

    private boolean handledIn(JsonObject issue, String month) {
        return loggedIn(issue, month, HANDLE, CLOSE);
    }

    private boolean loggedIn(JsonObject issue, String month, int... codes) {
        for (JsonObject log : logs(issue)) {
            for (int code : codes) {
                if (log.get("dealType").isJsonPrimitive() && log.get("dealType").getAsInt() == code
                        && s(log, "dealTime").startsWith(month)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int count(List<JsonObject> issues, Predicate<JsonObject> test) {
        int n = 0;
        for (JsonObject issue : issues) {
            n += test.test(issue) ? 1 : 0;
        }
        return n;
    }

    // ---- organisations and helpers ----

    private static String userOrg(Call call) {
        return call.user() == null ? null : id(call.user(), "orgId");
    }

    private boolean dealtBy(JsonObject issue, String org) {
        return !store.where("issueLogs", l -> id(issue, "id").equals(id(l, "issueId"))
                && org.equals(id(l, "dealOrgId"))).isEmpty();
    }

    /** The org of the issue's open step, or null once it is completed. */
    private String currentOrg(JsonObject issue) {
        JsonObject step = store.find("issueSteps", "id", id(issue, "stepId"));
        return step == null || !b(step, "open") ? null : id(step, "orgId");
    }

    private JsonObject lastStep(JsonObject issue) {
        List<JsonObject> steps = store.where("issueSteps", st -> id(issue, "id").equals(id(st, "issueId")));
        return steps.isEmpty() ? null : steps.get(steps.size() - 1);
    }

    private static String orgOf(JsonObject issue) {
        return id(issue.getAsJsonObject("occurOrg"), "id");
    }

    private static boolean done(JsonObject issue) {
        return "done".equals(s(issue, "status"));
    }

    /** org is ancestor or the org itself. */
    private boolean within(String org, String ancestor) {
        Set<String> seen = new LinkedHashSet<>();
        for (String id = org; id != null && seen.add(id); id = parent(id)) {
            if (id.equals(ancestor)) {
                return true;
            }
        }
        return false;
    }

    private String parent(String org) {
        return id(store.find("orgs", "id", org), "parentId");
    }

    private List<String> children(String org) {
        List<String> ids = new ArrayList<>();
        for (JsonObject child : store.where("orgs", o -> org.equals(id(o, "parentId")))) {
            ids.add(id(child, "id"));
        }
        return ids;
    }

    private JsonObject orgRef(String id) {
        JsonObject org = store.find("orgs", "id", id == null ? "" : id);
        JsonObject ref = new JsonObject();
        ref.addProperty("id", id);
        if (org != null) {
            ref.addProperty("orgName", s(org, "orgName"));
            ref.add("orgLevel", org.get("orgLevel"));
        }
        return ref;
    }

    /** The member as text; "" when it or the object is absent or null. */
    static String s(JsonObject o, String key) {
        String value = id(o, key);
        return value == null ? "" : value;
    }

    /** The member as a string, or null when it or the object is absent or null. */
    static String id(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return null;
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean b(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }
}
