/*
 * Adds import handling to the batch organization change bill editor. The donothing_import
 * operation first checks that a managing org and an effective date are filled and that the stored
 * bill status is "A" or "G". It then checks for entry rows that are not yet saved. If there are
 * none it opens the multi-sheet import page directly; otherwise it asks the user, and
 * confirmCallBack opens the page only on Yes. When the import page closes, closedCallBack reads a
 * success flag from the app cache, refreshes the bill and clears the cache keys.
 * donothing_tempdownload opens the template download page instead.
 */
package kd.hr.homs.formplugin.web.impo;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.homs.business.service.batcheffect.QueryHelper;
import kd.hr.homs.business.service.batchservice.AdminOrgBatchBillAfterBindDataService;
import kd.hr.homs.business.service.helper.AdminOrgBatchChgHelper;
import kd.hr.homs.business.service.utils.OrgChgUtil;
import kd.hr.homs.business.service.validcommon.BillEntryHelperEnum;
import kd.hr.homs.common.constants.impo.ImportConstants;
import kd.hr.homs.common.enums.AuditStatusEnum;

public class ImportStartPlugin extends HRCoreBaseBillEdit {
    private static final Log log = LogFactory.getLog(ImportStartPlugin.class);

    private static final String IMPORT_ACTION_ID = "import";
    private static final String EXCEL_PROCESS_PLUGIN = "kd.hr.homs.formplugin.web.impo.MultiSheetImportProcessPlugin";
    /**
     * Maps each change type constant to the entry that holds its rows. Only deleteCurPageData
     * reads it, to clear all four entries from the model.
     */
    private static Map<Long, String> chgSceneAndEntryEntityMap = Maps.newHashMapWithExpectedSize(4);

    static {
        chgSceneAndEntryEntityMap.put(ImportConstants.CHANGE_TYPE_ADD_NEW, "entryentity_add");
        chgSceneAndEntryEntityMap.put(ImportConstants.CHANGE_TYPE_PARENT, "entryentity_parent");
        chgSceneAndEntryEntityMap.put(ImportConstants.CHANGE_TYPE_INFO, "entryentity_info");
        chgSceneAndEntryEntityMap.put(ImportConstants.CHANGE_TYPE_DISABLE, "entryentity_disable");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        if(HRStringUtils.equals("donothing_import", operate.getOperateKey())){
            // A missing org cancels at once with return, so openImportPage can always read org.id
            // without a null check.
            if(getModel().getValue("org")==null){
                this.getView().showTipNotification(ResManager.loadKDString("请先填写组织体系管理组织。","MainDutyUnitTip","odc-homs-business",new Object[0]));
                args.setCancel(true);
                return;
            }
            DynamicObject dataEntity = getModel().getDataEntity(true);
            long billId = dataEntity.getLong("id");
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("homs_orgbatchchgbill");
            // Reads the bill status from the database, not from the page, so an unsaved status
            // change on screen does not count. An empty result, as for a bill whose id is not
            // stored yet, passes this check.
            DynamicObject[] dynamicObjects = serviceHelper.query("billstatus",
                    new QFilter[]{new QFilter("id","=",Long.valueOf(billId))});
            // Only statuses "A" and "G" allow import; any other status cancels the operation with
            // a message naming it through AuditStatusEnum. There is no return here, so the date
            // check below still runs and may add its own tip.
            if(dynamicObjects.length>0 && !Sets.newHashSet(new String[]{"A", "G"}).contains(dynamicObjects[0].getString("billstatus"))) {
                String auditStatus = dynamicObjects[0].getString("billstatus");
                this.getView().showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("%s的单据不能导入。",
                        "ImportStartPlugin_0", "odc-homs-formplugin", new Object[0]), AuditStatusEnum.getName(auditStatus)));
                args.setCancel(true);
            }
            Date effdt = dataEntity.getDate("effdt");
            if(effdt == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先填写组织调整生效日期。",
                        "ImportStartPlugin_1", "odc-homs-formplugin", new Object[0]));
                args.setCancel(true);
            }
            // The cancel flag gathers the results of the checks above. checkTempEntryData returns
            // true after showing a confirm box, and in that case the page is opened later from
            // confirmCallBack instead of here.
            if(!args.isCancel() && !this.checkTempEntryData()) {
                openImportPage();
            }
        } else if(HRStringUtils.equals("donothing_tempdownload", operate.getOperateKey())) {
            // The template is requested for the homs_batchorgentityadd form with type IMPT, the
            // same BillFormId that openImportPage passes to the import page.
            openDownloadTemplatePage();
        }
    }

    private void openDownloadTemplatePage() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrcs_dlmultientitytmpl");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("BillFormId", "homs_batchorgentityadd");
        showParameter.setCustomParam("TemplateType","IMPT");
        this.getView().showForm(showParameter);
    }

    private void openImportPage() {
        FormShowParameter formShowParameter = new FormShowParameter();
        OpenStyle openStyle = new OpenStyle();
        openStyle.setShowType(ShowType.Modal);
        formShowParameter.setOpenStyle(openStyle);
        formShowParameter.setParentFormId(this.getView().getEntityId());
        formShowParameter.setFormId("hrcs_multientityimptstart");
        FormConfig config = FormMetadataCache.getFormConfig(this.getView().getEntityId());
        String entityId = config.getEntityTypeId();
        String listName = config.getCaption().toString();
        FormShowParameter formParameter = this.getView().getFormShowParameter();
        formShowParameter.setCustomParam("oppluginPath", EXCEL_PROCESS_PLUGIN);
        formShowParameter.setCustomParam("ServiceAppId", formParameter.getServiceAppId());
        formShowParameter.setCustomParam("CheckRightAppId", formParameter.getCheckRightAppId());

        DynamicObject dataEntity = getModel().getDataEntity(true);
        long billId = dataEntity.getLong("id");
        Date effdt = dataEntity.getDate("effdt");
        // Holds the bill context for the import processor: bill id, effective date, org id as a
        // string and org name. The org reference is non-null here because beforeDoOperation
        // returns before this point when org is empty.
        Map<String,Object> customParams = new HashMap<String, Object>();
        customParams.put("billid",billId);
        customParams.put("effDate",effdt);
        customParams.put("org",dataEntity.getDynamicObject("org").getLong("id")+"");
        customParams.put("org.name",dataEntity.getString("org.name"));
        formShowParameter.setCustomParam("customParams",customParams);

        formShowParameter.setCustomParam("BillFormId", "homs_batchorgentityadd");
        formShowParameter.setCustomParam("ListName", listName);
        formShowParameter.setCustomParam("entityid", entityId);
        formShowParameter.setCustomParam("radiofield1", false);
        formShowParameter.setCustomParam("radiofield2", false);
        // The "import" action id routes the close event to closedCallBack, which compares it with
        // IMPORT_ACTION_ID.
        formShowParameter.setCloseCallBack(new CloseCallBack(this, IMPORT_ACTION_ID));
        this.getView().showForm(formShowParameter);
    }

    private boolean checkTempEntryData() {
        // When unsaved rows exist, the confirm box is shown and true is returned. This tells
        // beforeDoOperation not to open the import page itself.
        boolean has = isHasTempEntryData();
        if(has){
            HashMap<Integer, String> btnNameMaps = new HashMap<>(16);
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回单据", "ImportStartPlugin_3", "hrmp-haos-formplugin", new Object[0]));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("继续导入", "ImportStartPlugin_4", "hrmp-haos-formplugin", new Object[0]));
            getView().showConfirm(ResManager.loadKDString("请先保存单据，如果选择“继续导入”将丢失未保存数据。",
                    "ImportStartPlugin_2", "hrmp-haos-formplugin", new Object[0]), null,
                    MessageBoxOptions.OKCancel, ConfirmTypes.Save, new ConfirmCallBackListener("checkTempEntryData", this), btnNameMaps);
        }
        return has;
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Only the Yes button of this confirm box opens the import page. Cancel and other callback
        // ids do nothing and leave the bill as it is.
        if ("checkTempEntryData".equals(messageBoxClosedEvent.getCallBackId())
                  && "yes".equalsIgnoreCase(messageBoxClosedEvent.getResultValue())) {
            openImportPage();
        } else {
            return;
        }
    }

    private boolean isHasTempEntryData() {
        DynamicObject curDy = getModel().getDataEntity();

        // 如果当前单据已修改且未保存
        if(getModel().getDataChanged() && getModel().getChangeDesc()!=null) {
            BillEntryHelperEnum[] entryEnums = BillEntryHelperEnum.values();
            for (BillEntryHelperEnum entryEnum : entryEnums) {
                // 如果至少有一个分录的行数不为0，认定为存在临时保存数据
                DynamicObjectCollection dys = curDy.getDynamicObjectCollection(entryEnum.getEntryName());
                if (!CollectionUtils.isEmpty(dys)) {
                    return true;
                }
            }
        }

        // Second test: compares the row ids on the page with the entry ids loaded from the
        // database for this bill. Example: with stored ids {101, 102}, page rows 101 and 103
        // return true because 103 is not stored. Page rows 101 and 102 alone return false.
        DynamicObject[] dysDb = QueryHelper.loadBillEntry(curDy.getLong("id"));
        // 获取数据库中单据现有分录ID
        Set<Long> storedIds = Arrays.stream(dysDb).map(val -> val.getLong("id")).collect(Collectors.toSet());

        BillEntryHelperEnum[] entryEnums = BillEntryHelperEnum.values();
        for (BillEntryHelperEnum entryEnum : entryEnums) {
            DynamicObjectCollection dys = curDy.getDynamicObjectCollection(entryEnum.getEntryName());
            if(dys.isEmpty()) {
                continue;
            }
            for(DynamicObject dynamicObject:dys){
                // 如果分录ID不在数据库中，认定为存在临时保存数据
                if(!storedIds.contains(dynamicObject.getLong("id"))){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        if(HRStringUtils.equals(closedCallBackEvent.getActionId(), IMPORT_ACTION_ID )){
            getModel().getDataEntity(false);
            String appKey = getModel().getDataEntityType().getAppId();
            IAppCache appCache = AppCache.get(appKey);
            // Any non-null flag, true or false, triggers the refresh below. A null flag means only
            // the cache cleanup runs.
            Boolean importSucceed = appCache.get("homs_orgbatchchgbill_import_succeed", Boolean.class);
            if(importSucceed != null) {
                AdminOrgBatchBillAfterBindDataService afterBindDataService = new AdminOrgBatchBillAfterBindDataService(getView());
                afterBindDataService.importClosedCallBack();
                // Stores isFromImport = "true" in the page cache before updateView repaints the
                // bill with the imported rows.
                this.getView().getPageCache().put("isFromImport","true");
                getView().updateView();
                AdminOrgBatchChgHelper.activeHasDataEntryAfterDelete("add",this.getView());
                // A page opened in view mode is switched to edit mode after an import has changed
                // the bill.
                if(getView().getFormShowParameter().getStatus().equals(OperationStatus.VIEW)){
                    getView().setStatus(OperationStatus.EDIT);
                }
            }
            // The cache keys are cleared on every close of the import page, whether or not the
            // flag was set, so a stale flag cannot trigger a refresh after a later import.
            MultiSheetImportHelper.clearCache(Arrays.asList(new String[]{"homs_orgbatchchgbill_import_success_batchnos", "homs_orgbatchchgbill_import_succeed"}), appKey);

            Object isEdit = this.getView().getFormShowParameter().getCustomParams().get("isEdit");
            // When the bill is opened from the wftask app and isEdit is absent or "1", the bill
            // status is set to edit.
            if(HRStringUtils.equals(this.getView().getFormShowParameter().getAppId(),"wftask")&&
                    (isEdit==null || HRStringUtils.equals("1",(String) isEdit))){
                ((BillView)this.getView()).setBillStatus(BillOperationStatus.EDIT);
            }
        }
    }


    private void deleteCurPageData(DynamicObject dataEntity, IAppCache appCache){
        Long successBatchNo = appCache.get("homs_orgbatchchgbill_import_success_batchnos", Long.class);
        if(successBatchNo == null){
            // 没有导入成功的批次时不做处理
            return;
        }
        // Selects this bill's entry rows whose importbatch differs from the stored successful
        // batch number, that is, rows from other batches.
        QFilter qFilter=new QFilter("importbatch","!=",successBatchNo);
        qFilter.and("billid","=",dataEntity.getLong("id"));
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("homs_batchorgentity");
        // The new organizations created by those rows are removed first. deleteNewAddOrgFromDb
        // reads their adminorg ids from the same rows that the next line deletes.
        deleteNewAddOrgFromDb(serviceHelper, qFilter);
        serviceHelper.deleteByFilter(new QFilter[]{qFilter});
        // Empties all four change entries in the model, so the page no longer shows rows that were
        // just deleted.
        chgSceneAndEntryEntityMap.forEach((key, value) -> getModel().deleteEntryData(value));
    }

    private void deleteNewAddOrgFromDb(HRBaseServiceHelper entryServiceHelper, QFilter filter) {
        QFilter changeSceneFilter=new QFilter("changetype", "=", ImportConstants.CHANGE_TYPE_ADD_NEW);
        // Restricts the filter to add-new rows, so organizations referenced by parent, info or
        // disable changes are never deleted here.
        DynamicObject[] newAddFailedOrgs = entryServiceHelper.query("adminorg",
                new QFilter[]{filter, changeSceneFilter});
        List<Long> newAddFailedOrgIdList = Arrays.stream(newAddFailedOrgs).map(dy -> dy.getDynamicObject("adminorg").getLong("id"))
                .collect(Collectors.toList());

        // Skips the delete call when no such rows match.
        if(!CollectionUtils.isEmpty(newAddFailedOrgIdList)) {
            OrgChgUtil.deleteOrgAndRelateInfo(newAddFailedOrgIdList);
        }
    }
}
