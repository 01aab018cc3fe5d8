package kd.hr.homs.business.service.helper;

import kd.bos.form.IFormView;
import kd.bos.form.control.Tab;
import kd.hr.homs.business.service.validcommon.BillEntryHelperEnum;

public class AdminOrgBatchChgHelper {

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
