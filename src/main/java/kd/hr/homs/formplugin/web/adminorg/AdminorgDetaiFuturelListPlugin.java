/*
 * Lists admin-org versions matching isCurrentVersion "0" and datastatus "0", and marks each row
 * with its effect result. The list shares one map with its data provider: the provider fills it
 * with failure log records as pages load, and packageData reads it to set effectstatus and
 * failreason per row. Closing this list also closes its parent view.
 */
package kd.hr.homs.formplugin.web.adminorg;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;

/**
 * 未来版本组织列表插件
 *
 */
public class AdminorgDetaiFuturelListPlugin extends HRCoreBaseBillList {

    /**
     * Passed by reference to the data provider, which adds failure records per org id as each page
     * is fetched. packageData only reads it.
     */
    private Map<Long, DynamicObject> failDataMap = new HashMap<>(16);

    @Override
    public void setFilter(SetFilterEvent arg){
        super.setFilter(arg);
        QFilter isCurrentVersionFilter = new QFilter("isCurrentVersion","=","0");
        QFilter dataStatusFilter = new QFilter("datastatus","=","0");
        // Both conditions are joined into one filter and added to whatever filters the base class
        // has already set.
        arg.getQFilters().add(isCurrentVersionFilter.and(dataStatusFilter));
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            // The close operation runs on the parent, and sending the form action pushes the
            // parent's pending client actions out along with this view's close.
            parentView.invokeOperation("close");
            this.getView().sendFormAction(parentView);
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Handing over the same map instance is what lets the provider's query results reach
        // packageData.
        AdminorgDetailFutureLIstDataProvider provider = new AdminorgDetailFutureLIstDataProvider(failDataMap);
        args.setListDataProvider(provider);
    }

    @Override
    public void packageData(PackageDataEvent event) {
        super.packageData(event);
        packageFailData(event, failDataMap);
    }

    private void packageFailData(PackageDataEvent event, Map<Long, DynamicObject> failDataMap) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) event.getSource();
        DynamicObject rowData = event.getRowData();
        Long rowId = (Long) rowData.get("id");
        DynamicObject fail = failDataMap.get(rowId);
        // Rows with no failure record get '0' in effectstatus. Rows with one get '1', plus the
        // record's failreason in the failreason column.
        if (fail == null) {
            if (HRStringUtils.equals("effectstatus",columnDesc.getFieldKey())) {
                event.setFormatValue('0');
            }
        } else {
            if (HRStringUtils.equals("effectstatus",columnDesc.getFieldKey())) {
                event.setFormatValue('1');
            }
            if (HRStringUtils.equals("failreason",columnDesc.getFieldKey())) {
                event.setFormatValue(fail.getString("failreason"));
            }
        }
    }

}
