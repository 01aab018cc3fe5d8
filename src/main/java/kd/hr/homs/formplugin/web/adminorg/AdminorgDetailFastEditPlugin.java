/*
 * Backs the org quick-maintenance detail form, which shows an org, its cooperation relations and
 * entry points for changing it. afterBindData hides the change buttons that do not apply, fills
 * the cooperation entry from the current or future relation set, and sets the title. After a
 * successful parentchg, infochg or futuremodify operation, afterDoOperation runs the task and
 * state checks. When they pass, it opens the matching change page and closes this form. For
 * futuremodify, the change type of the single batch entry that produced this version decides which
 * page opens.
 */
package kd.hr.homs.formplugin.web.adminorg;

import java.util.Collections;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.service.helper.AdminOrgBatchChgHelper;
import kd.hr.homs.business.service.helper.AdminOrgFastChgHelper;

/**
 * 组织快速维护详情
 *
 */
public class AdminorgDetailFastEditPlugin extends AbstractFormPlugin {

    /**
     * Compared in openFuturePage with the changetype.id read from homs_batchorgentity.
     */
    long CHANGE_TYPE_ADD = 1010,
        CHANGE_TYPE_PARENT_CHANGE = 1020,
        CHANGE_TYPE_CHANGE = 1030,
        CHANGE_TYPE_DISABLE = 1040;

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        String enable = this.getModel().getDataEntity().getString("enable");
        // An enable value of "0" hides both change buttons, and an org without a parent also hides
        // the parent change button.
        if (HRStringUtils.equals(enable, "0")) {
            getView().setVisible(false,"info_chg","parent_chg");
        }
        DynamicObject parentOrg = this.getModel().getDataEntity().getDynamicObject("parentorg");
        if (parentOrg == null) {
            getView().setVisible(false,"parent_chg");
        }

        getView().setVisible(false,"rightflexpanelap");

        DynamicObject[] orgCoopInfoArr;
        // The form's entity id selects the future or the current cooperation relations; both are
        // looked up by this org's boid.
        if (getView().getEntityId().equals("homs_adminorgdetailfuture")) {
            orgCoopInfoArr = AdminOrgBatchChgHelper.getFutureOldOrgCoopArr(this.getModel().getDataEntity().getLong("boid"));
        } else {
            orgCoopInfoArr = AdminOrgBatchChgHelper.getOldOrgCoopArr(this.getModel().getDataEntity().getLong("boid"));
        }
        setCoopInfo(orgCoopInfoArr);

        getView().setFormTitle(new LocaleString(ResManager.loadKDString("组织快速维护-", "AdminorgDetailFastEditPlugin_0", "odc-homs-formplugin", new Object[0])
            .concat(this.getModel().getDataEntity().getString("name"))));
    }

    private void setCoopInfo(DynamicObject[] orgCoopInfoArr) {
        if (orgCoopInfoArr.length > 0) {
            TableValueSetter vs = new TableValueSetter();
            vs.addField("coopreltyp");
            vs.addField("cooporgteam");
            vs.addField("cooprelteamtype");
            vs.addField("ceffectdate");
            vs.addField("cooprelid");
            for (DynamicObject coop : orgCoopInfoArr) {
                // A missing relation type or team puts null in its column. The team type comes
                // from the team's otclassify, and cooprelid keeps the source relation's id.
                vs.addRow(
                    new Object[] {
                        coop.getDynamicObject("coopreltype")!= null ? coop.getLong("coopreltype.id") : null,
                        coop.getDynamicObject("cooporgteam")!= null ? coop.getLong("cooporgteam.id") : null,
                            coop.getDynamicObject("cooporgteam")!= null ? coop.getLong("cooporgteam.otclassify.id") : null,
                        coop.getDate("bsed"),
                        coop.get("id")
                    });
            }
            AbstractFormDataModel model = ((AbstractFormDataModel)getModel());
            model.beginInit();
            model.batchCreateNewEntryRow("cooprelentryentity", vs);
            model.endInit();
            getView().updateView("cooprelentryentity");
        }
        // Runs even when there are no relations, so that loading the form never leaves the model
        // marked as changed.
        getModel().setDataChanged(false);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String opKey = afterDoOperationEventArgs.getOperateKey();
        // pkId is this record's own id, used by futuremodify. orgId is its sourcevid, used by the
        // parent and info change pages.
        long pkId = this.getModel().getDataEntity().getLong("id");
        long orgId = this.getModel().getDataEntity().getLong("sourcevid");
        String orgName = this.getModel().getDataEntity().getString("name");

        // A failed operation opens nothing and leaves the form open.
        if (!afterDoOperationEventArgs.getOperationResult().isSuccess())
            return;

        if (opKey.equals("parentchg")) {
            // The org's boid is checked for running operation tasks first. The parent change page
            // opens only if checkOrgParentChg also passes, and this form closes only then.
            if (AdminOrgFastChgHelper.checkOrgOperateTask(Collections.singletonList(this.getModel().getDataEntity().getLong("boid")),
                getView(), true)) {
                if (checkOrgParentChg(orgId)) {
                    AdminOrgFastChgHelper.openChgParentBillPage(getView(), orgId, orgName);
                    getView().close();
                }
            }
        } else if (opKey.equals("infochg")) {
            if (AdminOrgFastChgHelper.checkOrgOperateTask(Collections.singletonList(this.getModel().getDataEntity().getLong("boid")),
                getView(), true)) {
                // The info change mirrors the parent change but uses the helper's own pre-check in
                // place of checkOrgParentChg.
                if (AdminOrgFastChgHelper.checkInfoChgBefore(getView(), orgId, true)) {
                    AdminOrgFastChgHelper.openChgInfoBillPage(getView(), orgId, orgName);
                    getView().close();
                }
            }
        } else if (opKey.equals("futuremodify")) {
            if (AdminOrgFastChgHelper.checkOrgOperateTask(Collections.singletonList(this.getModel().getDataEntity().getLong("boid")),
                getView(), true)) {
                HRBaseServiceHelper batchorgentityHelper = new HRBaseServiceHelper("homs_batchorgentity");
                DynamicObject[] infos = batchorgentityHelper.query("changetype.id",
                    new QFilter[] {new QFilter("afterbaseinfoid", "=", pkId)});
                // Exactly one batch entry must have this record as its afterbaseinfoid. None, or
                // more than one, shows an error and keeps the form open.
                if (HRObjectUtils.isEmpty(infos)||infos.length > 1) {
                    getView().showErrorNotification("Bill entry data exist exception");
                    return;
                }
                long changeTypeId = infos[0].getLong("changetype.id");
                openFuturePage(changeTypeId, pkId, orgName);
                // The form closes even when openFuturePage matched no change type and opened
                // nothing.
                getView().close();
            }
        }
    }

    private void openFuturePage(long changeTypeId, long orgId, String orgName) {
        if (changeTypeId == CHANGE_TYPE_ADD) {
            AdminOrgFastChgHelper.openEditAddPage(getView(), orgId, orgName);
        } else if (changeTypeId == CHANGE_TYPE_PARENT_CHANGE) {
            AdminOrgFastChgHelper.openChgParentBillPage(getView(), orgId, orgName);
        } else if (changeTypeId == CHANGE_TYPE_CHANGE) {
            AdminOrgFastChgHelper.openChgInfoBillPage(getView(), orgId, orgName);
        } else if (changeTypeId == CHANGE_TYPE_DISABLE) {
            AdminOrgFastChgHelper.openFutureChgInfoBillPage(getView(), orgId, orgName);
        }
    }

    /**
     * Reloads the org's current version by orgId. The check fails with a refresh tip if that
     * version's sourcevid differs from orgId, and with a tip if the org is disabled (enable "0").
     * It then fails if the helper's bill status check fails; it passes only when all three checks
     * pass.
     */
    private boolean checkOrgParentChg(long orgId) {
        DynamicObject orgDy = AdminOrgFastChgHelper.getNowOrgDyById(orgId);
        if (orgId != orgDy.getLong("sourcevid")) {
            getView()
                .showTipNotification(ResManager.loadKDString("“%s”已被更改，您需要重新刷新，基于该组织的最新信息进行操作。", "AdminorgDetailListPlugin_25", "odc-homs-formplugin",
                    orgDy.getString("name")));
            return false;
        }
        if (HRStringUtils.equals(orgDy.getString("enable"), "0")) {
            getView().showTipNotification(ResManager.loadKDString("组织已停用，不能进行“调整上级”的操作。", "AdminorgDetailListPlugin_2", "odc-homs-formplugin", new Object[0]));
            return false;
        } else if (!AdminOrgFastChgHelper.checkOrgBillStatus(orgDy.getLong("boid"), getView())){
            return false;
        }else {
            return true;
        }
    }
}
