/*
 * Backs the entry form that adds or edits one administrative organization inside a batch
 * organization change bill, keeping all of its state in the form model and in the custom
 * parameters the opening view passes in. Binding may first copy a stored entry under a new id. It
 * then presets the managing org, drops an untyped first cooperation row, fills change scene and
 * reason when only one choice exists, and attaches hover tips. Field change events link scene to
 * reason and parent org to the sibling index, while F7 hooks narrow each lookup list. Saving swaps
 * cooperation teams for the version valid today and returns the entry id to the parent view, and
 * the detail refresh operation opens either a change record list or a change preview.
 */
package kd.hr.homs.formplugin.web.orgbatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.TipsSupport;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.haos.business.domain.repository.QFilterHelper;
import kd.hr.haos.business.util.BaseDataHelper;
import kd.hr.haos.common.constants.TeamCoopRelConstants;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.haos.common.util.HaosDateUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.service.helper.AdminOrgBatchChgHelper;
import kd.hr.homs.business.service.orgbatch.OrgChgBillEntryDetailQueryHelper;
import kd.hr.homs.business.service.utils.OrgChgUtil;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;
import kd.hr.homs.common.model.ChangeDetailPreviewVO;
import kd.hr.homs.formplugin.web.adminorg.AdminorgFastChgBillPlugin;

/**
 * 行政组织：新增或修改（一事多项）
 */
public class AdminorgBatchEntityPlugin extends AbstractFormPlugin implements ClickListener, BeforeF7SelectListener {
    /**
     * Field keys that get hover tips: setTips asks the hrcs service for prompt text under each key
     * and looks up the control with the same key, skipping keys whose control is not on the form.
     */
    private static final String[] TIPS_ARR = new String[]{"changereason", "adminorg", "adminorgtype", "establishmentdate", "corporateorg",
            "index", "struct_long_name"};
    /**
     * Static, so it is built once when the class loads and is shared by every instance of this
     * plugin.
     */
    private final static HRBaseServiceHelper orgBatchChgBillDao = new HRBaseServiceHelper("homs_orgbatchchgbill");//单据实体

    /**
     * Runs before the model is shown. The copy step must come first, because the copied data
     * decides what the later defaults, row cleanup and sequence check see.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // An empty or "0" mergeSplit parameter is the plain path: no copy is made and the status
        // is set to "2".
        String mergeSplit = formShowParameter.getCustomParam("mergeSplit");
        // 是否走了复制的流程
        if (HRStringUtils.isEmpty(mergeSplit) || HRStringUtils.equals("0", mergeSplit)) {
            this.getModel().setValue("mergesplitstatus", "2");
        } else {
            String mergeSplitStatus = (String) this.getModel().getValue("mergesplitstatus");
            // The status is forced to "0" once this branch runs, so a second bind of the same
            // model does not copy the source entry again.
            if (!HRStringUtils.equals(mergeSplitStatus, "0")) {
                Object entryId = formShowParameter.getCustomParam("id");
                // The id parameter must be numeric, or Long.parseLong throws; an id of 0 skips the
                // copy.
                if (entryId != null && Long.parseLong(entryId.toString()) != 0) {
                    HRBaseServiceHelper orgChgBillEntryDAO = new HRBaseServiceHelper("homs_batchorgentity");
                    DynamicObject entry = orgChgBillEntryDAO.loadDynamicObject(new QFilter("id", QCP.equals, entryId));
                    // The loaded entry is copied into the model, and the model then gets a fresh
                    // id from ORM. The copy is saved as its own entry instead of under the source
                    // entry's id.
                    HRDynamicObjectUtils.copy(entry, this.getModel().getDataEntity(true));
                    this.getModel().setValue("id", ORM.create().genLongId("homs_batchorgentity"));
                }
            }
            this.getModel().setValue("mergesplitstatus", "0");

        }
        // Must run before setDefaultValue, because the default branch of setChangeSence reads
        // "org" and dereferences it.
        setOrg();
        // Only row 0 is checked: a first cooperation row with no relation type is removed, so the
        // grid does not show an empty line.
        if (getModel().getDataEntity().getDynamicObjectCollection("cooprelentryentity").size() > 0 &&
                getModel().getDataEntity().getDynamicObjectCollection("cooprelentryentity").get(0).getDynamicObject("coopreltyp") == null) {
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            model.deleteEntryRows("cooprelentryentity", new int[]{0});
        }
        // 新增时，设置字段默认值，待优化：放到初始化事件中
        this.setDefaultValue();
        // 设置字段的可用状态，待优化：放到初始化单据事件
        this.setFiledsVisibleAndEnable();
        // 设置Tips，待优化：放到初始化单据事件
        this.setTips();
        // The caller's sequence is applied only while the entity's sequence is still 0, so an
        // existing sequence is never overwritten.
        if (formShowParameter.getCustomParam("sequence") != null && getModel().getDataEntity(true).getInt("sequence") == 0) {
            this.getModel().setValue("sequence", formShowParameter.getCustomParam("sequence"));
        }
        // When the caller passes orgFixed "1", the administrative org field is locked.
        Object orgFixed = formShowParameter.getCustomParam("orgFixed");
        if (orgFixed != null && HRStringUtils.equals("1", orgFixed.toString())) {
            this.getView().setEnable(false, new String[]{"adminorg"});
        }
    }

    /**
     * 编辑时删除非结构化引用的数据
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        // Clears the changed flag after the helper runs, so values written during binding
        // (defaults, copied data, deleted rows) are not treated as user edits.
        super.afterBindData(e);
        AdminOrgBatchChgHelper.delNoneStructParent(this.getView());

        getModel().setDataChanged(false);
    }

    /**
     * Only disables. The reason field is enabled again in propertyChanged once a scene with a
     * value is chosen.
     */
    private void setFiledsVisibleAndEnable() {
        // 变动场景为空时，变动原因不可编辑
        if (Objects.isNull(getModel().getValue("changescene"))) {
            this.getView().setEnable(Boolean.FALSE, new String[]{"changereason"});
        }
    }


    /**
     * Currently delegates to setChangeSence alone.
     */
    private void setDefaultValue() {

        // 变动场景，如果只有1个默认值，自动填充
        setChangeSence();
    }


    /**
     * Auto-fills the scene, and possibly the reason, only when the scene is empty and exactly one
     * candidate survives the filters. Any missing input returns without touching the model.
     */
    private void setChangeSence() {
        DynamicObject changeSence = this.getModel().getDataEntity().getDynamicObject("changescene");
        if (changeSence == null) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_changescene");
            // Candidates must have status "C", be enabled, and belong to the entity's change type.
            // A fourth filter depends on which form variant is open.
            QFilter statusFilter = new QFilter("status", QCP.equals, "C");
            QFilter enableFilter = new QFilter("enable", QCP.equals, '1');
            QFilter changeTyeFilter = new QFilter("orgchangetype.id", QCP.equals, this.getModel().getDataEntity().getLong("changetype.id"));
            QFilter baseDataFilter = null;

            Object selectObject = this.getView().getFormShowParameter().getCustomParam("selectObject");
            // For the parent and info variants, the extra filter comes from the id inside the
            // selectObject JSON, under "parent_org" or "info_org". If the parameter, map, entry or
            // id is missing, the method returns without a default.
            if (this.getView().getEntityId().equals("homs_batchorgentityparent")) {
                if (selectObject == null) {
                    return;
                }
                Map<String, Object> map = SerializationUtils.fromJsonString(selectObject.toString(), Map.class);
                if (map == null || map.size() == 0)
                    return;
                HashMap parentOrg = (HashMap) map.get("parent_org");
                if (parentOrg == null || parentOrg.size() == 0)
                    return;
                Object masterId = parentOrg.get("id");
                if (masterId == null)
                    return;
                // A non-numeric id here throws NumberFormatException.
                long id = Long.parseLong(masterId.toString());
                // The base-data filter is built for this managing org, as setOrg's org gives it
                // for the other variants.
                baseDataFilter = BaseDataHelper.getBaseDataFilter("haos_changescene", id);
            } else if (this.getView().getEntityId().equals("homs_batchorgentityinfo")) {
                if (selectObject == null) {
                    return;
                }
                Map<String, Object> map = SerializationUtils.fromJsonString(selectObject.toString(), Map.class);
                if (map == null || map.size() == 0)
                    return;
                HashMap infoOrg = (HashMap) map.get("info_org");
                if (infoOrg == null || infoOrg.size() == 0)
                    return;
                Object masterId = infoOrg.get("id");
                if (masterId == null)
                    return;
                // Same parsing rule as the parent variant: the id must be numeric.
                long id = Long.parseLong(masterId.toString());
                baseDataFilter = BaseDataHelper.getBaseDataFilter("haos_changescene", id);
            } else {
                // For every other entity, the base-data filter is built for the managing org.
                // "org" must already be set, or this dereference fails; setOrg fills it from the
                // show parameter.
                baseDataFilter = BaseDataHelper.getBaseDataFilter("haos_changescene",
                        ((DynamicObject) this.getModel().getValue("org")).getLong("id"));
            }
            DynamicObject[] changeSceneDyns = serviceHelper.loadDynamicObjectArray(new QFilter[]{statusFilter, enableFilter, changeTyeFilter, baseDataFilter});
            // Scene id 1070 is always removed from the candidates before counting.
            changeSceneDyns = Arrays.stream(changeSceneDyns).filter(dyn -> dyn.getLong("id") != OrgBatchChgBillConstants.CHANGE_SCENE_ENABLE).
                    collect(Collectors.toList()).toArray(new DynamicObject[0]);
            // Example: three scenes match and one is id 1070, so two remain, nothing is filled,
            // and the user must choose from the F7.
            if (changeSceneDyns != null && changeSceneDyns.length == 1) {
                this.getModel().setValue("changescene", changeSceneDyns[0]);
                DynamicObjectCollection dynamicObjectCollection = changeSceneDyns[0].getDynamicObjectCollection("changereason");
                // The reason is filled only when the chosen scene lists exactly one reason row.
                if (dynamicObjectCollection.size() == 1) {
                    this.getModel().setValue("changereason", dynamicObjectCollection.get(0).getDynamicObject("fbasedataid"));
                }
            }
        }
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // The workplace is read once, before the switch, because the country-area and city helpers
        // both receive it.
        String fieldKey = e.getProperty().getName();
        DynamicObject workplace = this.getModel().getDataEntity().getDynamicObject("workplace");
        switch (fieldKey) {
            case "changescene":
                // Every scene change clears the reason first, including a change to empty. In that
                // case the reason is only cleared and nothing further runs.
                this.getModel().setValue("changereason", null);
                if (Objects.nonNull(e.getChangeSet()[0].getNewValue())) {
                    this.getView().setEnable(Boolean.TRUE, new String[]{"changereason"});

                    // 联动过滤对应的变动原因
                    Set<Long> changeReasonSet = ((DynamicObject) e.getChangeSet()[0].getNewValue()).getDynamicObjectCollection("changereason")
                            .stream().map(dyn -> dyn.getLong("fbasedataid.id")).collect(Collectors.toSet());
                    HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_orgchangereason");
                    DynamicObject[] dynamicObjects = helper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", QCP.in, changeReasonSet),
                            BaseDataHelper.getBaseDataFilter("haos_orgchangereason",
                                    ((DynamicObject) this.getModel().getValue("org")).getLong("id")),
                            new QFilter("enable", QCP.equals, "1")});
                    // Example: a scene lists three reasons but two are disabled. One is loaded, so
                    // it is selected automatically; with two or more, the field stays empty.
                    if (dynamicObjects.length == 1) {
                        this.getModel().setValue("changereason", dynamicObjects[0]);
                    }
                }
                break;
            case "companyarea":
                AdminOrgBatchChgHelper.propChgForCountryArea(e, this.getModel(), workplace, "");
                break;
            case "city":
                AdminOrgBatchChgHelper.propChgForCity(e, this.getModel(), workplace, "");
                break;
            case "parentorg":
                // The parent-org helper runs first, then the index is recomputed from the new
                // parent's children, and then the chart change type is updated.
                DynamicObject newValue = (DynamicObject) e.getChangeSet()[0].getNewValue();
                AdminOrgBatchChgHelper.propChgForParentOrg(this.getView(), newValue, "", 0);
                //设置序号
                setIndex(newValue, this.getModel().getDataEntity().getLong("orgId"));
                AdminOrgBatchParentBillPlugin.chartChangeType(this.getModel(), e);
                break;
            case "index":
                // Clearing the index while a parent is set refills it with the next free index
                // under that parent.
                if (e.getChangeSet()[0].getNewValue() == null && getModel().getDataEntity().get("parentorg") != null) {
                    setIndex(getModel().getDataEntity().getDynamicObject("parentorg"), this.getModel().getDataEntity().getLong("orgid"));
                }
                // Valid indexes are 1 to 99999. Example: entering 0 or 100000 shows a tip and
                // resets the index to the next sibling index, or to "1" when there is no parent.
                // The reset value is back in range, so the change event it raises passes this
                // check.
                if (e.getChangeSet()[0].getNewValue() != null && (((Integer) e.getChangeSet()[0].getNewValue()) <= 0 || ((Integer) e.getChangeSet()[0].getNewValue()) > AdminOrgConstants.MAX_INDEX)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请输入1-99999的整数。", "AdminorgFastChgPlugin_3", "odc-homs-formplugin", new Object[0]));
                    if (getModel().getDataEntity().get("parentorg") != null) {
                        setIndex(getModel().getDataEntity().getDynamicObject("parentorg"), this.getModel().getDataEntity().getLong("orgid"));
                    } else
                        this.getModel().setValue("index", "1");

                }
                break;
            case "struct_parent_org":
                AdminOrgBatchChgHelper.structProjectChg(getView(), e);
                break;
            default:
                break;
        }
    }

    /**
     * 根据上级行政组织设置本级行政组织的序号
     *
     * @param parentDy
     * @param orgId
     */
    private void setIndex(DynamicObject parentDy, Long orgId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        if (parentDy != null && parentDy.getLong("id") != 0) {
            // Children are matched on the parent's boid, while the guard above checks its id.
            QFilter qFilter = new QFilter("parentorg", QCP.equals, parentDy.getLong("boid"))
                    .and("id", QCP.not_equals, orgId)
                    .and("iscurrentversion", QCP.equals, "1");
            DynamicObjectCollection dynamicObjects = serviceHelper.queryOriginalCollection("id,parentorg.id,index", qFilter.toArray());
            int max = 1;
            if (!CollectionUtils.isEmpty(dynamicObjects)) {
                for (DynamicObject dy : dynamicObjects) {
                    if (dy.getInt("index") >= max)
                        max = dy.getInt("index") + 1;
                }
            }
            if (max > AdminOrgConstants.MAX_INDEX)
                max = AdminOrgConstants.MAX_INDEX;
            this.getModel().setValue("index", max);
        }
    }


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit changeScene = this.getView().getControl("changescene");
        changeScene.addBeforeF7SelectListener(this);
        BasedataEdit changeReason = this.getView().getControl("changereason");
        changeReason.addBeforeF7SelectListener(this);
        BasedataEdit city = this.getView().getControl("city");
        city.addBeforeF7SelectListener(this);
        BasedataEdit cooporgteam = this.getView().getControl("cooporgteam");
        cooporgteam.addBeforeF7SelectListener(this);
        BasedataEdit coopreltyp = this.getView().getControl("coopreltyp");
        coopreltyp.addBeforeF7SelectListener(this);
        BasedataEdit structParentOrg = this.getView().getControl("struct_parent_org");
        structParentOrg.addBeforeF7SelectListener(this);
        // Toolbar clicks from this bar arrive in itemClick, which handles only tb_del.
        this.addItemClickListeners(new String[]{"advcontoolbarap1"});

        BasedataEdit parentorg = this.getView().getControl("parentorg");
        if (parentorg != null) {
            parentorg.addBeforeF7SelectListener(this);
        }
        BasedataEdit corporateOrg = this.getView().getControl("corporateorg");
        corporateOrg.addBeforeF7SelectListener(this);
        BasedataEdit safeLevel = this.getView().getControl("safelevel");
        safeLevel.addBeforeF7SelectListener(this);
        BasedataEdit adminOrgType = this.getView().getControl("adminorgtype");
        adminOrgType.addBeforeF7SelectListener(this);
        BasedataEdit adminorglayer=this.getView().getControl("adminorglayer");
        adminorglayer.addBeforeF7SelectListener(this);//行政组织层级
        BasedataEdit adminorgFunction = this.getView().getControl("adminorgfunction");
        adminorgFunction.addBeforeF7SelectListener(this);//行政组织职能
        BasedataEdit companyType = this.getView().getControl("companytype");
        companyType.addBeforeF7SelectListener(this);//公司性质
        BasedataEdit industryType = this.getView().getControl("industrytype");
        industryType.addBeforeF7SelectListener(this);
        BasedataEdit departmentType = this.getView().getControl("departmenttype");
        departmentType.addBeforeF7SelectListener(this);
        BasedataEdit safeType = this.getView().getControl("safetype");
        safeType.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        QFilter initStatusFilter = null;
        DynamicObject orgDy = getModel().getDataEntity().getDynamicObject("org");
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(this.getView().getEntityId());
        IDataEntityProperty property = entityType.getAllFields().get(fieldKey);
        Boolean baseDataCtrl = BaseDataServiceHelper.checkBaseDataCtrl(((BasedataProp) property).getBaseEntityId());
        // For base data under control, the lookup is cancelled with a tip until a managing org is
        // chosen. parentorg and org are exempt, since they need no managing org to be picked.
        if (baseDataCtrl && orgDy == null && !HRStringUtils.equals("parentorg", fieldKey) && !HRStringUtils.equals("org", fieldKey)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择组织体系管理组织。", "AdminorgFastChgPlugin_31", "odc-homs-formplugin", new Object[0]));
            beforeF7SelectEvent.setCancel(true);
            return;
        }

        switch (fieldKey) {
            case "changescene":
                // Scenes are limited to the entity's change type, and the scene given by
                // CHANGE_SCENE_ENABLE is excluded.
                QFilter changeTyeFilter = new QFilter("orgchangetype.id", QCP.equals, this.getModel().getDataEntity().
                        getLong("changetype.id")).and(new QFilter("id", QCP.not_equals, OrgBatchChgBillConstants.CHANGE_SCENE_ENABLE));
                beforeF7SelectEvent.getCustomQFilters().add(changeTyeFilter);
                break;
            case "changereason":
                // The shared helper builds the reason filter from this model, with no field
                // prefix.
                AdminOrgBatchChgHelper.setChangeReasonF7Filter(beforeF7SelectEvent, this.getModel(), "", false);
                break;
            case "city":
                // The city list is narrowed by the value in "companyarea".
                AdminOrgBatchChgHelper.setCityF7Filter(beforeF7SelectEvent, this.getModel(), "companyarea");
                break;
            case "cooporgteam":
                // Filters cooperation teams against this entity's "cooporgteam" field, then
                // retitles the F7 as cooperation organization.
                AdminOrgBatchChgHelper.setCoopOrgTeamFilter(beforeF7SelectEvent, this.getView(), "homs_batchorgentity", "cooporgteam");
                beforeF7SelectEvent.getFormShowParameter().setCaption(ResManager.loadKDString("协作组织", "AdminorgFastChgPlugin_6", "odc-homs-formplugin", new Object[0]));
                break;
            case "coopreltyp":
                setCoopTypeFilter(beforeF7SelectEvent);
                break;
            case "parentorg":
                // The effective date comes from the enclosing batch bill's view, not from this
                // entry's model.
                IFormView billView = OrgChgUtil.getView(this.getView(), "homs_orgbatchchgbill");

                //获取单据的生效日期
                Date effectDate = (Date) billView.getModel().getValue("effdt");
                DynamicObject orgObject = (DynamicObject) this.getModel().getValue("adminorg");

                // A future effective date switches the F7 to the future list form, which receives
                // the date in milliseconds. The future parent filter and the org type filter are
                // applied to it.
                if (effectDate != null && HaosDateUtil.isFeature(effectDate)) {
                    AdminOrgBatchChgHelper.setFutureParentFilter(billView, orgObject, beforeF7SelectEvent);
                    DynamicObject adminOrgType = (DynamicObject) this.getModel().getValue("adminorgtype");
                    AdminOrgBatchChgHelper.setOrgTypeFilter(beforeF7SelectEvent, adminOrgType);

                    ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                    //该单据标识
                    listShowParameter.setBillFormId("haos_adminorgfuturef7");
                    listShowParameter.setFormId("bos_listf7");
                    listShowParameter.setCaption(ResManager.loadKDString("上级行政组织", "AdminorgFastChgPlugin_7", "odc-homs-formplugin", new Object[0]));
                    listShowParameter.setCustomParam("effectdatefuture", effectDate.getTime());
                    beforeF7SelectEvent.setFormShowParameter(listShowParameter);
                    //获取本单据新增的行政组织
                    DynamicObject dataEntityParent = billView.getModel().getDataEntity(true);
                    DynamicObjectCollection addCollection = dataEntityParent.getDynamicObjectCollection("entryentity_add");
                    // Orgs added in this same bill are collected from entryentity_add. Each
                    // add_adminorg value must be a numeric string for Long.valueOf to succeed.
                    Set<String> adminOrgSet = addCollection.stream().map(s -> s.getString("add_adminorg")).collect(Collectors.toSet());
                    Set<Long> addOrgIdSet = adminOrgSet.stream().map(Long::valueOf).collect(Collectors.toSet());

                    //本次单据新增的行政组织，不根据生效日期和版本过滤
                    QFilter currentOrderFilter = new QFilter("id", QCP.in, addOrgIdSet);
                    QFilter effectdateFilter = QFilterHelper.createIncludeFutrueHisVersionFilterByOnePoint(effectDate);
                    QFilter versionFilter = new QFilter("iscurrentversion", QCP.equals, "0");
                    // Both conditions are ORed with the added-org id filter, so orgs created in
                    // this bill stay selectable whatever their dates or version flag, while other
                    // orgs must pass both.
                    beforeF7SelectEvent.getCustomQFilters().add(effectdateFilter.or(currentOrderFilter));
                    beforeF7SelectEvent.getCustomQFilters().add(versionFilter.or(currentOrderFilter));
                    break;
                }
                // For a current or past date, the normal parent filter and type filter apply, and
                // virtual orgs are excluded.
                AdminOrgBatchChgHelper.setParentFilter(billView, orgObject, beforeF7SelectEvent);
                DynamicObject adminOrgType = (DynamicObject) this.getModel().getValue("adminorgtype");
                AdminOrgBatchChgHelper.setOrgTypeFilter(beforeF7SelectEvent, adminOrgType);
                beforeF7SelectEvent.getCustomQFilters().add(new QFilter("isvirtualorg", QCP.not_equals, '1'));

                beforeF7SelectEvent.getFormShowParameter().setCaption(ResManager.loadKDString("上级行政组织", "AdminorgFastChgPlugin_7", "odc-homs-formplugin", new Object[0]));
                break;
            case "corporateorg":
                // Corporate orgs are limited to those with oprsts "1".
                beforeF7SelectEvent.getCustomQFilters().add(new QFilter("oprsts", QCP.equals, "1"));
                break;
            case "adminorgtype":
                // With no parent, or a parent without a type, the type list is not restricted.
                // Otherwise it is limited to the standards that ADMIN_ORG_TYPE_MAP lists for the
                // parent type's standard, found by looking the type up by number.
                DynamicObject parentOrg = getModel().getDataEntity().getDynamicObject("parentorg");
                if (Objects.nonNull(parentOrg) && Objects.nonNull(parentOrg.getDynamicObject("adminorgtype"))) {
                    String number = parentOrg.getDynamicObject("adminorgtype").getString("number");
                    HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgtype");
                    DynamicObject adminOrgTypeObject = helper.loadDynamicObject(new QFilter("number", QCP.equals, number));
                    long adminOrgStdId = adminOrgTypeObject.getLong("adminorgtypestd.id");
                    beforeF7SelectEvent.addCustomQFilter(new QFilter("adminorgtypestd", QCP.in,
                            AdminorgFastChgBillPlugin.ADMIN_ORG_TYPE_MAP.get(adminOrgStdId)));
                }
                break;
            case "struct_parent_org":
                // The struct parent org F7 is set up entirely by the helper. Fields with no case
                // here get only the base-data check above.
                AdminOrgBatchChgHelper.showStructParentOrgF7(beforeF7SelectEvent, getView());
                break;
        }
    }

    /**
     * 设置协作关系类型 F7 过滤
     *
     * @param beforeF7SelectEvent
     */
    private void setCoopTypeFilter(BeforeF7SelectEvent beforeF7SelectEvent) {
        // 限定团队类型分类
        QFilter coopreltypQf = new QFilter("orgteamtype.fbasedataid", QCP.equals, OrgBatchChgBillConstants.OTCLASSIFY_1010);
        // Limits relation types to the team-type classification given by OTCLASSIFY_1010.
        beforeF7SelectEvent.getCustomQFilters().add(coopreltypQf);

        //排除附属关系及已选择的协作关系类型
        List<Long> typeIds = new ArrayList<>();
        // The affiliation type is always excluded, and so is every type already used in a row. A
        // type therefore cannot appear twice, and the row being edited cannot re-pick its own
        // type.
        typeIds.add(TeamCoopRelConstants.AFFILIATION_ID);
        DynamicObjectCollection dynamicObjects = getModel().getDataEntity(true).getDynamicObjectCollection("cooprelentryentity");
        if (!CollectionUtils.isEmpty(dynamicObjects)) {
            dynamicObjects.forEach(dynamicObject -> {
                if (dynamicObject != null && dynamicObject.getDynamicObject("coopreltyp") != null) {
                    typeIds.add(dynamicObject.getLong("coopreltyp.id"));
                }
            });
        }
        beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", QCP.not_in, typeIds));
    }

    /**
     * Stops when an operation result exists and failed. An empty result falls through to the
     * checks below.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);
        OperationResult result = eventArgs.getOperationResult();
        if (!ObjectUtils.isEmpty(result) && !result.isSuccess()) {
            return;
        }
        if (HRStringUtils.equals(eventArgs.getOperateKey(), "save")
                || HRStringUtils.equals(eventArgs.getOperateKey(), "saveandnew")) {
            // After a successful save or save-and-new, the entry id is returned to the parent
            // view.
            this.getView().returnDataToParent(this.getModel().getDataEntity().getLong("id"));
        }
        if (HRStringUtils.equals(eventArgs.getOperateKey(), "chgdetailrefresh")) {
            String billStatus = this.getView().getFormShowParameter().getCustomParam("billstatus");
            // With bill status "C", the F7 opens the stored change records for this bill and
            // entry. Any other status builds a preview from the model's current, possibly unsaved,
            // data.
            if (HRStringUtils.equals(billStatus, "C")) {
                ListShowParameter parameter = new ListShowParameter();
                parameter.setBillFormId("homs_orgchgrecord");
                parameter.setFormId("homs_rimlessquerylist");
                parameter.setCustomParam("needshowsingle", true);
                parameter.setCustomParam("billidfilter", this.getModel().getDataEntity().getLong("billid"));
                parameter.setCustomParam("entryid", this.getModel().getDataEntity().getLong("id"));
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                this.getView().showForm(parameter);
            } else {
                OrgChgBillEntryDetailQueryHelper detailQueryHelper = new OrgChgBillEntryDetailQueryHelper(this.getModel().getDataEntity());
                List<ChangeDetailPreviewVO> changeList = detailQueryHelper.getChangeList();
                Map<Long, List<ChangeDetailPreviewVO>> changemap = new HashMap<>();
                // The preview map has a single key, the administrative org's boid. It is
                // serialized to Base64 because custom parameters carry plain values.
                changemap.put(this.getModel().getDataEntity().getLong("adminorg.boid"), changeList);
                ListShowParameter parameter = new ListShowParameter();
                parameter.setCustomParam("changemap", SerializationUtils.serializeToBase64(changemap));
                parameter.setCustomParam("billstatus", "A");
                parameter.setCustomParam("isDefault", false);
                parameter.setCustomParam("batchentityid", this.getModel().getDataEntity().getLong("id"));
                parameter.setBillFormId("homs_orgchgdetailpreview");
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                parameter.setCaption(ResManager.loadKDString("变动明细", "AdminorgBatchBillPlugin_63", "odc-homs-formplugin", new Object[0]));
                this.getView().showForm(parameter);
            }
        }
    }


    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if ("tb_del".equals(evt.getItemKey())) {
            EntryGrid cooprelEntryGrid = getView().getControl("cooprelentryentity");

            int length = cooprelEntryGrid.getSelectRows().length;
            if (length > 0) {
                ConfirmCallBackListener deleteEntryCallBackListener = new ConfirmCallBackListener("del_row", this);
                getView().showConfirm(ResManager.loadKDString("你已选中%s条记录，删除后将不可恢复，是否继续？", "AdminorgFastChgPlugin_0", "odc-homs-formplugin", new Object[]{length}),
                        MessageBoxOptions.OKCancel, deleteEntryCallBackListener);
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("请选中需要操作的行。", "AdminorgFastChgPlugin_4", "odc-homs-formplugin", new Object[0]));
            }
        }
    }

    /**
     * 二次弹框 选择 确认
     *
     * @param event
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        // Selected rows are read again when the box closes, so the rows deleted are those selected
        // at that moment, not the count shown earlier.
        super.confirmCallBack(event);
        if ("del_row".equals(event.getCallBackId()) && event.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
            EntryGrid cooprelEntryGrid = getView().getControl("cooprelentryentity");
            int[] rows = cooprelEntryGrid.getSelectRows();
            getModel().deleteEntryRows("cooprelentryentity", rows);
        }
    }

    /**
     * One Tips object is built per key, and only the first string the hrcs service returns is
     * used. The call gets the current entity, so prompts may depend on its data.
     */
    private void setTips() {
        for (String tipsName : TIPS_ARR) {
            Tips tips = new Tips();
            List<String> tipsStr = (List<String>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSService",
                    "queryPromptForString", new Object[]{
                            "homs_batchorgentity", tipsName,
                            getModel().getDataEntity()});
            if (!CollectionUtils.isEmpty(tipsStr)) {
                tips.setContent(new LocaleString(tipsStr.get(0)));
                tips.setType("text");
                tips.setTriggerType("hover");
                tips.setIsConfirm(false);
                tips.setShowIcon(true);
                TipsSupport control = (TipsSupport) this.getControl(tipsName);
                if (control != null) {
                    control.addTips(tips);
                }
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (HRStringUtils.equals(operateKey, "save")
                || HRStringUtils.equals(operateKey, "saveandnew")) {
            DynamicObjectCollection coopRelEntry = this.getModel().getDataEntity(true).getDynamicObjectCollection("cooprelentryentity");
            if (!CollectionUtils.isEmpty(coopRelEntry)) {
                Set<Long> orgTeamIdSet = coopRelEntry.stream().map(entry ->
                        entry.getLong("cooporgteam.boid")).collect(Collectors.toSet());
                Map<Long, DynamicObject> teamIdMap = getHisTeamMap(orgTeamIdSet);
                coopRelEntry.forEach(entry -> {
                    // A row whose team has no version valid today gets an empty team, because the
                    // map lookup returns null.
                    entry.set("cooporgteam", teamIdMap.get(entry.getLong("cooporgteam.boid")));
                });
            }
        }
    }

    /**
     * 只取当天对应版本的协作组织记录
     *
     * @param orgTeamIdSet
     * @return
     */
    private Map<Long, DynamicObject> getHisTeamMap(Set<Long> orgTeamIdSet) {
        // Loads, for the given team boids, the version rows with flag "0" whose bsed to bsled
        // range contains the current time and whose data status is effecting or invalided.
        HRBaseServiceHelper adminOrgHelper = new HRBaseServiceHelper("haos_adminorgteam");
        Date effDate = new Date();
        QFilter hisVersionFilter = new QFilter("iscurrentversion", "=", "0").and(new QFilter("bsed", "<=", effDate).
                and(new QFilter("bsled", ">=", effDate)).and(new QFilter("datastatus", "in", Arrays.asList(EnumHisDataVersionStatus.EFFECTING.getStatus(),
                EnumHisDataVersionStatus.INVALIDED.getStatus()))));
        QFilter idFilter = new QFilter("boid", QCP.in, orgTeamIdSet);
        DynamicObject[] orgTeams = adminOrgHelper.loadDynamicObjectArray(new QFilter[]{idFilter, hisVersionFilter});
        // Keyed by boid. If two matching versions of one team are found, Collectors.toMap throws
        // IllegalStateException.
        return Arrays.stream(orgTeams).collect(Collectors.toMap(team -> team.getLong("boid"), team -> team));
    }

    /**
     * The info and parent variants skip this and take their scene filter from selectObject
     * instead.
     */
    private void setOrg() {
        if (this.getView().getEntityId().equals("homs_batchorgentityinfo") || this.getView().getEntityId().equals("homs_batchorgentityparent")) {
            return;
        }
        Object orgParam = this.getView().getFormShowParameter().getCustomParam("org");
        if (orgParam != null) {
            // beginInit and endInit set the org without raising field change handling, so no
            // linked updates run during binding.
            this.getModel().beginInit();
            this.getModel().setValue("org", orgParam);
            this.getModel().endInit();
        }
    }

}
