package kd.hr.homs.business.service.batchservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.homs.business.service.batcheffect.QueryHelper;
import kd.hr.homs.business.service.validcommon.BillEntryHelperEnum;

/** Fills the entry grids of a batch org-change bill from its stored homs_batchorgentity rows. */
public class AdminOrgBatchBillAfterBindDataService {

    private final IFormView view;

    public AdminOrgBatchBillAfterBindDataService(IFormView view) {
        this.view = view;
    }

    /** After an import: drops the rows on the page and shows the stored rows instead. */
    public void importClosedCallBack() {
        IDataModel model = view.getModel();
        model.beginInit();
        for (BillEntryHelperEnum entry : BillEntryHelperEnum.values()) {
            model.deleteEntryData(entry.getEntryName());
        }
        for (DynamicObject stored : QueryHelper.loadBillEntry(model.getDataEntity().getLong("id"))) {
            for (BillEntryHelperEnum entry : BillEntryHelperEnum.values()) {
                if (entry.getChangeType() == stored.getLong("changetype.id")) {
                    addRow(model, entry, stored);
                }
            }
        }
        model.endInit();
        // The rows shown are the stored ones, so nothing on the page is unsaved.
        model.setDataChanged(false);
    }

    /** A row of the entry: its id, and each field "scene_x" from the stored field x. */
    private static void addRow(IDataModel model, BillEntryHelperEnum entry, DynamicObject stored) {
        int row = model.createNewEntryRow(entry.getEntryName());
        DynamicObject rowEntity = model.getEntryRowEntity(entry.getEntryName(), row);
        rowEntity.set("id", stored.get("id"));
        String prefix = entry.getScene() + "_";
        for (IDataEntityProperty field : rowEntity.getDynamicObjectType().getProperties()) {
            if (field.getName().startsWith(prefix)) {
                model.setValue(field.getName(), stored.get(field.getName().substring(prefix.length())), row);
            }
        }
    }
}
