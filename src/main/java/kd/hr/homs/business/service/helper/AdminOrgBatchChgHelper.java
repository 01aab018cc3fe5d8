package kd.hr.homs.business.service.helper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Tab;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.haos.business.util.BaseDataHelper;
import kd.hr.haos.business.util.OrgPermHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.homs.business.service.validcommon.BillEntryHelperEnum;
import kd.hr.homs.common.constants.impo.ImportConstants;
import kd.hr.homs.formplugin.web.adminorg.AdminorgFastChgBillPlugin;

/**
 * Helpers of the org batch-change pages.
 */
public class AdminOrgBatchChgHelper {

    /** Type standard of a company. */
    private static final long ORG_TYPE_COMPANY = 1020L;

    /** The import sheet of each change type. */
    private static final Map<String, Long> SHEET_CHANGE_TYPES = Map.of(
            "homs_batchorgentityadd", ImportConstants.CHANGE_TYPE_ADD_NEW,
            "homs_batchorgentityparent", ImportConstants.CHANGE_TYPE_PARENT,
            "homs_batchorgentityinfo", ImportConstants.CHANGE_TYPE_INFO,
            "homs_batchorgentitydisab", ImportConstants.CHANGE_TYPE_DISABLE,
            "homs_batchorgmerge", ImportConstants.CHANGE_TYPE_MERGE,
            "homs_batchorgsplit", ImportConstants.CHANGE_TYPE_SPLIT);

    private AdminOrgBatchChgHelper() {
    }

    /**
     * The current user's admin-org data range: the values of field (e.g. boid) of the current orgs whose managing org
     * is in the user's HR org range, or all orgs.
     */
    public static AuthorizedOrgResult getOrgAuth(String formId, String field) {
        HasPermOrgResult hrPermOrg = OrgPermHelper.getHRPermOrg();
        AuthorizedOrgResult result = new AuthorizedOrgResult();
        result.setHasAllOrgPerm(hrPermOrg.hasAllOrgPerm());
        if (!hrPermOrg.hasAllOrgPerm()) {
            QFilter filter = new QFilter("iscurrentversion", "=", "1")
                .and(BaseDataHelper.getAdminOrgBaseDataFilter("haos_adminorgdetail", hrPermOrg.getHasPermOrgs()));
            result.setHasPermOrgs(Arrays.stream(new HRBaseServiceHelper("haos_adminorgdetail").query(field, filter.toArray()))
                .map(org -> org.getLong(field)).collect(Collectors.toList()));
        }
        return result;
    }

    /** The org's cooperation relations in force now. */
    public static DynamicObject[] getOldOrgCoopArr(long orgBoId) {
        return coopRelations(orgBoId, "1");
    }

    /** The cooperation relations of the org's version that takes effect later. */
    public static DynamicObject[] getFutureOldOrgCoopArr(long orgBoId) {
        return coopRelations(orgBoId, "0");
    }

    // Current relations have iscurrentversion and datastatus "1"; those waiting to take effect have both "0".
    private static DynamicObject[] coopRelations(long orgBoId, String current) {
        QFilter filter = new QFilter("org", "=", orgBoId).and("iscurrentversion", "=", current)
            .and("datastatus", "=", current).and("enable", "=", "1");
        return new HRBaseServiceHelper("haos_orgteamcooprel").query("coopreltype,cooporgteam,bsed", filter.toArray());
    }

    /**
     * Shows the tab of the first entry of the bill that has rows, looking from the entry of the
     * given scene ("add", "parent", ...) onwards and then from the first entry; no tab changes when
     * every entry is empty.
     */
    public static void activeHasDataEntryAfterDelete(String scene, IFormView view) {
        BillEntryHelperEnum[] entries = BillEntryHelperEnum.values();
        int start = BillEntryHelperEnum.valueOf(scene.toUpperCase(java.util.Locale.ROOT)).ordinal();
        for (int i = 0; i < entries.length; i++) {
            BillEntryHelperEnum entry = entries[(start + i) % entries.length];
            if (view.getModel().getEntryRowCount(entry.getEntryName()) > 0) {
                Tab tab = view.getControl("tabap");
                tab.activeTab("tabpage_" + entry.getScene());
                return;
            }
        }
    }

    /**
     * On edit, clears a structure parent that no longer is an enabled org of a structure project; its change clears
     * the structure long name too.
     */
    public static void delNoneStructParent(IFormView view) {
        DynamicObject parent = (DynamicObject) view.getModel().getValue("struct_parent_org");
        if (parent != null && (!"1".equals(parent.getString("enable")) || parent.getLong("structproject") == 0L)) {
            view.getModel().setValue("struct_parent_org", null);
        }
    }

    /**
     * The structure parent picker offers the enabled orgs of a structure project.
     */
    public static void showStructParentOrgF7(BeforeF7SelectEvent evt, IFormView view) {
        evt.getCustomQFilters().add(new QFilter("enable", QCP.equals, "1"));
        evt.getCustomQFilters().add(new QFilter("structproject", QCP.is_notnull, null));
    }

    /**
     * A new structure parent gives the structure long name: the parent's long name, then the org's name.
     */
    public static void structProjectChg(IFormView view, PropertyChangedArgs e) {
        DynamicObject parent = (DynamicObject) e.getChangeSet()[0].getNewValue();
        IDataModel model = view.getModel();
        model.setValue("struct_long_name", parent == null ? null
                : parent.getString("longname") + "_" + model.getDataEntity().getString("name"));
    }

    /**
     * A new country or area clears the city and the workplace when they lie in another one.
     */
    public static void propChgForCountryArea(PropertyChangedArgs e, IDataModel model, DynamicObject workplace, String prefix) {
        DynamicObject area = (DynamicObject) e.getChangeSet()[0].getNewValue();
        long areaId = area == null ? 0L : area.getLong("id");
        DynamicObject city = (DynamicObject) model.getValue(prefix + "city");
        if (city != null && city.getLong("country.id") != areaId) {
            model.setValue(prefix + "city", null);
        }
        if (workplace != null && workplace.getLong("country.id") != areaId) {
            model.setValue(prefix + "workplace", null);
        }
    }

    /**
     * A new city clears a workplace in another city and sets the country or area to the city's.
     */
    public static void propChgForCity(PropertyChangedArgs e, IDataModel model, DynamicObject workplace, String prefix) {
        DynamicObject city = (DynamicObject) e.getChangeSet()[0].getNewValue();
        if (city == null) {
            return;
        }
        if (workplace != null && workplace.getLong("city.id") != city.getLong("id")) {
            model.setValue(prefix + "workplace", null);
        }
        DynamicObject area = (DynamicObject) model.getValue(prefix + "companyarea");
        if (area == null || area.getLong("id") != city.getLong("country.id")) {
            model.setValue(prefix + "companyarea", city.get("country"));
        }
    }

    /**
     * The belonging company follows the new parent: the parent itself when it is a company, else the parent's
     * company. {@code row} is the entry row for callers in an entry grid.
     */
    public static void propChgForParentOrg(IFormView view, DynamicObject newParent, String prefix, int row) {
        Object company = null;
        if (newParent != null) {
            company = newParent.getLong("adminorgtype.adminorgtypestd.id") == ORG_TYPE_COMPANY
                    ? newParent : newParent.get("belongcompany");
        }
        view.getModel().setValue(prefix + "belongcompany", company, row);
    }

    /**
     * Reasons of the chosen scene, usable by the managing org, and enabled unless disabled ones are asked for too.
     */
    public static void setChangeReasonF7Filter(BeforeF7SelectEvent evt, IDataModel model, String prefix, boolean includeDisabled) {
        DynamicObject scene = (DynamicObject) model.getValue(prefix + "changescene");
        Set<Long> reasonIds = scene == null ? Collections.emptySet() : scene.getDynamicObjectCollection("changereason")
                .stream().map(row -> row.getLong("fbasedataid.id")).collect(Collectors.toCollection(TreeSet::new));
        evt.getCustomQFilters().add(new QFilter("id", QCP.in, reasonIds));
        DynamicObject org = (DynamicObject) model.getValue("org");
        if (org != null) {
            evt.getCustomQFilters().add(BaseDataHelper.getBaseDataFilter("haos_orgchangereason", org.getLong("id")));
        }
        if (!includeDisabled) {
            evt.getCustomQFilters().add(new QFilter("enable", QCP.equals, "1"));
        }
    }

    /**
     * Cities of the country or area in {@code countryField}; all cities while it is empty.
     */
    public static void setCityF7Filter(BeforeF7SelectEvent evt, IDataModel model, String countryField) {
        DynamicObject country = (DynamicObject) model.getValue(countryField);
        if (country != null) {
            evt.getCustomQFilters().add(new QFilter("country.id", QCP.equals, country.getLong("id")));
        }
    }

    /**
     * Cooperation teams: the current, enabled teams other than the org itself.
     */
    public static void setCoopOrgTeamFilter(BeforeF7SelectEvent evt, IFormView view, String entityNumber, String fieldKey) {
        evt.getCustomQFilters().add(new QFilter("iscurrentversion", QCP.equals, "1"));
        evt.getCustomQFilters().add(new QFilter("enable", QCP.equals, "1"));
        DynamicObject adminOrg = (DynamicObject) view.getModel().getValue("adminorg");
        if (adminOrg != null) {
            evt.getCustomQFilters().add(new QFilter("boid", QCP.not_equals, adminOrg.getLong("boid")));
        }
    }

    /**
     * Parent candidates: current, enabled orgs outside the org's own subtree.
     */
    public static void setParentFilter(IFormView billView, DynamicObject adminOrg, BeforeF7SelectEvent evt) {
        evt.getCustomQFilters().add(new QFilter("iscurrentversion", QCP.equals, "1"));
        evt.getCustomQFilters().add(new QFilter("enable", QCP.equals, "1"));
        excludeSubtree(adminOrg, evt);
    }

    /**
     * Parent candidates of a future-dated bill: enabled orgs outside the org's own subtree; the versions are
     * chosen by the caller.
     */
    public static void setFutureParentFilter(IFormView billView, DynamicObject adminOrg, BeforeF7SelectEvent evt) {
        evt.getCustomQFilters().add(new QFilter("enable", QCP.equals, "1"));
        excludeSubtree(adminOrg, evt);
    }

    /** Leaves out the org and every org below it (by boid), so that no loop can be made. */
    private static void excludeSubtree(DynamicObject adminOrg, BeforeF7SelectEvent evt) {
        if (adminOrg == null) {
            return;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgdetail");
        Set<Long> subtree = new TreeSet<>();
        Set<Long> level = Collections.singleton(adminOrg.getLong("boid"));
        while (!level.isEmpty()) {
            subtree.addAll(level);
            QFilter children = new QFilter("parentorg", QCP.in, level).and("iscurrentversion", QCP.equals, "1");
            level = helper.queryOriginalCollection("boid", children.toArray()).stream()
                    .map(row -> row.getLong("boid")).filter(id -> !subtree.contains(id)).collect(Collectors.toCollection(HashSet::new));
        }
        evt.getCustomQFilters().add(new QFilter("boid", QCP.not_in, subtree));
    }

    /**
     * Parents whose type standard may have a child of the given type (the four-layer model); any parent while the
     * type is empty.
     */
    public static void setOrgTypeFilter(BeforeF7SelectEvent evt, DynamicObject adminOrgType) {
        if (adminOrgType == null) {
            return;
        }
        long typeStd = adminOrgType.getLong("adminorgtypestd.id");
        Set<Long> parentStds = AdminorgFastChgBillPlugin.ADMIN_ORG_TYPE_MAP.entrySet().stream()
                .filter(entry -> entry.getValue().contains(typeStd)).map(entry -> entry.getKey())
                .collect(Collectors.toCollection(TreeSet::new));
        evt.getCustomQFilters().add(new QFilter("adminorgtype.adminorgtypestd", QCP.in, parentStds));
    }

    /** The import sheet entity of a change type, or null. */
    public static String getEntityNameByChangeType(long changeType) {
        return SHEET_CHANGE_TYPES.entrySet().stream().filter(entry -> entry.getValue() == changeType)
                .map(Map.Entry::getKey).findFirst().orElse(null);
    }

    /** The change type of an import sheet entity. */
    public static long getChangeTypeByEntityName(String entityName) {
        return SHEET_CHANGE_TYPES.get(entityName);
    }
}
