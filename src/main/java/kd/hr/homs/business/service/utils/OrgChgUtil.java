package kd.hr.homs.business.service.utils;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Shared steps of the org change pages.
 */
public class OrgChgUtil {

    /**
     * True when the root admin org, a current org without a parent, has been set up. Otherwise a tip asks the user
     * to set it up first, and false is returned.
     */
    public static boolean checkRootInit(IFormView view) {
        QFilter root = new QFilter("iscurrentversion", "=", "1").and("parentorg", "is null", null);
        if (new HRBaseServiceHelper("haos_adminorgdetail").isExists(root)) {
            return true;
        }
        view.showTipNotification(ResManager.loadKDString("请先初始化根行政组织。", "OrgChgUtil_0", "odc-homs-formplugin"));
        return false;
    }

    /** Deletes the admin org records (haos_adminorgdetail) with these ids. */
    public static void deleteOrgAndRelateInfo(List<Long> orgIds) {
        new HRBaseServiceHelper("haos_adminorgdetail").deleteByFilter(new QFilter[]{new QFilter("id", "in", orgIds)});
    }
}
