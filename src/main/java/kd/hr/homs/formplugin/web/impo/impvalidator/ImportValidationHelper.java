package kd.hr.homs.formplugin.web.impo.impvalidator;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.homs.common.model.OrgNameBean;
import kd.hr.homs.formplugin.web.impo.importdata.MultiSheetRowData;

/**
 * The stored data the import's checks compare rows with, and the numbers of the current row. Admin
 * orgs are haos_adminorgdetail versions: the current one (iscurrentversion "1") has the org's id as
 * its own, future ones have datastatus "0".
 */
public class ImportValidationHelper {

    private static final String ADMIN_ORG = "haos_adminorgdetail";

    /**
     * The permission item of viewing admin orgs.
     */
    private static final String PERM_ITEM_VIEW = "47150e89000000ac";

    /**
     * The current row's org number: the new number on the add sheet, else the number of its org.
     */
    public static String getCurOrgNumber(ImportValidationModel model) {
        MultiSheetRowData row = ImportValidationModel.rowData.get();
        String field = "homs_batchorgentityadd".equals(row.getMainEntity()) ? "number" : "adminorg.number";
        return row.getOpEntity().getString(field);
    }

    /**
     * The current row's parent number: that of the parent it resolved to, else the parent cell's
     * (which may be the text "null").
     */
    public static String getParentOrgNumber(ImportValidationModel model) {
        MultiSheetRowData row = ImportValidationModel.rowData.get();
        String number = row.getOpEntity().getString("parentorg.number");
        if (number != null) {
            return number;
        }
        JSONObject parent = row.getBillData().getData().getJSONObject("data").getJSONObject(row.getMainEntity()).getJSONObject("parentorg");
        return parent == null ? null : parent.getString("number");
    }

    /**
     * The batch org-change bills in flight (submitted B, disapproved D, in approval F), with id, billno and effdt.
     */
    public static DynamicObject[] queryApplyingChangeBill() {
        return query("homs_orgbatchchgbill", new QFilter("billstatus", "in", List.of("B", "D", "F")));
    }

    /**
     * Records of a base-data entity by id.
     */
    public static Map<Long, DynamicObject> queryBaseDataInfo(String entity, String fields, Long org, boolean enabledOnly) {
        QFilter filter = enabledOnly ? new QFilter("enable", "=", "1") : null;
        return byId(query(entity, filter), row -> row.getLong("id"));
    }

    /**
     * Fills the given maps from the entries of in-flight bills. Entries whose org has no stored record
     * yet (new orgs) add only their number and name.
     */
    public static void constructApplyingChgInfos(Set<String> applyingOrgNumbers, Map<Long, Map<String, Set<String>>> applyingOrgNameUnderParent,
                                                 Map<Long, Set<Long>> applyingChgTypeOrgMap, Map<String, Set<Long>> billNoOrgMap,
                                                 Map<Long, OrgInfoVO> applyingChgOrgMap, Map<Long, OrgInfoVO> inWayOrgBoIdMap) {
        Map<Long, String> billNos = Stream.of(queryApplyingChangeBill())
            .collect(Collectors.toMap(bill -> bill.getLong("id"), bill -> bill.getString("billno")));
        if (billNos.isEmpty()) {
            return;
        }
        for (DynamicObject entry : query("homs_batchorgentity", new QFilter("billid", "in", billNos.keySet()))) {
            if (entry.getString("number") != null) {
                applyingOrgNumbers.add(entry.getString("number"));
            }
            long parentId = entry.getLong("parentorg.boid");
            entry.getLocaleString("name").forEach((lang, name) -> applyingOrgNameUnderParent.computeIfAbsent(parentId, id -> new HashMap<>())
                .computeIfAbsent(lang, code -> new HashSet<>()).add(name));
            long orgId = entry.getLong("adminorg.boid");
            if (orgId == 0L) {
                continue;
            }
            String billNo = billNos.get(entry.getLong("billid"));
            applyingChgTypeOrgMap.computeIfAbsent(entry.getLong("changetype.id"), id -> new HashSet<>()).add(orgId);
            billNoOrgMap.computeIfAbsent(billNo, no -> new HashSet<>()).add(orgId);
            OrgInfoVO orgInfo = new OrgInfoVO(entry, billNo);
            applyingChgOrgMap.put(orgId, orgInfo);
            inWayOrgBoIdMap.put(orgId, orgInfo);
        }
    }

    /**
     * Fills the given maps from the future versions; an org with several keeps its earliest.
     */
    public static void constructFutureOrgInfo(Map<Long, DynamicObject> futureChgOrgMap, Map<Long, Map<String, Map<String, OrgNameBean>>> futureOrgNames,
                                              Set<String> futureOrgNumbers, Map<String, DynamicObject> futureNumber2ChgOrgMap) {
        DynamicObject[] versions = query(ADMIN_ORG, new QFilter("datastatus", "=", "0"));
        Stream.of(versions).sorted(Comparator.comparing(version -> version.getDate("bsed"))).forEach(version -> {
            String number = version.getString("number");
            futureChgOrgMap.putIfAbsent(version.getLong("boid"), version);
            futureOrgNumbers.add(number);
            futureNumber2ChgOrgMap.putIfAbsent(number, version);
            version.getLocaleString("name").forEach((lang, name) -> futureOrgNames.computeIfAbsent(version.getLong("parentorg.id"), id -> new HashMap<>())
                .computeIfAbsent(lang, code -> new HashMap<>()).putIfAbsent(name, new OrgNameBean(name, version.getDate("bsed"), version.getDate("bsled"))));
        });
    }

    /**
     * Fills type id -> standard id, standard id -> type names and type id -> type from the enabled
     * admin-org types.
     */
    public static void orgTypeAndTypeStdMap(Map<Long, Long> orgTypeAndTypeStdMap, Map<Long, List<String>> orgTypeStdIdAndTypeNameMap,
                                            Map<Long, DynamicObject> orgTypeMap, Long org) {
        for (DynamicObject type : query("haos_adminorgtype", new QFilter("enable", "=", "1"))) {
            long stdId = type.getLong("adminorgtypestd.id");
            orgTypeAndTypeStdMap.put(type.getLong("id"), stdId);
            orgTypeStdIdAndTypeNameMap.computeIfAbsent(stdId, id -> new ArrayList<>()).add(type.getString("name"));
            orgTypeMap.put(type.getLong("id"), type);
        }
    }

    /**
     * Number -> the stored versions (not future ones) that carry it.
     */
    public static Map<String, List<DynamicObject>> queryExistNumber(Set<String> numbers) {
        DynamicObject[] versions = query(ADMIN_ORG, new QFilter("number", "in", numbers), new QFilter("datastatus", "!=", "0"));
        return Stream.of(versions).collect(Collectors.groupingBy(version -> version.getString("number")));
    }

    /**
     * Parent id -> language -> the stored versions (not future ones) whose name is one of the names.
     * Versions that ended are kept: the checks compare their end with the row's date.
     */
    public static Map<Long, Map<String, Set<OrgNameBean>>> queryExistName(Set<String> names, Date effDate) {
        Map<Long, Map<String, Set<OrgNameBean>>> result = new HashMap<>();
        for (DynamicObject version : query(ADMIN_ORG, new QFilter("name", "in", names), new QFilter("datastatus", "!=", "0"))) {
            version.getLocaleString("name").forEach((lang, name) -> result.computeIfAbsent(version.getLong("parentorg.id"), id -> new HashMap<>())
                .computeIfAbsent(lang, code -> new HashSet<>()).add(new OrgNameBean(name, version.getDate("bsed"), version.getDate("bsled"))));
        }
        return result;
    }

    /**
     * Org id -> the org's current record.
     */
    public static Map<Long, DynamicObject> batchQueryOrgInfoByIds(Set<Long> orgIds) {
        return byId(query(ADMIN_ORG, new QFilter("boid", "in", orgIds), new QFilter("iscurrentversion", "=", "1")), row -> row.getLong("boid"));
    }

    /**
     * Org boid -> the org's current record.
     */
    public static Map<Long, DynamicObject> queryAdminOrgByBoId(Set<Long> boIds) {
        return batchQueryOrgInfoByIds(boIds);
    }

    /**
     * Org id -> the current records of its enabled children (a list the caller may change).
     */
    public static Map<Long, List<DynamicObject>> queryChildrenOrgSpecInfo(Set<Long> orgIds) {
        DynamicObject[] children = query(ADMIN_ORG, new QFilter("parentorg", "in", orgIds), new QFilter("iscurrentversion", "=", "1"), new QFilter("enable", "=", "1"));
        return Stream.of(children).collect(Collectors.groupingBy(child -> child.getLong("parentorg.id")));
    }

    /**
     * City id -> id of the country it lies in.
     */
    public static Map<Long, Long> queryCityCompanyareaMap(Set<Long> cityIds) {
        return Stream.of(query("bd_admindivision", new QFilter("id", "in", cityIds)))
            .collect(Collectors.toMap(city -> city.getLong("id"), city -> city.getLong("country")));
    }

    /**
     * The numbers among the given ones that the platform's orgs (bos_org) already use.
     */
    public static Collection<String> queryBosOrgNumbers(Set<String> numbers) {
        return Stream.of(query("bos_org", new QFilter("number", "in", numbers))).map(org -> org.getString("number")).collect(Collectors.toSet());
    }

    /**
     * Org id -> its current cooperation relations (haos_orgteamcooprel).
     */
    public static Map<Long, List<DynamicObject>> batchGetOrgCoopInfo(Set<Long> orgIds) {
        DynamicObject[] relations = query("haos_orgteamcooprel", new QFilter("org", "in", orgIds), new QFilter("iscurrentversion", "=", "1"));
        return Stream.of(relations).collect(Collectors.groupingBy(relation -> relation.getLong("org.id")));
    }

    /**
     * Org id -> ids of its enabled sub-orgs at every level.
     */
    static Map<Long, Set<Long>> queryEnabledSubOrgs(Set<Long> orgIds) {
        Map<Long, List<Long>> children = Stream.of(query(ADMIN_ORG, new QFilter("iscurrentversion", "=", "1"), new QFilter("enable", "=", "1")))
            .collect(Collectors.groupingBy(org -> org.getLong("parentorg.id"), Collectors.mapping(org -> org.getLong("id"), Collectors.toList())));
        Map<Long, Set<Long>> result = new HashMap<>(orgIds.size());
        for (Long orgId : orgIds) {
            Set<Long> subOrgs = new HashSet<>();
            Deque<Long> open = new ArrayDeque<>(List.of(orgId));
            while (!open.isEmpty()) {
                for (Long child : children.getOrDefault(open.pop(), List.of())) {
                    if (subOrgs.add(child)) {
                        open.push(child);
                    }
                }
            }
            result.put(orgId, subOrgs);
        }
        return result;
    }

    /**
     * Org id -> the people on duty in it (hrpi_empposorgrel rows with businessstatus "1").
     */
    static Map<Long, List<String>> queryOnDutyPersons(Set<Long> orgIds) {
        DynamicObject[] relations = query("hrpi_empposorgrel", new QFilter("adminorg", "in", orgIds), new QFilter("businessstatus", "=", "1"));
        return Stream.of(relations).collect(Collectors.groupingBy(relation -> relation.getLong("adminorg"),
            Collectors.mapping(relation -> relation.getString("person"), Collectors.toList())));
    }

    /**
     * Org id -> its number of enabled positions (hbpm_positionhr).
     */
    static Map<Long, Long> queryEnabledPositionCount(Set<Long> orgIds) {
        DynamicObject[] positions = query("hbpm_positionhr", new QFilter("adminorg", "in", orgIds), new QFilter("enable", "=", "1"));
        return Stream.of(positions).collect(Collectors.groupingBy(position -> position.getLong("adminorg"), Collectors.counting()));
    }

    /**
     * The current user's data range of admin orgs.
     */
    static AuthorizedOrgResult queryPermResult() {
        HasPermOrgResult perm = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "homs", ADMIN_ORG, PERM_ITEM_VIEW);
        AuthorizedOrgResult result = new AuthorizedOrgResult();
        result.setHasAllOrgPerm(perm.hasAllOrgPerm());
        result.setHasPermOrgs(perm.getHasPermOrgs());
        return result;
    }

    /**
     * The business units of the current user's HR roles.
     */
    static HasPermOrgResult queryHrPermResult() {
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "homs", "homs_orgbatchchgbill", PERM_ITEM_VIEW);
    }

    private static DynamicObject[] query(String entity, QFilter... filters) {
        return new HRBaseServiceHelper(entity).queryOriginalArray("*", filters);
    }

    private static Map<Long, DynamicObject> byId(DynamicObject[] rows, Function<DynamicObject, Long> id) {
        return Stream.of(rows).collect(Collectors.toMap(id, row -> row, (first, second) -> first));
    }
}
