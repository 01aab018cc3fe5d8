package kd.hr.homs.business.service.helper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.homs.business.service.validcommon.OrgBatchCheckDto;

/**
 * Checks and page openers of the org quick maintenance, called by the admin-org list and the org detail form. An org
 * is a set of haos_adminorgdetail rows with one boid: the current version (iscurrentversion "1"), whose id is the
 * boid and whose sourcevid is the version in force, and versions that take effect later (iscurrentversion and
 * datastatus "0"). A check that fails shows its tip and returns false.
 */
public class AdminOrgFastChgHelper {

    private static final String ORG = "haos_adminorgdetail";

    private static final String PROJECT = "odc-homs-formplugin";

    /** The current user's admin-org data range on the form, as org boids. */
    public static AuthorizedOrgResult getOrgAuth(IFormView view) {
        return AdminOrgBatchChgHelper.getOrgAuth(view.getEntityId(), "boid");
    }

    /** The current version of the org that the version id belongs to. */
    public static DynamicObject getNowOrgDyById(long orgId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ORG);
        DynamicObject version = helper.loadDynamicObject(new QFilter("id", "=", orgId).or("sourcevid", "=", orgId));
        return helper.loadDynamicObject(new QFilter("boid", "=", version.getLong("boid")).and("iscurrentversion", "=", "1"));
    }

    /**
     * Before an info change of the org version: it must still be the version in force, the org enabled and in no
     * open bill. From the list (fromDetail false) no operation task may run on it either; the detail form checks
     * that itself first.
     */
    public static boolean checkInfoChgBefore(IFormView view, Long orgId, boolean fromDetail) {
        DynamicObject org = getNowOrgDyById(orgId);
        if (org.getLong("sourcevid") != orgId) {
            view.showTipNotification(ResManager.loadKDString("“%s”已被更改，您需要重新刷新，基于该组织的最新信息进行操作。",
                "AdminOrgFastChgHelper_0", PROJECT, org.getString("name")));
            return false;
        }
        if ("0".equals(org.getString("enable"))) {
            view.showTipNotification(ResManager.loadKDString("组织已停用，不能进行“信息变更”的操作。", "AdminOrgFastChgHelper_1", PROJECT));
            return false;
        }
        long orgBoId = org.getLong("boid");
        return checkOrgBillStatus(orgBoId, view) && (fromDetail || checkOrgOperateTask(List.of(orgBoId), view, true));
    }

    /** The org (boid) must be in no entry of a change bill that has not taken effect. */
    public static boolean checkOrgBillStatus(Long orgBoId, IFormView view) {
        for (OrgBatchCheckDto dto : OrgBatchBillCheckHelper.queryBillOrgList()) {
            if (orgBoId.equals(dto.getOrgBoId())) {
                view.showTipNotification(ResManager.loadKDString("“%1$s”已存在单据“%2$s”中，请先等单据生效后再操作。",
                    "AdminOrgFastChgHelper_2", PROJECT, dto.getName(), dto.getBillNo()));
                return false;
            }
        }
        return true;
    }

    /**
     * No org operation task (homs_orgoperatetask) may still run (savestatus 1 or 4) on the orgs: boids when isBoId,
     * else version ids.
     */
    public static boolean checkOrgOperateTask(List<Long> orgIds, IFormView view, boolean isBoId) {
        List<Long> orgBoIds = isBoId ? orgIds : Arrays.stream(new HRBaseServiceHelper(ORG).query("boid", new QFilter("id", "in", orgIds).toArray()))
            .map(org -> org.getLong("boid")).collect(Collectors.toList());
        QFilter running = new QFilter("adminorg", "in", orgBoIds).and("savestatus", "in", Arrays.asList("1", "4"));
        if (new HRBaseServiceHelper("homs_orgoperatetask").isExists(running)) {
            view.showTipNotification(ResManager.loadKDString("所选组织有执行中的操作任务，请等任务完成后再操作。", "AdminOrgFastChgHelper_3", PROJECT));
            return false;
        }
        return true;
    }

    /** Revising takes exactly one org that is in no open bill. */
    public static boolean listCheckRevise(IFormView view, DynamicObject[] orgs) {
        if (orgs.length != 1) {
            view.showTipNotification(ResManager.loadKDString("请选择一条数据进行修订。", "AdminOrgFastChgHelper_4", PROJECT));
            return false;
        }
        return checkOrgBillStatus(orgs[0].getLong("boid"), view);
    }

    /** The versions of the orgs that take effect later, the earliest first. */
    public static DynamicObjectCollection getFutureOrgDyCollectionByBoids(List<Long> orgBoIds) {
        return rows("boid,name,bsed", future().and("boid", "in", orgBoIds), "bsed");
    }

    /** The enabled versions of the orgs that take effect later, the earliest first. */
    public static DynamicObjectCollection enabledFutureCollection(List<Long> orgBoIds) {
        return rows("boid,name,bsed", future().and("boid", "in", orgBoIds).and("enable", "=", "1"), "bsed");
    }

    /** Parent boid to its enabled children now in force: child boid to name. */
    public static Map<Long, Map<Long, String>> enabledChildren(Set<Long> orgBoIds) {
        Map<Long, Map<Long, String>> children = new HashMap<>();
        QFilter filter = new QFilter("iscurrentversion", "=", "1").and("parentorg", "in", orgBoIds).and("enable", "=", "1");
        for (DynamicObject child : rows("boid,name,parentorg", filter, null)) {
            children.computeIfAbsent(child.getLong("parentorg"), parent -> new HashMap<>()).put(child.getLong("boid"), child.getString("name"));
        }
        return children;
    }

    /** The enabled versions that take effect later under these parents, the earliest first. */
    public static DynamicObjectCollection enabledFutureChildren(Set<Long> orgBoIds) {
        return rows("parentorg,boid,name,bsed", future().and("parentorg", "in", orgBoIds).and("enable", "=", "1"), "bsed");
    }

    /** The org versions with these ids. */
    public static DynamicObjectCollection getOrgDyCollectionByIds(List<Long> orgIds) {
        return rows("id,boid,name,org,enable,parentorg.id", new QFilter("id", "in", orgIds), null);
    }

    /** Org boid to its department data (departmenttype). */
    public static Map<Long, DynamicObject> getDepartmentMap(List<Long> orgBoIds) {
        return byOrg("haos_orgdepartment", "org,departmenttype", orgBoIds);
    }

    /** Org boid to its company data (companytype, industrytype). */
    public static Map<Long, DynamicObject> getCompanyMap(List<Long> orgBoIds) {
        return byOrg("haos_orgcompany", "org,companytype,industrytype", orgBoIds);
    }

    /** Org boid to its group data (groupvision, groupmission). */
    public static Map<Long, DynamicObject> getGroupMap(List<Long> orgBoIds) {
        return byOrg("haos_orggroup", "org,groupvision,groupmission", orgBoIds);
    }

    public static void openChgParentBillPage(IFormView view, long orgId, String orgName) {
        view.showForm(billPage("homs_orgfastchgparent", orgId, orgName));
    }

    public static void openChgInfoBillPage(IFormView view, long orgId, String orgName) {
        view.showForm(billPage("homs_orgfastchginfo", orgId, orgName));
    }

    /** The add page, to edit the org it adds later. */
    public static void openEditAddPage(IFormView view, long orgId, String orgName) {
        BillShowParameter param = billPage("homs_orgfastchgadd", orgId, orgName);
        param.setStatus(OperationStatus.EDIT);
        view.showForm(param);
    }

    /** The info-change page on a version that takes effect later. */
    public static void openFutureChgInfoBillPage(IFormView view, long orgId, String orgName) {
        BillShowParameter param = billPage("homs_orgfastchginfo", orgId, orgName);
        param.setCustomParam("isfuture", "1");
        view.showForm(param);
    }

    /** The info-change page of the first org; its close comes back as infochg_callback. */
    public static void showChangeInfoPage(AbstractFormPlugin plugin, DynamicObject[] orgs) {
        BillShowParameter param = billPage("homs_orgfastchginfo", orgs[0].getLong("sourcevid"), orgs[0].getString("name"));
        param.setCloseCallBack(new CloseCallBack(plugin, "infochg_callback"));
        plugin.getView().showForm(param);
    }

    /** The disable page of the org versions; its close comes back as stopuse_callback. */
    public static void showDisableInfoPage(AbstractFormPlugin plugin, List<Long> orgIds) {
        FormShowParameter param = modal("homs_orgfastchgdisable");
        param.setCustomParam("orgids", orgIds);
        param.setCloseCallBack(new CloseCallBack(plugin, "stopuse_callback"));
        plugin.getView().showForm(param);
    }

    /** The enable page of the org versions; its close comes back as enable_callback. */
    public static void showEnableInfoPage(AbstractFormPlugin plugin, List<Long> orgIds) {
        FormShowParameter param = modal("homs_orgfastchgenable");
        param.setCustomParam("orgids", orgIds);
        param.setCloseCallBack(new CloseCallBack(plugin, "enable_callback"));
        plugin.getView().showForm(param);
    }

    /** The page that sets the org's charge person. */
    public static void showDeptLeaderSet(AbstractFormPlugin plugin, Long orgBoId) {
        FormShowParameter param = modal("homs_chargepersonset");
        param.setCustomParam("adminorgid", String.valueOf(orgBoId));
        plugin.getView().showForm(param);
    }

    public static void showRevisePage(AbstractFormPlugin plugin, Long orgId, String orgName) {
        plugin.getView().showForm(billPage("homs_adminorgrevise", orgId, orgName));
    }

    public static void showChargePersonImportPage(AbstractFormPlugin plugin) {
        plugin.getView().showForm(modal("homs_chargepersonimport"));
    }

    public static void showChargePersonImportDetail(AbstractFormPlugin plugin) {
        plugin.getView().showForm(modal("homs_chargepersonimportdetail"));
    }

    /** The list formId filtered on the org versions: idField in the version ids, orgField in their managing orgs. */
    public static void showLogPage(String formId, IFormView view, List<Long> orgIds, String idField, String orgField) {
        ListShowParameter param = new ListShowParameter();
        param.setFormId(formId);
        param.setBillFormId(formId);
        List<QFilter> filters = param.getListFilterParameter().getQFilters();
        filters.add(new QFilter(idField, "in", orgIds));
        filters.add(new QFilter(orgField, "in", getOrgDyCollectionByIds(orgIds).stream().map(org -> org.getLong("org")).distinct().collect(Collectors.toList())));
        view.showForm(param);
    }

    /** The progress page of the current user's newest org operation task, given its id as text. */
    public static void showOperateStepsPage(IFormView view) {
        DynamicObject[] tasks = new HRBaseServiceHelper("homs_orgoperatetask").queryOriginalArray("id",
            new QFilter("creator", "=", RequestContext.get().getCurrUserId()).toArray(), "id desc");
        if (tasks.length == 0) {
            view.showTipNotification(ResManager.loadKDString("您还没有组织操作任务。", "AdminOrgFastChgHelper_5", PROJECT));
            return;
        }
        FormShowParameter param = modal("homs_orgoperatewizard");
        param.setCustomParam("id", String.valueOf(tasks[0].getLong("id")));
        view.showForm(param);
    }

    private static QFilter future() {
        return new QFilter("iscurrentversion", "=", "0").and("datastatus", "=", "0");
    }

    private static DynamicObjectCollection rows(String fields, QFilter filter, String orderBy) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(Arrays.asList(new HRBaseServiceHelper(ORG).queryOriginalArray(fields, filter.toArray(), orderBy)));
        return rows;
    }

    private static Map<Long, DynamicObject> byOrg(String entity, String fields, List<Long> orgBoIds) {
        return Arrays.stream(new HRBaseServiceHelper(entity).queryOriginalArray(fields, new QFilter("org", "in", orgBoIds).toArray()))
            .collect(Collectors.toMap(row -> row.getLong("org"), row -> row));
    }

    private static BillShowParameter billPage(String formId, long orgId, String orgName) {
        BillShowParameter param = new BillShowParameter();
        param.setFormId(formId);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        param.setCustomParam("orgid", String.valueOf(orgId));
        param.setCustomParam("orgname", orgName);
        return param;
    }

    private static FormShowParameter modal(String formId) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        param.getOpenStyle().setShowType(ShowType.Modal);
        return param;
    }
}
