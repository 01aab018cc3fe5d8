/*
 * Customizes the selection lists (F7 pickers) that a position bill's base-data fields open. The
 * plugin registers itself as the before-select listener on reporttype, parent, targetworkrole,
 * city, positiontpl and adminorg, and lets the job level/grade range utility hook its own fields.
 * Each time a picker opens, beforeF7Select branches on the field name and adds query filters or
 * swaps display parameters; any field it does not handle goes to the range utility. The adminorg
 * branch depends on a config lookup for future-effective organisations and on the user's permitted
 * organisations, which getPermOrgResult computes once and keeps in a field and in the page cache.
 */
package kd.hr.homs.formplugin.web.position;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.HasPermOrgResultImpl;
import kd.hr.haos.common.util.HaosDateUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hrmp.hbpm.business.service.position.IPositionTplApplicationScopeService;
import kd.hrmp.hbpm.business.service.position.PositionTplApplicationScopeServiceImpl;
import kd.hrmp.hbpm.business.utils.JobLevelGradeRangeUtil;
import kd.hrmp.hbpm.business.utils.PermHelper;
import kd.hrmp.hbpm.business.utils.PositionUtils;
import kd.hrmp.hbpm.common.constants.WorkRolesConstants;

public class PositionBillF7Edit extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Per-instance copy of the permitted-organisation result; null until getPermOrgResult first
     * runs, then reused for every later adminorg picker opened through this plugin instance.
     */
    private HasPermOrgResult hasPermOrgResult;
    /**
     * Page cache key for the serialized permission result, so a new plugin instance on the same
     * page can rebuild it without calling the permission service again.
     */
    public static final String ORG_PERM_CACHE_KEY = "org_perm_result";

    @Override
    public void registerListener(EventObject eventObject){
        super.registerListener(eventObject);
        BasedataEdit reportTypeEdit = this.getView().getControl("reporttype");
        reportTypeEdit.setF7BatchFill(false);
        reportTypeEdit.addBeforeF7SelectListener(this);

        //注册职级职等范围相关F7字段监听
        JobLevelGradeRangeUtil.getInstance().registerListener(this.getView(), this, this);

        // These three fields share one listener and are dispatched by name in beforeF7Select; a
        // field added here without a matching branch falls through to the job level/grade range
        // utility.
        List<String> registerDataColl = Arrays.asList("parent", "targetworkrole", "city");
        for(String registerData:registerDataColl ){
            BasedataEdit basedataEdit = this.getView().getControl(registerData);
            basedataEdit.addBeforeF7SelectListener(this);
        }

        BasedataEdit positiontpl = this.getView().getControl("positiontpl");
        positiontpl.addBeforeF7SelectListener(this);

        BasedataEdit adminorg = this.getView().getControl("adminorg");
        adminorg.addBeforeF7SelectListener(this);
    }

    /**
     * 按字段设置F7的过滤条件和显示参数
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Applied to every picker before the field-specific filters; only parent and job are
        // listed, wrapped in commas, for the homs_positionbill form.
        PositionUtils.reNameF7Capture("homs_positionbill", ",parent,job,", beforeF7SelectEvent);
        final IDataEntityProperty property = beforeF7SelectEvent.getProperty();
        if(HRStringUtils.equals(property.getName(),"reporttype")){
            // 过滤掉协作类型为行政团队
            QFilter qFilter = new QFilter("id","!=",1010);
            QFilter orgteamFilter = new QFilter("orgteamtype.fbasedataid","=",1010);
            List<QFilter> customQFilters = new ArrayList<>();
            customQFilters.add(qFilter);
            customQFilters.add(orgteamFilter);
            beforeF7SelectEvent.setCustomQFilters(customQFilters);
            beforeF7SelectEvent.getFormShowParameter().setCaption(ResManager.loadKDString("协作类型","PositionBillF7Edit_0","odc-homs-formplugin",new Object[0]));
        //按国家地区过滤城市
        }else if( HRStringUtils.equals(property.getName(),"city")){
            DynamicObject countryregion = (DynamicObject)getModel().getValue("countryregion");
            // With no country or region chosen, no filter is set and every city is offered.
            if (!ObjectUtils.isEmpty(countryregion)){
                QFilter qFilter = new QFilter("country.id","=", countryregion.getLong("id"));
                List<QFilter> customQFilters = new ArrayList<>();
                customQFilters.add(qFilter);
                beforeF7SelectEvent.setCustomQFilters(customQFilters);
            }
        }else if( HRStringUtils.equals(property.getName(),"targetworkrole")){
            // 过滤掉岗位标准引用的协作组角色，这类角色不支持新增岗位时选择
            QFilter qFilter = new QFilter("rolesourcetype.id","!=", WorkRolesConstants.ROLE_SOURCE_TYPE_STDPOS);
            List<QFilter> customQFilters = new ArrayList<>();
            customQFilters.add(qFilter);
            beforeF7SelectEvent.setCustomQFilters(customQFilters);
        }else if( HRStringUtils.equals(property.getName(),"positiontpl")){
            DynamicObject adminorg = (DynamicObject)getModel().getValue("adminorg");
            // Without an administrative organisation the picker opens unfiltered, because the
            // scope lookup needs the organisation id and structure number.
            if (adminorg == null) {
                return;
            }
            // 查询所属行政组织的已配置的适用范围
            long adminorgId = adminorg.getLong("id");
            String structlongnumber = adminorg.getString("structlongnumber");
            IPositionTplApplicationScopeService positionTplApplicationScopeService = new PositionTplApplicationScopeServiceImpl();
            // The scope service returns the template ids configured for this organisation, and the
            // in-filter limits the picker to those ids.
            List<Long> positionTplIds = positionTplApplicationScopeService.queryApplicationScope(adminorgId, structlongnumber);
            beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "in", positionTplIds));
        }
        else if( HRStringUtils.equals(property.getName(),"adminorg")){
            // 组织未来生效功能启用后，组织树加上版本信息树功能
            // 当生效日期为未来日期时，如果组织数据只有历史版本数据，且择组织只能选择生效和失效的组织，如果有未来或有效版本数据即可以选择当前版本的组织
            Date effectDate = (Date)getView().getModel().getValue("bsed");
            if(orgFutureEffectEnable() && effectDate != null && HaosDateUtil.isFeature(effectDate)) {
                // The picker is switched to the future-aware organisation list inside the generic
                // list F7 form. iscurrentversion is passed both as a custom parameter and as a
                // filter, so only current-version rows appear.
                ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                listShowParameter.setBillFormId("haos_adminorgfuturef7");
                listShowParameter.setFormId("bos_listf7");
                listShowParameter.setCustomParam("iscurrentversion","1");
                listShowParameter.setCaption(ResManager.loadKDString("行政组织","PositionBillF7Edit_1","odc-homs-formplugin",new Object[0]));
                beforeF7SelectEvent.setFormShowParameter(listShowParameter);

                // Future dates also admit the to-be-effective status; the else branch lists only
                // effecting and invalided versions.
                QFilter dataStatusFilter = new QFilter("datastatus", "in", new String[]{EnumHisDataVersionStatus.EFFECTING.getStatus(),EnumHisDataVersionStatus.INVALIDED.getStatus(),EnumHisDataVersionStatus.TO_BE_EFFECT.getStatus()});
                QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
                beforeF7SelectEvent.getCustomQFilters().add(dataStatusFilter);
                beforeF7SelectEvent.getCustomQFilters().add(versionFilter);
            } else {
                QFilter dataStatusFilter = new QFilter("datastatus", "in", new String[]{EnumHisDataVersionStatus.EFFECTING.getStatus(),EnumHisDataVersionStatus.INVALIDED.getStatus()});
                beforeF7SelectEvent.getCustomQFilters().add(dataStatusFilter);
            }
            // 添加行政组织的权限过滤
            HasPermOrgResult permOrgResult = getPermOrgResult();
            // Users with all-organisation permission get no extra filter; all others are limited
            // to their permitted organisation ids through a base-data filter on haos_adminorghr.
            if (!permOrgResult.hasAllOrgPerm()) {
                QFilter baseDataFilter = PermHelper.getBaseDataFilter("haos_adminorghr", permOrgResult.getHasPermOrgs());
                beforeF7SelectEvent.getCustomQFilters().add(baseDataFilter);
            }
        }else{
            //其他字段交由职级职等范围工具处理
            JobLevelGradeRangeUtil.getInstance().beforeF7Select(beforeF7SelectEvent,getModel(),getView());
        }

        // Runs after the branch above. parent has no branch of its own, so it first reaches the
        // range utility and then gets this date handling.
        if(HRStringUtils.equals(property.getName(), "targetworkrole") || HRStringUtils.equals(property.getName(), "parent")){
            Date bsed = getModel().getDataEntity().getDate("bsed");
            // Example: a bsed of tomorrow shows future versions, while a bsed of today or earlier
            // hides rows whose datastatus is "0".
            if(bsed != null && HRDateTimeUtils.dayAfter(bsed,HRDateTimeUtils.getNowDate())){
                // 生效日期晚于当天时，显示未来版本数据
                beforeF7SelectEvent.getFormShowParameter().setCustomParam("showfuture", "true");
            } else {
                // 追加到已有过滤条件，保留上面设置的过滤
                QFilter qFilter = new QFilter("datastatus", "!=", "0");
                beforeF7SelectEvent.getCustomQFilters().add(qFilter);
            }
        }
    }

    /**
     * Resolution order is the field, then the page cache, then the permission service. A fresh
     * service result is serialized into the cache; a cached string is deserialized and kept in the
     * field.
     */
    public HasPermOrgResult getPermOrgResult() {
        if (hasPermOrgResult == null) {
            String orgPermString = this.getPageCache().get(ORG_PERM_CACHE_KEY);
            if (orgPermString == null) {
                // The cast requires the helper to return a HasPermOrgResultImpl, since
                // toSerializeStr is called on that type.
                hasPermOrgResult = PermHelper.getHRPermOrg(getAppId(), getEntityName());
                this.getPageCache().put(ORG_PERM_CACHE_KEY, ((HasPermOrgResultImpl)hasPermOrgResult).toSerializeStr());
            } else {
                hasPermOrgResult = HasPermOrgResultImpl.fromSerializeStr(orgPermString);
                // 反序列化后的id类型不一定是Long，统一转换为Long
                if (!hasPermOrgResult.hasAllOrgPerm()) {
                    List<Long> hasPermOrgs = hasPermOrgResult.getHasPermOrgs();
                    for (int i = 0; i < hasPermOrgs.size(); i++) {
                        // Each id is rebuilt through its string form, so an Integer 42 becomes the
                        // Long 42; the list is changed in place.
                        hasPermOrgs.set(i, Long.parseLong(hasPermOrgs.get(i)+""));
                    }
                }
            }
        }
        return hasPermOrgResult;
    }

    /**
     * The form id here and the app id below are the keys for the permission lookup in
     * getPermOrgResult.
     */
    public String getEntityName() {
        return this.getView().getFormShowParameter().getFormId();
    }

    public String getAppId() {
        return this.getView().getFormShowParameter().getAppId();
    }

    /**
     * Queries haos_odcconfigparam every time an adminorg picker opens, with no caching. The switch
     * is off only when the orgFutureEffectEnable record is missing or its value is "0"; any other
     * value, such as "1", turns it on.
     */
    private boolean orgFutureEffectEnable(){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_odcconfigparam");
        QFilter filter = new QFilter("number", "=", "orgFutureEffectEnable");
        DynamicObject config = serviceHelper.queryOne("value", filter.toArray());
        if (HRObjectUtils.isEmpty(config) || HRStringUtils.equals(config.getString("value"),"0")) {
            return false;
        }
        return true;
    }

}
