package kd.hr.homs.business.service.helper;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.Tab;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.haos.business.util.BaseDataHelper;
import kd.hr.haos.business.util.OrgPermHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.homs.business.service.validcommon.BillEntryHelperEnum;

/**
 * Helpers of the org batch-change pages.
 */
public class AdminOrgBatchChgHelper {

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
}
