package kd.hr.homs.formplugin.web.position;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListView;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hrmp.hbpm.common.constants.PositionHisEnum;

/**
 * 岗位列表
 */
public class PositionEntityList extends HRDataBaseList {

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The row opens in the position bill, filled from the position and only viewed, with this list as parent.
        args.setCancel(true);
        IListView listView = (IListView) getView();
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("homs_positionbill");
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setCustomParam("position", String.valueOf(listView.getFocusRowPkId()));
        showParameter.setCustomParam("hasPositionBill", "false");
        showParameter.setCustomParam("operationStatus", "readOnly");
        subBindShowParameter(showParameter, listView);
        getView().showForm(showParameter);
    }

    /**
     * Lets a list built on this one add its own parameters to the bill it opens.
     */
    protected void subBindShowParameter(BillShowParameter showParameter, IListView listview) {
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // A value of the query panel changed: its date and values go to the page cache, where the filters read
        // them, and the list is queried again.
        Object searchDate = getModel().getValue("searchdate");
        getPageCache().put("searchdate", searchDate == null ? null : SerializationUtils.toJsonString(searchDate));
        Map<String, Object> queryData = new HashMap<>();
        for (PositionHisEnum en : PositionHisEnum.values()) {
            queryData.put(en.getOperateName(), getModel().getValue(en.getOperateName()));
        }
        getPageCache().put("queryData", SerializationUtils.toJsonString(queryData));
        getView().invokeOperation("refresh");
    }
}
