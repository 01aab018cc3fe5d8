/*
 * Drives the administrative organization list page. It checks the selected rows before and after
 * list operations and then opens follow-up forms to add, move, change, disable, enable or revise
 * organizations. During export it also fills in extra fields. A successful operation reaches
 * afterDoOperation, which passes the operation key to openOperationPage; that method reloads the
 * selection by business-object id (boid) and runs the matching check before any page opens. The
 * disable and enable checks gather every failing organization into a removal list and a
 * Notification of messages; a confirm box then carries the surviving ids as its custom value, and
 * confirmCallBack opens the matching page with them. When a child form closes, closedCallBack
 * reads page-cache flags and either re-adds or refreshes.
 */
package kd.hr.homs.formplugin.web.adminorg;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.haos.business.domain.repository.adorg.AdOrgRepository;
import kd.hr.haos.business.rpc.HRCSRPCServiceHelper;
import kd.hr.haos.business.util.BaseDataHelper;
import kd.hr.haos.business.util.OrgPermHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.model.OrgSubInfo;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.homs.business.service.helper.AdminOrgBatchChartHelper;
import kd.hr.homs.business.service.helper.AdminOrgBatchChgHelper;
import kd.hr.homs.business.service.helper.AdminOrgFastChgHelper;
import kd.hr.homs.business.service.helper.OrgBatchBillCheckHelper;
import kd.hr.homs.business.service.helper.SystemParamHelper;
import kd.hr.homs.business.service.utils.OrgChgUtil;
import kd.hr.homs.business.service.validcommon.BillEntryHelperEnum;
import kd.hr.homs.business.service.validcommon.OrgBatchCheckDto;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;

/**
 * 行政组织列表
 */

public class AdminorgDetailListPlugin extends HRDataBaseList implements ClickListener {

    /**
     * Helper for the "homs_upgraderecord" entity, shared by every instance of the plugin; showTips
     * uses it only for an existence query on the current user.
     */
    private static final HRBaseServiceHelper futureRecordHelper = new HRBaseServiceHelper("homs_upgraderecord");

    /**
     * Runs before every list operation. When the root-organization check fails, the operation is
     * cancelled, but the key checks below still run. The two charge-person import keys open their
     * import page here and cancel the framework operation, so the page comes from this plugin
     * rather than from the operation itself.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        boolean rootInit = OrgChgUtil.checkRootInit(this.getView());
        if(!rootInit){
            args.setCancel(true);
        }
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("importchargeperson".equals(operateKey)){
            AdminOrgFastChgHelper.showChargePersonImportPage(this);
            args.setCancel(true);
        }else if ("importdetailchargeperson".equals(operateKey)){
            AdminOrgFastChgHelper.showChargePersonImportDetail(this);
            args.setCancel(true);
        }
    }

    /**
     * Only a non-null, successful operation result leads to openOperationPage. A cancelled or
     * failed operation opens no follow-up page.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);
        String opKey = eventArgs.getOperateKey();
        if (eventArgs.getOperationResult() != null && eventArgs.getOperationResult().isSuccess()) {
            openOperationPage(opKey);
        }
    }

    /**
     * Shows the tips at most once per page instance. The "isshowed" custom parameter is set after
     * the first call, so later data binds (a refresh, for example) skip showTips. It only runs
     * when "needshowtips" is present and true.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        if(getView().getFormShowParameter().getCustomParam("needshowtips") != null && (boolean)getView().getFormShowParameter().getCustomParam("needshowtips")){
            if(getView().getFormShowParameter().getCustomParam("isshowed") == null){
                showTips();
                getView().getFormShowParameter().setCustomParam("isshowed", true);
            }
        }
    }

    /**
     * The modal tip form opens only when both "isShowScheduleEffect" and "isfuturetips" equal the
     * string "1" and the current user has no upgrade record. The existence query runs first, so it
     * is issued even when the parameter checks would fail.
     */
    private void showTips() { //当前用户无排期提示记录时弹出提示
        boolean isExist = futureRecordHelper.isExists(new QFilter("sysuser", "=", RequestContext.get().getCurrUserId()));
        if (getView().getFormShowParameter().getCustomParam("isShowScheduleEffect") != null
                && getView().getFormShowParameter().getCustomParam("isShowScheduleEffect").equals("1")
                && !isExist
                && getView().getFormShowParameter().getCustomParam("isfuturetips") != null
                && getView().getFormShowParameter().getCustomParam("isfuturetips").equals("1")) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setShowTitle(false);
            parameter.setFormId("homs_leadupgrade_tips");
            parameter.setStatus(OperationStatus.EDIT);
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            getView().showForm(parameter);
        }
    }

    /**
     * The selected rows' primary keys are treated as boids and reloaded. Their "sourcevid" values
     * make up orgLists, the version ids that the disable, enable, revise and log pages receive.
     * Single-row operations read element 0 after their checks. Only parentchg and infochg reject a
     * selection of more than one row themselves.
     */
    private void openOperationPage(String opKey) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        ListView listView = (ListView) this.getView();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        // 组织boId
        List<Long> orgBoList = selectedRows.stream().map(org -> (Long)org.getPrimaryKeyValue()).collect(Collectors.toList());
        // Loads every field the checks below need. structlongnumber feeds the
        // subordinate-permission test in checkOrgParentChg, and parentorg feeds the root test.
        DynamicObject[] dynamicObjects = AdOrgRepository.getInstance().queryOrgInfoByBoId("id,boid,sourcevid,name,parentorg,enable,structlongnumber", orgBoList);
        // 组织Id
        List<Long> orgLists = Arrays.asList(dynamicObjects).stream().map(org -> org.getLong("sourcevid")).collect(Collectors.toList());
        // Keys not listed here fall through, and no page opens.
        switch (opKey) {
            case "addnew":
                // Adding ignores the list selection and takes the parent from the focused tree
                // node.
                checkAddOrg();
                break;
            case "parentchg":
                if(checkOrgParentChg(dynamicObjects)){
                    AdminOrgFastChgHelper.openChgParentBillPage(this.getView(),dynamicObjects[0].getLong("sourcevid"),dynamicObjects[0].getString("name"));
                }
                break;
            case "infochg":
                if (checkOrgInfoChg(dynamicObjects)) {
                    AdminOrgFastChgHelper.showChangeInfoPage(this, dynamicObjects);
                }
                break;
            case "stopuse":
                if (checkOrgStopUse(orgLists)) {
                    AdminOrgFastChgHelper.showDisableInfoPage(this, orgLists);
                }
                break;
            case "enableuse":
                if (checkOrgEnable(orgLists)) {
                    AdminOrgFastChgHelper.showEnableInfoPage(this, orgLists);
                }
                break;
            case "showchargeperson":
                // Passes the first selected boid without checking the selection size.
                AdminOrgFastChgHelper.showDeptLeaderSet(this,orgBoList.get(0));
                break;
            case "revise":
                if (AdminOrgFastChgHelper.listCheckRevise(this.getView(),dynamicObjects)){
                    AdminOrgFastChgHelper.showRevisePage(this,orgLists.get(0),dynamicObjects[0].getString("name"));
                }
                break;
            case "importchargeperson":
                AdminOrgFastChgHelper.showChargePersonImportPage(this);
                break;
            case "viewchargepersonlog":
                // Opens the charge-person log filtered on the version ids through the two field
                // paths given.
                AdminOrgFastChgHelper.showLogPage("hrpi_chargepersonlog",this.getView(),orgLists,"adminorg.id","adminorg.org");
                break;
            case "operate_steps":
                AdminOrgFastChgHelper.showOperateStepsPage(this.getView());
                break;
        }
    }

    //检查并打开新增组织页面
    private void checkAddOrg(){
        // Works from the tree's focused node, which is the intended parent. With no focused node,
        // the add page opens without a parent through beforeTreeOpenAddOrgPage.
        HRBaseServiceHelper orgHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        TreeView orgTree = getView().getControl("treeview");
        Map<String,Object> focusNode = orgTree.getTreeState().getFocusNode();
        if(focusNode == null){
            beforeTreeOpenAddOrgPage();
            return;
        }
        // The node id string is parsed as the detail row's primary key. A non-numeric id throws
        // NumberFormatException.
        Long orgid = Long.valueOf((String) focusNode.get("id"));

        //查看上级组织是否启用
        DynamicObject orgDy = orgHelper.queryOne("id,org,boid,name,adminorgtype.adminorgtypestd.id,sourcevid",orgid);
        // If the current version of the parent's business object is disabled (enable "0"), adding
        // beneath it is refused with a tip.
        QFilter qFilter = new QFilter("boid","=",orgDy.getLong("boid"));
        qFilter.and("iscurrentversion","=",'1');
        qFilter.and("enable", "=","0");
        boolean orgDisabled = orgHelper.isExists(qFilter);
        if(orgDisabled){
            this.getView().showTipNotification(ResManager.loadKDString("“%s”已停用，不能在该组织下新增组织。","AdminorgFastChgPlugin_22","odc-homs-formplugin", orgDy.get("name")));
            return;
        }

        // Reloads the parent's enabled current version to read its to-be-disabled flag. If the
        // system parameter for the parent's management org does not allow changes to
        // to-be-disabled orgs and the flag is set, the first prompt text from the remote prompt
        // service is shown, formatted with the parent's name.
        qFilter = new QFilter("boid","=",orgDy.getLong("boid"));
        qFilter.and("iscurrentversion","=",'1');
        qFilter.and("enable","=","1");
        DynamicObject parentOrg = orgHelper.loadDynamicObject(qFilter);
        if(!SystemParamHelper.getAllowTobeDisableChg(parentOrg.getLong("org.id")) && parentOrg.getBoolean("tobedisableflag")) {
            List<String> tipList = HRCSRPCServiceHelper.queryPromptForString(getView(), "homs_adminorgdetail", "promptadd");
            getView().showTipNotification(String.format(tipList.get(0), parentOrg.getString("name")));
            return;
        }

        // All checks have passed; the default organization type is resolved from the parent and
        // the add page opens.
        openAddOrgPage(orgDy);
    }

    /**
     * More than one row fails with a tip. With exactly one row, the decision is delegated to the
     * helper with that row's version id and false as the third argument. Element 0 is read
     * directly, so at least one row is expected here.
     */
    private boolean checkOrgInfoChg(DynamicObject[] dynamicObjects){
        if(dynamicObjects.length > 1){
            this.getView().showTipNotification(ResManager.loadKDString("只能选择一条数据。","AdminorgDetailListPlugin_10","odc-homs-formplugin", new Object[0]));
            return false;
        }
        Long orgId = dynamicObjects[0].getLong("sourcevid");
        return AdminOrgFastChgHelper.checkInfoChgBefore(this.getView(), orgId, false);
    }

    /**
     * Disable and enable confirmations share one handler. The custom value is the comma-joined id
     * list that was built when the confirm box was shown.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        // 点击结果
        int result = event.getResult().getValue();
        String customVaule = event.getCustomVaule();
        switch (event.getCallBackId()) {
            case ("checkOrgStopUse"):
            case ("checkOrgEnable"):
                afterConfirmStopUse(result, customVaule, event.getCallBackId());
                break;
        }
    }

    //确认后打开停用或启用页面
    private void afterConfirmStopUse(int result, String customVaule, String calbackId) {
        // Proceeds only when the result equals the value of MessageBoxResult.Yes; any other button
        // does nothing.
        if (result == MessageBoxResult.Yes.getValue()) {
            // Blank pieces are dropped and the rest are trimmed and parsed. For example, "101,,102
            // " becomes [101, 102]. If every organization was removed, no id survives and the
            // method returns without opening a page.
            List<Long> orgIds = Arrays.asList(customVaule.split(",")).stream().filter(s -> !StringUtils.isBlank(s))
                    .map(l -> Long.parseLong(l.trim())).collect(Collectors.toList());
            if (orgIds.size() == 0) {
                return;
            }

            switch (calbackId) {
                case ("checkOrgStopUse"):
                    AdminOrgFastChgHelper.showDisableInfoPage(this, orgIds);
                    break;
                case ("checkOrgEnable"):
                    AdminOrgFastChgHelper.showEnableInfoPage(this, orgIds);
                    break;
            }
        }
    }

    /**
     * The checks run in a fixed order: single row, data-range permission, not the root, still
     * enabled, no future pending version, bill status, and operate task. The first failure shows
     * its tip and returns false, so later checks, some of which query the database, are skipped.
     */
    private boolean checkOrgParentChg(DynamicObject[] dynamicObjects){
        if(dynamicObjects.length > 1){
            this.getView().showTipNotification(ResManager.loadKDString("只能选择一条数据。","AdminorgDetailListPlugin_0","odc-homs-formplugin", new Object[0]));
            return false;
        }
        DynamicObject orgDy = dynamicObjects[0];
        // 组织权限
        String orgResultString = this.getPageCache().get("perm_org_result_withsub");

        // 检测所选行政组织是否在权限范围内
        if (HRStringUtils.isEmpty(orgResultString)) {
            AuthorizedOrgResult orgAuth = AdminOrgFastChgHelper.getOrgAuth(this.getView());
            List<Long> hasPermOrgs = orgAuth.getHasPermOrgs();
            // The check is skipped when the user has permission on all orgs or the permitted list
            // is null.
            if (!orgAuth.isHasAllOrgPerm() && Objects.nonNull(orgAuth.getHasPermOrgs())) {
                if (!hasPermOrgs.contains(orgDy.getLong("boid"))) {
                    this.getView().showTipNotification(
                            String.format(ResManager.loadKDString("没有行政组织“%s”数据范围权限。",
                                            "AdminorgDetailListPlugin_26", "odc-homs-formplugin")
                                    , orgDy.getString("name")));
                    return false;
                }
            }
        } else {
            AuthorizedOrgResultWithSub authorizedOrgResultWithSub = SerializationUtils.fromJsonString(orgResultString, AuthorizedOrgResultWithSub.class);
            if (!authorizedOrgResultWithSub.isHasAllOrgPerm()) {
                // 判断子级是否有权限
                String curStructLongNumber = orgDy.getString("structlongnumber");
                List<OrgSubInfo> permOrgWithSubList = authorizedOrgResultWithSub.getHasPermOrgsWithSub();
                boolean isNotHadPerm = false;
                // The first permitted entry grants access and stops the loop. An entry grants
                // access if its long number equals the current one, or if it includes subordinates
                // and its long number is a substring of the current one. Example: an entry "01!02"
                // that includes subordinates and a current value of "01!02!05" gives access. An
                // empty list leaves isNotHadPerm false, so no tip is shown.
                for (OrgSubInfo orgSubInfo : permOrgWithSubList) {
                    String longStructNumber = orgSubInfo.getLongStructNumber();
                    // 一级一级去判断
                    // 如果含子级，则判断子级是否在当前区域内  在 -> 寻找下一个，不在 -> 是否是当前组织  是 -> 不能选择，不是 -> 寻找下一个
                    // 没有就pass
                    if (longStructNumber.equals(curStructLongNumber)) {
                        isNotHadPerm = false;
                        break;
                    } else if (orgSubInfo.isContainsSub() && curStructLongNumber.contains(longStructNumber)) {
                        isNotHadPerm = false;
                        break;
                    } else {
                        isNotHadPerm = true;
                    }
                }
                if (isNotHadPerm) {
                    this.getView().showTipNotification(
                            String.format(ResManager.loadKDString("没有行政组织“%s”数据范围权限。",
                                            "AdminorgDetailListPlugin_26", "odc-homs-formplugin"), orgDy.getString("name")));
                    return false;
                }
            }
        }
        // The root organization has no parent, so its parent cannot be changed.
        if(orgDy.getDynamicObject("parentorg") == null){
            this.getView().showTipNotification(ResManager.loadKDString("不能对根组织进行“调整上级”。","AdminorgDetailListPlugin_1","odc-homs-formplugin", new Object[0]));
            return false;
        }

        if(HRStringUtils.equals(orgDy.getString("enable"), "0")){
            this.getView().showTipNotification(ResManager.loadKDString("组织已停用，不能进行“调整上级”的操作。","AdminorgDetailListPlugin_2","odc-homs-formplugin", new Object[0]));
            return false;
        }

        // Looks for enabled versions of this boid that take effect in the future. The tip quotes
        // the first one's bsed date formatted as yyyy-MM-dd.
        DynamicObjectCollection futureCollection = AdminOrgFastChgHelper.enabledFutureCollection(Collections.singletonList(orgDy.getLong("boid")));
        if (futureCollection.size() > 0) {
            this.getView().showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("“%1$s”有未来%2$s的待生效数据，需要将未来生效的数据撤销后才可调整上级。",
                    "AdminorgDetailListPlugin_43", "odc-homs-formplugin"), orgDy.getString("name")
                    , HRDateTimeUtils.format(futureCollection.get(0).getDate("bsed"), "yyyy-MM-dd")));
            return false;
        }

        // The helper shows its own tip when the bill status blocks the change, so this method just
        // returns false.
        if (!AdminOrgFastChgHelper.checkOrgBillStatus(orgDy.getLong("boid"),this.getView())) return false;

        // The parent change passes true here, while the disable and enable checks pass false to
        // the same operate-task helper.
        return AdminOrgFastChgHelper.checkOrgOperateTask(Collections.singletonList(orgDy.getLong("boid")), this.getView(), true);
    }

    /**
     * The "addnew" action comes from the close callback of the add page. When the page cache holds
     * "lastTimeAddEntryId", addnew is invoked again. For disable, info-change and enable closures,
     * the list is refreshed when a save flag is in the cache; the enable callback always
     * refreshes.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String action = event.getActionId();
        if (action.equals("addnew")) {
            if (getView().getPageCache().get("lastTimeAddEntryId") != null) {
                getView().invokeOperation("addnew");
            }
        } else if ("stopuse_callback".equals(action) || "infochg_callback".equals(action) || "enable_callback".equals(action)) {
            IPageCache pageCache = getPageCache();
            if (pageCache.get("fastChgInfo_save") != null || pageCache.get("fastOrgDisable_save") != null || "enable_callback".equals(action)) {
                getView().invokeOperation("refresh");
            }
        }
    }

    /**
     * For the "belongcompany.name" filter field, the F7 choices are limited to the standard org
     * type ids 1010 and 1020.
     */
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        // 所属公司按行政组织类型过滤
        if ("belongcompany.name".equals(args.getFieldName())) {
            args.addCustomQFilter(new QFilter("adminorgtype.adminorgtypestd.id", "in", Arrays.asList(1010L, 1020L)));
        }
    }

    //打开新增组织页面
    private void openAddOrgPage(DynamicObject orgDy) {
        // 父级行政组织boId
        Long parentBoId = orgDy.getLong("boid");
        // 根据上级组织类型确定新增组织的默认类型
        long adminOrgTypeStdId = orgDy.getLong("adminorgtype.adminorgtypestd.id");
        // Derives the default type from the parent's standard type. A parent of 1010 gives 1020,
        // and anything else gives 1040. Only the 1020 case goes through the visibility check
        // below.
        adminOrgTypeStdId = (adminOrgTypeStdId == 1010) ? 1020 : 1040;

        if (adminOrgTypeStdId != 1040) {
            HRBaseServiceHelper orgHelper = new HRBaseServiceHelper("haos_adminorgdetail");
            // The filter starts by matching the parent's boid against the "id" field. Each
            // permission restriction below narrows it further.
            QFilter filter = new QFilter("id", "=", parentBoId);
            //查询数据范围
            HasPermOrgResult hrPermOrg = OrgPermHelper.getHRPermOrg();
            if (!hrPermOrg.hasAllOrgPerm()) {
                // 增加数据范围
                QFilter baseDataFilter = BaseDataHelper.getAdminOrgBaseDataFilter("haos_adminorgdetail", hrPermOrg.getHasPermOrgs());
                filter.and(baseDataFilter);
            }
            // 父级不在权限范围内时使用默认类型
            AuthorizedOrgResult permResult = AdminOrgBatchChgHelper.getOrgAuth("homs_adminorgdetail", "boid");
            // A second restriction by the permitted boids from the "homs_adminorgdetail"
            // authorization is applied when present.
            if (permResult != null && !permResult.isHasAllOrgPerm()) {
                QFilter authFilter = new QFilter("boid", "in", permResult.getHasPermOrgs());
                filter.and(authFilter);
            }
            // If no row passes both restrictions, the default drops back to 1040. Example: a
            // parent of type 1010 outside the user's range makes the page open with 1040 instead
            // of 1020.
            boolean exists = orgHelper.isExists(filter.toArray());
            adminOrgTypeStdId = !exists ? 1040 : adminOrgTypeStdId;
        }

        BillShowParameter formShowParameter = new BillShowParameter();
        formShowParameter.setFormId("homs_orgfastchgadd");
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setCustomParam("adminOrgTypeStdId", String.valueOf(adminOrgTypeStdId));
        TreeView orgTree = getView().getControl("treeview");
        Map<String,Object> focusNode = orgTree.getTreeState().getFocusNode();
        // The parent is passed to the add page as its version id, written as a string.
        formShowParameter.setCustomParam("parentorg", String.valueOf(orgDy.getLong("sourcevid")));
        // The "addnew" close callback brings control back to closedCallBack when the add page
        // closes.
        formShowParameter.setCloseCallBack(new CloseCallBack(this.getPluginName(), "addnew"));
        // The focused node is non-null here, because checkAddOrg returns earlier when nothing is
        // focused.
        toAddPageSetOrg(focusNode, formShowParameter);
        this.getView().showForm(formShowParameter);
    }

    /**
     * Chooses the "master_org" parameter. It is the parent's org id when the user has permission
     * on all orgs or the parent's boid is in the permitted set; otherwise it is the "master_org"
     * value already cached on this page.
     */
    private void toAddPageSetOrg(Map<String, Object> focusNode, BillShowParameter formShowParameter) {
        HRBaseServiceHelper parentOrgHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        DynamicObject parentOrg = parentOrgHelper.queryOne("id,boid,org", Long.valueOf(focusNode.get("id").toString()));
        AuthorizedOrgResult orgAuth = AdminOrgFastChgHelper.getOrgAuth(getView());
        if(orgAuth.isHasAllOrgPerm()){
            formShowParameter.setCustomParam("master_org",String.valueOf(parentOrg.getLong("org.id")));
        }else{
            Set<Long> authIdSet = new HashSet<>(orgAuth.getHasPermOrgs());
            if(authIdSet.contains(parentOrg.get("boid"))){
                formShowParameter.setCustomParam("master_org",String.valueOf(parentOrg.getLong("org.id")));
            }else{
                formShowParameter.setCustomParam("master_org",getView().getPageCache().get("master_org"));
            }
        }
    }

    //检查组织范围权限并停用组织
    private boolean checkOrgStopUse(List<Long> orgIds) {
        // Checks a disable request for the version ids in orgIds and removes every failing id from
        // that list in place. Hard stops (empty selection, running task, root, missing permission,
        // mixed management orgs, future data) return false with a tip. The later checks only
        // collect failures, so a partial disable can be offered in a confirm box.
        if(orgIds.size() <= 0){
            this.getView().showTipNotification(ResManager.loadKDString("请选择需要停用的组织。","AdminorgDetailListPlugin_4","odc-homs-formplugin", new Object[0]));
            return false;
        }

        // Passes false to the operate-task helper; a blocking task stops the whole request.
        if (!AdminOrgFastChgHelper.checkOrgOperateTask(orgIds, this.getView(), false)) return false;


        // Keeps the original selection size, because orgIds shrinks after the checks. The size
        // decides between a plain tip and a confirm box.
        List<Long> paramList = new ArrayList<>(orgIds);
        // 是否包含根组织
        AtomicBoolean isRootId = new AtomicBoolean(Boolean.FALSE);
        // The helper sets isRootId when any given id is the root. Its return value is not used
        // here.
        AdminOrgBatchChartHelper.queryAdminOrgByOrgIdSet(new HashSet<>(orgIds), isRootId);
        // 最上级组织不能停用
        if (isRootId.get()) {
            this.getView().showTipNotification(ResManager.loadKDString("不能停用根组织。","AdminorgDetailListPlugin_5","odc-homs-formplugin", new Object[0]));
            return false;
        }

        // Checks the current user's specific permission on the "homs_orgfastchgdisable" form
        // within the "homs" app.
        boolean hasSpecificPerm = PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(), "homs", "homs_orgfastchgdisable", "47150e89000000ac");
        if (!hasSpecificPerm) {
            this.getView().showTipNotification(ResManager.loadKDString("您没有停用组织的权限。","AdminorgDetailListPlugin_14","odc-homs-formplugin", new Object[0]));
            return false;
        }
        Notification notification = new Notification();
        List<Long> needRemoveOrgIds = Lists.newArrayListWithCapacity(orgIds.size());

        // 组织集合
        DynamicObjectCollection orgDyCollectionByIds = AdminOrgFastChgHelper.getOrgDyCollectionByIds(orgIds);
        // Groups the rows by their "org" field, the management org. More than one group means the
        // selection spans management orgs and is rejected.
        Map<Long, List<DynamicObject>> buOrgMap = orgDyCollectionByIds.stream().collect(Collectors.groupingBy(dy -> dy.getLong("org")));
        if (buOrgMap.size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("需要选择同一个组织体系管理组织下的行政组织进行“停用”操作。","AdminorgDetailListPlugin_28","odc-homs-formplugin", new Object[0]));
            return false;
        }
        // 组织体系管理组织id
        Long buOrgId = new ArrayList<>(buOrgMap.keySet()).get(0);
        // 存在在职人员组织是否能操作判断（根据组织体系）
        boolean isAllow = SystemParamHelper.getAllowPersonOnPosDisableParameter(buOrgId);
        List<Long> ownDisableBoIdSet = orgDyCollectionByIds.stream().map(dyn -> dyn.getLong("boid")).collect(Collectors.toList());
        // Position counts are keyed by boid, so enablePositionCheck converts each id through
        // orgIdToOrgBoId.
        Map<Long, Long> positionCountByOrg = OrgBatchBillCheckHelper.getPositionCountByOrg(ownDisableBoIdSet);
        notification.setAllow(isAllow);

        // Lookup maps between version id, boid and name, shared by the collecting checks below.
        Map<Long, String> orgIdToName = Maps.newHashMapWithExpectedSize(orgDyCollectionByIds.size());
        Map<Long, Long> orgBoIdToOrgId = Maps.newHashMapWithExpectedSize(orgDyCollectionByIds.size());
        Map<Long, Long> orgIdToOrgBoId = Maps.newHashMapWithExpectedSize(orgDyCollectionByIds.size());
        orgDyCollectionByIds.stream().forEach(dyn -> {
            orgBoIdToOrgId.put(dyn.getLong("boid"), dyn.getLong("id"));
            orgIdToName.put(dyn.getLong("id"), dyn.getString("name"));
            orgIdToOrgBoId.put(dyn.getLong("id"), dyn.getLong("boid"));
        });

        // 在途单据中的组织
        List<OrgBatchCheckDto> orgBatchCheckDtos = OrgBatchBillCheckHelper.queryBillOrgList();
        // The future-data check runs alone. At this point only future entries can be in the
        // notification, so any org with future data fails the whole request with a tip.
        futrueOrgCheck(needRemoveOrgIds, orgBoIdToOrgId, orgIdToName, orgDyCollectionByIds, notification);
        String checkFutureTips = notification.getAllInfos();
        if(!HRStringUtils.isEmpty(checkFutureTips)){
            this.getView().showTipNotification(checkFutureTips);
            return false;
        }
        // 启用岗位校验
        enablePositionCheck(buOrgId, orgIds, notification, orgIdToName, positionCountByOrg, orgIdToOrgBoId, needRemoveOrgIds);
        // 在途单据中上级为该组织的组织
        inWayBillCheck(orgIds, notification, needRemoveOrgIds, orgIdToName, orgBatchCheckDtos);
        //停用 父级下子级全部停用;在职人员不允许组织停用；存在在途单据停用申请单的无效；根组织无效。
        adminDisabledCheck(notification, needRemoveOrgIds, orgDyCollectionByIds, orgBoIdToOrgId.keySet(), buOrgId, isAllow);
        //数据权限校验
        dataRangeCheck(needRemoveOrgIds, orgBoIdToOrgId, orgIdToName, notification);

        // Removes by Long value (List.remove(Object)), not by index. An id recorded by several
        // checks is removed once; later removals find nothing.
        needRemoveOrgIds.forEach((needRemoveOrgId) -> orgIds.remove(needRemoveOrgId));
        // 需要停用的组织是否需要提醒检查，true为需要提醒
        if (needRemoveOrgIds.size() != 0 || (notification.getOrgPeople().size() != 0 && notification.isAllow())) {
            String content = notification.getAllInfos();
            String weakContent = notification.getWeakInfos();
            // A single selection with a blocking message just gets a tip.
            if (paramList.size() == 1 && !Objects.equals(content, "")) {
                this.getView().showTipNotification(content);
                return false;
            } else if (paramList.size() == 1 && !Objects.equals(weakContent, "")){
                ConfirmCallBackListener listener = new ConfirmCallBackListener("checkOrgStopUse", this);
                this.getView().showConfirm(weakContent, content, MessageBoxOptions.OKCancel, ConfirmTypes.Default, listener, null, orgIds.stream().map(x -> x + "").collect(Collectors.joining(",")));
                return false;
            } else if (paramList.size() > 1 && !Objects.equals(content, "")){
                ConfirmCallBackListener listener = new ConfirmCallBackListener("checkOrgStopUse", this);
                String title = orgIds.size() != 0 ?
                        String.format(ResManager.loadKDString("检测到您选择的组织有校验不通过的数据，停用组织将自动去除以下校验失败的组织，是否继续停用？",
                                "AdminorgDetailListPlugin_7", "odc-homs-formplugin"))
                        :
                        String.format(ResManager.loadKDString("检测到您选择的组织有校验不通过的数据，请重新选择。",
                                "AdminorgDetailListPlugin_27", "odc-homs-formplugin"));
                this.getView().showConfirm(title, String.join("", content, weakContent), MessageBoxOptions.OKCancel, ConfirmTypes.Default, listener, null, orgIds.stream().map(x -> x + "").collect(Collectors.joining(",")));
                return false;
            } else if (paramList.size() > 1 && !Objects.equals(weakContent, "")){
                ConfirmCallBackListener listener = new ConfirmCallBackListener("checkOrgStopUse", this);
                this.getView().showConfirm(weakContent, content, MessageBoxOptions.OKCancel, ConfirmTypes.Default, listener, null, orgIds.stream().map(x -> x + "").collect(Collectors.joining(",")));
                return false;
            }
        }
        // No prompt was shown, so the caller opens the disable page with the remaining ids.
        return true;
    }


    /**
     * 未来生效数据校验
     */
    private void futrueOrgCheck(List<Long> needRemoveOrgIds, Map<Long, Long> orgBoIdToOrgId, Map<Long, String> orgIdToName, DynamicObjectCollection orgDyCollectionByIds, Notification notification) {
        // 查询未来是否生效
        List<Long> boids = orgDyCollectionByIds.stream().map(temp -> temp.getLong("boid")).collect(Collectors.toList());
        // Queries future-effective versions for the selected boids. Each match marks its version
        // id for removal and records the name with its bsed date, for example name → "yyyy-MM-dd".
        DynamicObjectCollection futureOrgs = AdminOrgFastChgHelper.getFutureOrgDyCollectionByBoids(boids);
        List<Long> futureBoids = futureOrgs.stream().map(dy -> dy.getLong("boid")).collect(Collectors.toList());
        Map<Long, String> orgBoIdToEffectDste = Maps.newHashMapWithExpectedSize(orgDyCollectionByIds.size());
        futureOrgs.stream().forEach(dyn -> orgBoIdToEffectDste.put(dyn.getLong("boid"), HRDateTimeUtils.format(dyn.getDate("bsed"),"yyyy-MM-dd")));

        if (futureBoids.size() > 0) {
            // Iterates the selected boids and, on a hit, adds the mapped version id rather than
            // the boid.
            for (Map.Entry<Long, Long> entry : orgBoIdToOrgId.entrySet()) {
                if (futureBoids.contains(entry.getKey())) {
                    needRemoveOrgIds.add(entry.getValue());
                    notification.getFutureOrgNames().put(orgIdToName.get(entry.getValue()), orgBoIdToEffectDste.get(entry.getKey()));
                }
            }
        }
    }

    /**
     * 启用岗位校验
     */
    private void enablePositionCheck(Long buOrgId, List<Long> orgIds, Notification notification, Map<Long, String> orgIdToName, Map<Long, Long> positionCountByOrg, Map<Long, Long> orgIdToOrgBoId, List<Long> needRemoveOrgIds) {
        // 存在启用岗位的组织，不允许停用
        for (Long orgId : orgIds) {
            // The parameter is read for every org in the loop. A boid with no position count
            // defaults to 0, which passes; any positive count blocks when enabled positions are
            // not allowed.
            if (!SystemParamHelper.getAllowEnabledPosition(buOrgId) && positionCountByOrg.getOrDefault(orgIdToOrgBoId.get(orgId), 0L).intValue() > 0) {
                needRemoveOrgIds.add(orgId);
                notification.getResult().add(String.format(Locale.ROOT, ResManager.loadKDString("%s：存在启用中的岗位，不允许停用。",
                        "AdminorgDetailListPlugin_31", "odc-homs-formplugin"), orgIdToName.get(orgId)));
            }
        }
    }

    /**
     * 数据范围权限校验
     */
    private void dataRangeCheck(List<Long> needRemoveOrgIds, Map<Long, Long> orgBoIdToOrgId, Map<Long, String> orgIdToName, Notification notification) {
        // Shared by the disable and enable checks. The map keys are boids and are tested against
        // the permitted list. A failing org's version id is removed and its name is recorded in
        // brackets, for example "[Sales]".
        AuthorizedOrgResult orgAuth = AdminOrgFastChgHelper.getOrgAuth(this.getView());
        List<Long> hasPermOrgs = orgAuth.getHasPermOrgs();
        if (!orgAuth.isHasAllOrgPerm() && Objects.nonNull(orgAuth.getHasPermOrgs())) {
            for (Map.Entry<Long, Long> entry : orgBoIdToOrgId.entrySet()) {
                if (!hasPermOrgs.contains(entry.getKey())) {
                    needRemoveOrgIds.add(entry.getValue());
                    notification.getNoDataRangePerm().add("[" + orgIdToName.get(entry.getValue()) + "]");
                }
            }
        }
    }

    /**
     * 停用校验 父级下子级全部停用;在职人员不允许组织停用；存在在途单据停用申请单的无效；根组织无效。
     */
    private void adminDisabledCheck(Notification notification, List<Long> needRemoveOrgIds, DynamicObjectCollection orgDyCollectionByIds, Set<Long> oweBoids, Long buOrgId, boolean isAllow) {
        // 查询父级下的子级组织集合
        Map<Long, Map<Long, String>> parentToChildren = AdminOrgFastChgHelper.enabledChildren(oweBoids);
        // 查询父级下未来生效的子级组织集合
        DynamicObjectCollection parentToFutureChildrenColl = AdminOrgFastChgHelper.enabledFutureChildren(oweBoids);
        // Builds parent boid → child boid → [effective date, child name] from the future-effective
        // children. getAllInfos relies on this pair order, reading every second element as the
        // name.
        Map<Long, Map<Long, List<String>>> parentToFutureChildren = Maps.newHashMapWithExpectedSize(16);
        if (!CollectionUtils.isEmpty(parentToFutureChildrenColl)) {
            Map<Long, List<DynamicObject>> orgIdOrgMap = parentToFutureChildrenColl.stream().collect(Collectors.groupingBy(dy -> dy.getLong("parentorg")));
            for (Map.Entry<Long, List<DynamicObject>> entry : orgIdOrgMap.entrySet()) {
                List<DynamicObject> dyList = entry.getValue();
                Map<Long, List<String>> boidToChild = Maps.newHashMapWithExpectedSize(dyList.size());
                for (DynamicObject dy : dyList) {
                    List<String> childlist = Arrays.asList(
                            HRDateTimeUtils.format(dy.getDate("bsed"), "yyyy-MM-dd"),
                            dy.getString("name")
                    );
                    boidToChild.put(dy.getLong("boid"), childlist);
                }
                parentToFutureChildren.put(entry.getKey(), boidToChild);
            }
        }

        // 是否存在在职人员
        Map<Long, List<String>> orgIdPersonMap = OrgBatchBillCheckHelper.invokePersonService(oweBoids, false);
        //停用 父级下子级全部停用;在职人员不允许组织停用；存在在途单据停用申请单的无效；根组织无效。
        for (DynamicObject dy : orgDyCollectionByIds) {
            // An org that is already disabled (enable "0") is removed and listed.
            if (HRStringUtils.equals(dy.getString("enable"), "0")) {
                needRemoveOrgIds.add(dy.getLong("id"));
                notification.getDisabledOrgNames().add("[" + dy.getString("name") + "]");
            }

            // An org with enabled children blocks unless all those children are also being
            // disabled. Example: the selection is {A, B} and A's children are {B, C}. C is outside
            // the selection, so A is removed and both B and C are listed under A's name.
            Map<Long, String> childrenIdToName = parentToChildren.get(dy.getLong("boid"));
            if (!Objects.isNull(childrenIdToName)) {
                Set<Long> children = childrenIdToName.keySet();
                if (!CollectionUtils.isEmpty(children) && !oweBoids.containsAll(children)) {
                    needRemoveOrgIds.add(dy.getLong("id"));
                    for (Long childrenBoid : children) {
                        // getOrDefault plus put builds the list of child names per parent name.
                        List<String> subOrgNames = notification.getEnabledSubOrgNames().getOrDefault(dy.getString("name"), new ArrayList<>());
                        subOrgNames.add("[" + parentToChildren.get(dy.getLong("boid")).get(childrenBoid) + "]");
                        notification.getEnabledSubOrgNames().put(dy.getString("name"), subOrgNames);
                    }
                }
            }

            // Any future-effective child blocks its parent. Each child's [date, name] pair is
            // appended under the parent's name, so getAllInfos names every future child.
            Map<Long, List<String>> futurechildMap = parentToFutureChildren.get(dy.getLong("boid"));
            if (!Objects.isNull(futurechildMap)) {
                for (Map.Entry<Long, List<String>> entry : futurechildMap.entrySet()) {
                    needRemoveOrgIds.add(dy.getLong("id"));
                    notification.getFutureenabledSubOrgNames().computeIfAbsent(dy.getString("name"), k -> new ArrayList<>()).addAll(entry.getValue());
                }
            }

            // 如果该组织下有在职人员，则不允许停用 在岗人员停用不允许
            List<String> names = orgIdPersonMap.get(dy.getLong("boid"));
            // When on-duty people exist, the org is removed only if isAllow is false. It is always
            // recorded, so getAllInfos or getWeakInfos can pick the message.
            if (!CollectionUtils.isEmpty(names)) {
                // 不允许停用
                if (!isAllow) {
                    needRemoveOrgIds.add(dy.getLong("id"));
                }
                notification.getOrgPeople().add(dy.getString("name"));
            }
        }
    }

    /**
     * 在途单据中上级为该组织的组织
     */
    private void inWayBillCheck(List<Long> orgIds, Notification notification, List<Long> needRemoveOrgIds, Map<Long, String> orgIdToName, List<OrgBatchCheckDto> orgBatchCheckDtos) {
        // 在途单据中上级为该组织的组织
        for (OrgBatchCheckDto dto : orgBatchCheckDtos) {
            // 上级组织主键
            Long parentOrgBoId = dto.getParentOrgId();
            // A bill entry with a bill number whose parent id is one of the selected orgs blocks
            // that org. The tip quotes the bill number and the subordinate name.
            if (orgIdToName.containsKey(parentOrgBoId) && !HRStringUtils.isEmpty(dto.getBillNo())) {
                needRemoveOrgIds.add(parentOrgBoId);
                notification.getResult().add(String.format(Locale.ROOT, ResManager.loadKDString("“%1$s”在单据“%2$s”中存在下级组织“%3$s”，不允许停用。",
                        "AdminorgDetailListPlugin_18", "odc-homs-formplugin"), orgIdToName.get(parentOrgBoId), dto.getBillNo(), dto.getName()));
            }

            // 当前组织在单据中
            if (orgIds.contains(dto.getOrgId()) && !HRStringUtils.isEmpty(dto.getBillNo())) {
                // A selected org that is itself in a numbered bill is removed. The tip names the
                // bill and the change type's entry description.
                needRemoveOrgIds.add(dto.getOrgId());
                notification.getResult().add(String.format(ResManager.loadKDString("“%1$s”已存在单据“%2$s”的“%3$s”中,请先等单据生效后再操作。",
                        "AdminorgDetailListPlugin_12", "odc-homs-formplugin"), orgIdToName.get(dto.getOrgId()), dto.getBillNo(), BillEntryHelperEnum.getEntryDescriptionByChangeType(dto.getChangeTypeId())));
            }
        }
    }

    //检测所选组织是否都可以启用
    private boolean checkOrgEnable(List<Long> orgIds) {

        // Checks an enable request in the same way, removing failing ids from orgIds in place.
        // Only the operate-task check and mixed management orgs stop the request outright; the
        // other checks collect failures into the notification.
        if (!AdminOrgFastChgHelper.checkOrgOperateTask(orgIds, this.getView(), false)) return false;

        // 存放需要去除启用的组织
        List<Long> needRemoveOrgIds = new ArrayList<>();
        DynamicObjectCollection orgs = AdminOrgFastChgHelper.getOrgDyCollectionByIds(orgIds);
        Map<Long, List<DynamicObject>> buOrgMap = orgs.stream().collect(Collectors.groupingBy(dy -> dy.getLong("org")));

        if (buOrgMap.size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择同一组织体系管理组织下的行政组织进行启用。","AdminorgDetailListPlugin_29","odc-homs-formplugin", new Object[0]));
            return false;
        }
        // Holds the original size for the single versus multi-selection decision below.
        List<Long> paramList = new ArrayList<>(orgIds);
        // 存在校验不通过时调用的数据
        Map<Long, Long> boidToId = new HashMap<>(orgs.size());
        Map<Long, String> orgIdToName = Maps.newHashMapWithExpectedSize(orgs.size());
        // 需要校验的组织的id
        Set<Long> oweEnableIds = Sets.newHashSetWithExpectedSize(orgs.size());
        List<OrgBatchCheckDto> orgBatchCheckDtos = OrgBatchBillCheckHelper.queryBillOrgList();

        Map<Long, Long> parentIdToBoidMap = new HashMap<>();
        // 存放需要校验的上级组织下有哪些子级， Map<上级id, Set<下级id>>
        Map<Long, Set<Long>> parentToChildren = new HashMap<>();
        Map<Long, Long> childrenToParent = new HashMap<>();
        // Loads the orgs named in the in-transit bills so their ids can be mapped to boids and
        // names for inwayCheck.
        List<Long> parentOrgIds = orgBatchCheckDtos.stream().map(dto -> dto.getOrgBoId()).collect(Collectors.toList());
        DynamicObjectCollection orgDyCollectionByIds = AdminOrgFastChgHelper.getOrgDyCollectionByIds(parentOrgIds);
        Map<Long, String> parentBoidToName = new HashMap<>();
        Notification notification = new Notification();
        orgDyCollectionByIds.forEach(dyn -> {
            parentIdToBoidMap.put(dyn.getLong("id"), dyn.getLong("boid"));
            parentBoidToName.put(dyn.getLong("boid"), dyn.getString("name"));
        });

        // Indexes the selection by parent: parent id → set of child ids, child → parent, boid → id
        // and id → name. oweEnableIds marks everything enabled in this batch.
        orgs.stream().forEach(dyn -> {
            Set<Long> childIds = parentToChildren.getOrDefault(dyn.getLong("parentorg.id"), new HashSet<>());
            childIds.add(dyn.getLong("id"));
            parentToChildren.put(dyn.getLong("parentorg.id"), childIds);
            childrenToParent.put(dyn.getLong("id"), dyn.getLong("parentorg.id"));
            oweEnableIds.add(dyn.getLong("id"));
            boidToId.put(dyn.getLong("boid"), dyn.getLong("id"));
            orgIdToName.put(dyn.getLong("id"), dyn.getString("name"));
        });
        // 查询父级组织
        Map<Long, DynamicObject> parentMap = AdminOrgFastChgHelper.getOrgDyCollectionByIds(new ArrayList<>(parentToChildren.keySet())).stream().collect(Collectors.toMap(dyn -> dyn.getLong("boid"), dy -> dy));

        // 已启用组织不能再启用，父级组织已停用不能启用子级
        enabledAndDisabledParentCheck(notification, needRemoveOrgIds, orgs, boidToId, orgIdToName, oweEnableIds, childrenToParent, parentMap);
        // 在途单据不允许有待停用的组织的启用
        inwayCheck(notification, needRemoveOrgIds, orgIdToName, orgBatchCheckDtos,
                parentIdToBoidMap, parentToChildren, parentBoidToName);
        //数据范围权限校验
        dataRangeCheck(needRemoveOrgIds, boidToId, orgIdToName, notification);

        // Removes each failing id by value; duplicates are harmless.
        needRemoveOrgIds.forEach((needRemoveOrgId) -> {
            orgIds.remove(needRemoveOrgId);
        });

        if (needRemoveOrgIds.size() != 0) {
            String content = notification.getAllInfos();
            // A single selection with any failure gets a plain tip and no confirm box.
            if (paramList.size() == 1) {
                this.getView().showTipNotification(content);
                return false;
            }
            String title = orgIds.size() != 0 ?
                    String.format(ResManager.loadKDString("检测到您选择的组织有校验不通过的数据，启用组织将自动去除以下校验失败的组织，是否继续启用？",
                            "AdminorgDetailListPlugin_21", "odc-homs-formplugin"))
                    :
                    String.format(ResManager.loadKDString("检测到您选择的组织有校验不通过的数据，请重新选择。",
                            "AdminorgDetailListPlugin_27", "odc-homs-formplugin"));
            ConfirmCallBackListener listener = new ConfirmCallBackListener("checkOrgEnable", this);
            // The confirm box carries the surviving ids. afterConfirmStopUse opens the enable page
            // with them under the "checkOrgEnable" callback id.
            this.getView().showConfirm(title, content, MessageBoxOptions.OKCancel, ConfirmTypes.Default, listener, null, orgIds.stream().map(x -> x + "").collect(Collectors.joining(",")));
            return false;
        }
        return true;
    }

    /**
     * An org that is already enabled (enable "1") is removed. An org whose parent is disabled is
     * also removed, unless that parent is itself in the batch being enabled, so a parent and child
     * can be enabled together.
     */
    private void enabledAndDisabledParentCheck(Notification notification, List<Long> needRemoveOrgIds, DynamicObjectCollection orgs, Map<Long, Long> boidToId, Map<Long, String> orgIdToName, Set<Long> oweEnableIds, Map<Long, Long> childrenToParent, Map<Long, DynamicObject> parentMap) {
        // 已启用组织不能再启用，父级组织已停用不能启用子级
        for (DynamicObject dy : orgs) {
            Long orgId = dy.getLong("id");
            if (HRStringUtils.equals(dy.getString("enable"), "1")) {
                needRemoveOrgIds.add(boidToId.get(dy.getLong("boid")));
                notification.getEnabledOrgNames().add("[" + dy.getString("name") + "]");
            }
            Long parentId = childrenToParent.get(orgId);
            DynamicObject dynamicObject = parentMap.get(parentId);
            if (Objects.nonNull(dynamicObject) && HRStringUtils.equals(dynamicObject.getString("enable"), "0")) {
                if (!oweEnableIds.contains(boidToId.get(dynamicObject.getLong("boid")))) {
                    needRemoveOrgIds.add(boidToId.get(dy.getLong("boid")));
                    notification.getDisabledParentOrgNames().add("[" + orgIdToName.get(orgId) + "]");
                }
            }
        }
    }

    /**
     * 在途单据不允许启用
     */
    private void inwayCheck(Notification notification, List<Long> needRemoveOrgIds, Map<Long, String> orgIdToName, List<OrgBatchCheckDto> orgBatchCheckDtos, Map<Long, Long> parentIdToBoidMap, Map<Long, Set<Long>> parentToChildren, Map<Long, String> parentBoidToName) {
        // 在途单据不允许有待停用下级的组织的启用
        for (OrgBatchCheckDto dto : orgBatchCheckDtos) {
            // For each numbered bill entry whose org maps to a parent of selected orgs, a disable
            // change type on that entry removes every selected child of that parent. Other change
            // types are ignored.
            Long orgId = dto.getOrgBoId();
            Long parentBoid = parentIdToBoidMap.get(orgId);
            if (!HRStringUtils.isEmpty(dto.getBillNo()) && parentToChildren.containsKey(parentBoid)) {
                // 待停用
                if(OrgBatchChgBillConstants.CHANGE_TYPE_DISABLE.equals(dto.getChangeTypeId())){
                    for (Long child : parentToChildren.get(parentIdToBoidMap.get(orgId))) {
                        needRemoveOrgIds.add(child);
                        notification.getResult().add(String.format(ResManager.loadKDString("“%1$s”的上级行政组织“%2$s”在申请单“%3$s”中被停用，不允许启用。",
                                "AdminorgDetailListPlugin_20", "odc-homs-formplugin"), orgIdToName.get(child), parentBoidToName.get(parentBoid), dto.getBillNo()));
                    }
                }
            }
        }
    }

    /**
     * Collects check failures as names and messages. getAllInfos renders the blocking text and
     * getWeakInfos the warning-only text. One instance lives for a single disable or enable check,
     * and the helper checks fill it through the getters.
     */
    public static class Notification {
        //组下有>=一个启用下级不能停用
        private Map<String, List<String>> enabledSubOrgNames = new HashMap<>();
        /**
         * Parent name → flat list that alternates effective date and child name.
         */
        private Map<String, List<String>> futureenabledSubOrgNames = new HashMap<>();
        /**
         * Names of selected orgs that are already disabled, in brackets.
         */
        private List<String> disabledOrgNames = new ArrayList<>();
        //已启用组织名称
        private List<String> enabledOrgNames = new ArrayList<>();
        /**
         * Names of orgs whose parent is disabled, in brackets.
         */
        private List<String> disabledParentOrgNames = new ArrayList<>();
        //存在在职人员
        private List<String> orgPeople = new ArrayList<>();

        /**
         * Messages that are already formatted, appended last in getAllInfos.
         */
        private List<String> result = new ArrayList<>();
        /**
         * Bracketed names of orgs outside the user's data range.
         */
        private List<String> noDataRangePerm = new ArrayList<>();
        /**
         * Org name → future effective date as yyyy-MM-dd.
         */
        private Map<String, String> futureOrgNames = new HashMap<>();
        //存在在职人员时是否允许停用
        private boolean isAllow;

        public Notification() {
        }

        public boolean isAllow() {
            return isAllow;
        }

        public void setAllow(boolean allow) {
            isAllow = allow;
        }

        /**
         * 未来生效下级校验不通过信息
         */
        public Map<String, List<String>> getFutureenabledSubOrgNames() {
            return futureenabledSubOrgNames;
        }

        public void setFutureenabledSubOrgNames(Map<String, List<String>> futureenabledSubOrgNames) {
            this.futureenabledSubOrgNames = futureenabledSubOrgNames;
        }

        public List<String> getDisabledParentOrgNames() {
            return disabledParentOrgNames;
        }

        public void setDisabledParentOrgNames(List<String> disabledParentOrgNames) {
            this.disabledParentOrgNames = disabledParentOrgNames;
        }

        public List<String> getEnabledOrgNames() {
            return enabledOrgNames;
        }

        public void setEnabledOrgNames(List<String> enabledOrgNames) {
            this.enabledOrgNames = enabledOrgNames;
        }

        public List<String> getNoDataRangePerm() {
            return noDataRangePerm;
        }

        public void setNoDataRangePerm(List<String> noDataRangePerm) {
            this.noDataRangePerm = noDataRangePerm;
        }

        public List<String> getOrgPeople() {
            return orgPeople;
        }

        public void setOrgPeople(List<String> orgPeople) {
            this.orgPeople = orgPeople;
        }

        public Map<String, List<String>> getEnabledSubOrgNames() {
            return enabledSubOrgNames;
        }

        public void setEnabledSubOrgNames(Map<String, List<String>> enabledSubOrgNames) {
            this.enabledSubOrgNames = enabledSubOrgNames;
        }

        public List<String> getDisabledOrgNames() {
            return disabledOrgNames;
        }

        public void setDisabledOrgNames(List<String> disabledOrgNames) {
            this.disabledOrgNames = disabledOrgNames;
        }


        public List<String> getResult() {
            return result;
        }

        public void setResult(List<String> result) {
            this.result = result;
        }

        /**
         * Renders the blocking messages in a fixed order, one per "\r\n"-terminated line. It
         * returns "" when nothing was collected, which is what the callers compare against.
         * On-duty people appear here only when isAllow is false.
         */
        public String getAllInfos() {
            StringBuilder sb = new StringBuilder();
            enabledSubOrgNames.forEach((parentOrg, sunOrg) -> {
                sb.append(String.format(ResManager.loadKDString("“%1$s”下存在启用的下级组织“%2$s”，不能停用。","AdminorgDetailListPlugin_17","odc-homs-formplugin", new Object[0]), parentOrg, String.join(",", sunOrg))).append("\r\n");
            });

            futureenabledSubOrgNames.forEach((parentOrg, sunOrg) -> {
                sb.append(String.format(ResManager.loadKDString("%1$s：存在未来生效的","AdminorgDetailListPlugin_49","odc-homs-formplugin", new Object[0]), parentOrg));
                // Steps by two and reads index i+1, so only the child names are printed and the
                // dates are skipped.
                for (int i=0;i<sunOrg.size();i+=2) {
                    sb.append(String.format(ResManager.loadKDString("下级行政组织数据“%1$s”，","AdminorgDetailListPlugin_50","odc-homs-formplugin", new Object[0]), sunOrg.get(i+1)));
                }
                sb.append(String.format(ResManager.loadKDString("不允许停用，请修改。","AdminorgDetailListPlugin_48","odc-homs-formplugin", new Object[0]))).append("\r\n");
            });
            if (enabledOrgNames.size() != 0) {
                sb.append(String.format(ResManager.loadKDString("%s已启用，不允许再次启用。","AdminorgDetailListPlugin_19","odc-homs-formplugin", new Object[0]), String.join(",", enabledOrgNames))).append("\r\n");
            }

            if (disabledParentOrgNames.size() != 0) {
                sb.append(String.format(ResManager.loadKDString("%s的上级行政组织已停用，不能启用。","AdminorgDetailListPlugin_22","odc-homs-formplugin", new Object[0]), String.join(",", disabledParentOrgNames))).append("\r\n");
            }

            if (disabledOrgNames.size() != 0) {
                sb.append(String.format(ResManager.loadKDString("%s已停用，不能再次停用。","AdminorgDetailListPlugin_6","odc-homs-formplugin", new Object[0]), String.join(",", disabledOrgNames))).append("\r\n");
            }

            if(orgPeople.size() != 0 && !isAllow){
                sb.append(String.format(ResManager.loadKDString("%s：存在在职人员，不允许停用。","AdminorgDetailListPlugin_16","odc-homs-formplugin", new Object[0]), String.join(",", orgPeople))).append("\r\n");
            }

            if (noDataRangePerm.size() != 0) {
                sb.append(String.format(ResManager.loadKDString("没有行政组织“%s”数据范围权限。","AdminorgDetailListPlugin_41","odc-homs-formplugin", new Object[0]), String.join(",", noDataRangePerm))).append("\r\n");
            }

            futureOrgNames.forEach((name,effectdate)->{
                sb.append(String.format(ResManager.loadKDString("“%1$s”有未来%2$s的待生效数据，需要将未来生效的数据撤销后才可停用",
                        "AdminorgDetailListPlugin_42", "odc-homs-formplugin"), name,effectdate)).append("\r\n");
            });
            result.forEach(res -> sb.append(res).append("\r\n"));
            return sb.toString();
        }

        /**
         * Returns the on-duty warning only when isAllow is true; otherwise it returns "". This
         * text drives the confirm boxes that ask the user to continue.
         */
        public String getWeakInfos() {
            StringBuilder sb = new StringBuilder();
            if(orgPeople.size() != 0 && isAllow){
                sb.append(String.format(ResManager.loadKDString("%s下存在在职人员，是否停用？","AdminorgDetailListPlugin_30","odc-homs-formplugin", new Object[0]), String.join(",", orgPeople))).append("\r\n");
            }
            return sb.toString();
        }

        public Map<String, String> getFutureOrgNames() {
            return futureOrgNames;
        }

        public void setFutureOrgNames(Map<String, String> futureOrgNames) {
            this.futureOrgNames = futureOrgNames;
        }
    }

    /**
     * 导出过程中处理存在多选字段的数据
     */
    @Override
    public void afterQueryOfExport(AfterQueryOfExportEvent e) {
        // For each exported row, finds its boid, fills the company, department and group type
        // fields from maps keyed by boid, and appends cooperation entries. Every exported id is
        // expected to be found in the detail query.
        super.afterQueryOfExport(e);
        DynamicObject[] queryValues = e.getQueryValues();

        List<Long> orgIdList = Arrays.stream(queryValues).map(value -> value.getLong("id")).collect(Collectors.toList());

        QFilter filter = new QFilter("id", "in", orgIdList);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgdetail");
        DynamicObject[] orgDetailArr = helper.query("id,boid", filter.toArray());
        // Maps detail id to boid. The ids are primary keys, so Collectors.toMap sees no duplicate
        // keys.
        Map<Long, Long> orgBoIdMap = Arrays.stream(orgDetailArr).collect(Collectors.toMap(org -> org.getLong("id"), org -> org.getLong("boid")));

        Map<Long, DynamicObject> departmentMap = AdminOrgFastChgHelper.getDepartmentMap(new ArrayList<>(orgBoIdMap.values()));
        Map<Long, DynamicObject> companyMap = AdminOrgFastChgHelper.getCompanyMap(new ArrayList<>(orgBoIdMap.values()));
        Map<Long, DynamicObject> groupMap = AdminOrgFastChgHelper.getGroupMap(new ArrayList<>(orgBoIdMap.values()));
        // Cooperation relations are grouped by org boid and loaded once for all rows.
        Map<Long, List<DynamicObject>> orgBoId2CoopDynsMap = getOrgId2CoopDynsMap(new ArrayList<>(orgBoIdMap.values()));

        for (DynamicObject queryValue : queryValues) {
            long adminOrgId = queryValue.getLong("id");
            long adminOrgBoId = orgBoIdMap.get(adminOrgId);

            setQueryValue(departmentMap, companyMap, groupMap, queryValue, adminOrgBoId);

            // Cooperation rows are added only when the export type has the "cooprelentryentity"
            // collection.
            if (queryValue.getDynamicObjectType().getProperties().containsKey("cooprelentryentity")) {
                List<DynamicObject> list = orgBoId2CoopDynsMap.get(adminOrgBoId);
                if (!CollectionUtils.isEmpty(list)) {
                    DynamicObjectCollection collection = queryValue.getDynamicObjectCollection("cooprelentryentity");
                    DynamicObjectType dynamicObjectType = collection.getDynamicObjectType();
                    list.forEach(coopEntity -> {
                        DynamicObject dynO = new DynamicObject(dynamicObjectType);
                        DataEntityPropertyCollection properties = dynO.getDynamicObjectType().getProperties();
                        // Sets each field only if the entry type has it. coopreltype from the
                        // source is written into the "coopreltyp" property.
                        if (properties.containsKey("coopreltyp")){
                            dynO.set("coopreltyp", coopEntity.getDynamicObject("coopreltype"));
                        }
                        if (properties.containsKey("cooporgteam")){
                            dynO.set("cooporgteam", coopEntity.getDynamicObject("cooporgteam"));
                        }
                        collection.add(dynO);
                    });
                }
            }
        }
    }

    /**
     * Each property is written only if the export row's type declares it. A boid missing from the
     * matching map writes null.
     */
    private void setQueryValue(Map<Long, DynamicObject> departmentMap, Map<Long, DynamicObject> companyMap, Map<Long, DynamicObject> groupMap, DynamicObject queryValue, long adminOrgBoId) {

        if(queryValue.getDynamicObjectType().getProperties().containsKey("companytype")) {
            queryValue.set("companytype", companyMap.get(adminOrgBoId) != null ? companyMap.get(adminOrgBoId).get("companytype") : null);
        }
        if(queryValue.getDynamicObjectType().getProperties().containsKey("industrytype")) {
            queryValue.set("industrytype", companyMap.get(adminOrgBoId) != null ? companyMap.get(adminOrgBoId).get("industrytype") : null);
        }
        if(queryValue.getDynamicObjectType().getProperties().containsKey("departmenttype")) {
            queryValue.set("departmenttype", departmentMap.get(adminOrgBoId) != null ? departmentMap.get(adminOrgBoId).get("departmenttype") : null);
        }
        if(queryValue.getDynamicObjectType().getProperties().containsKey("groupvision")) {
            queryValue.set("groupvision", groupMap.get(adminOrgBoId) != null ? groupMap.get(adminOrgBoId).get("groupvision") : null);
        }
        if(queryValue.getDynamicObjectType().getProperties().containsKey("groupmission")) {
            queryValue.set("groupmission", groupMap.get(adminOrgBoId) != null ? groupMap.get(adminOrgBoId).get("groupmission") : null);
        }
    }

    /**
     * Loads current-version, enabled cooperation relations whose "org" is in the list, with
     * datastatus "1", and groups them by the boid in "org.id".
     */
    private Map<Long, List<DynamicObject>> getOrgId2CoopDynsMap(List<Long> orgIdList) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_orgteamcooprel");
        QFilter filter = new QFilter("org", "in", orgIdList);
        filter.and("iscurrentversion", "=", "1");
        filter.and("datastatus", "=", "1");
        filter.and("enable", "=", "1");
        DynamicObject[] dynamicObjects = serviceHelper.query("coopreltype,cooporgteam,org", new QFilter[] {filter});
        return Arrays.stream(dynamicObjects).collect(Collectors.groupingBy(dyn -> dyn.getLong("org.id")));
    }

    // 未选中树节点时打开新增组织页面
    private void beforeTreeOpenAddOrgPage() {
        // No tree node is focused, so the type defaults to 1040, the parent is "0", and master_org
        // is taken from this page's cache.
        Long adminOrgTypeStdId = 1040L;
        BillShowParameter formShowParameter = new BillShowParameter();
        formShowParameter.setFormId("homs_orgfastchgadd");
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setCustomParam("adminOrgTypeStdId", String.valueOf(adminOrgTypeStdId));
        formShowParameter.setCustomParam("parentorg", "0");
        formShowParameter.setCloseCallBack(new CloseCallBack(this.getPluginName(), "addnew"));
        formShowParameter.setCustomParam("master_org", getView().getPageCache().get("master_org"));
        this.getView().showForm(formShowParameter);
    }
}
