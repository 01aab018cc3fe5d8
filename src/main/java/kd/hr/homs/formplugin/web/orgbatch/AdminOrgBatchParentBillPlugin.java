package kd.hr.homs.formplugin.web.orgbatch;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Plug-in of the parent-change entries of the batch org-change bill; here it holds the rule that marks how the
 * bill's org chart shows an entry.
 */
public class AdminOrgBatchParentBillPlugin extends AbstractFormPlugin {

    private static final long CHANGE_TYPE_PARENT = 1020L;

    /**
     * After a parent change the chart shows the entry as a parent change (1020) when the new parent differs from the
     * org's current parent, else as the entry's own change type.
     */
    public static void chartChangeType(IDataModel model, PropertyChangedArgs e) {
        DynamicObject newParent = (DynamicObject) e.getChangeSet()[0].getNewValue();
        DynamicObject adminOrg = (DynamicObject) model.getValue("adminorg");
        long newParentId = newParent == null ? 0L : newParent.getLong("boid");
        boolean moved = adminOrg != null && newParentId != adminOrg.getLong("parentorg.boid");
        model.setValue("chartchangetype", moved ? CHANGE_TYPE_PARENT : model.getDataEntity().getLong("changetype.id"));
    }
}
