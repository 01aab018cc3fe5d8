package kd.hr.homs.business.service.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Utilities of org changes.
 */
public class OrgChgUtil {

    private OrgChgUtil() {
    }

    /**
     * The end date of a version that runs until further notice.
     */
    public static Date getDefaultBsled() {
        return new GregorianCalendar(2999, Calendar.DECEMBER, 31).getTime();
    }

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

    /**
     * The view itself or the nearest view above it whose entity or form is the given one, or null.
     */
    public static IFormView getView(IFormView view, String formId) {
        for (IFormView current = view; current != null; current = current.getParentView()) {
            if (formId.equals(current.getEntityId()) || formId.equals(current.getFormId())) {
                return current;
            }
        }
        return null;
    }
}
