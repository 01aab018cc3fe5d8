/*
 * Shows a detail panel for one administrative organization in an org chart. On creation it reads
 * the structure project id, org id and query date from the show parameters, then counts
 * subordinate companies and departments. It builds an OrgChartDetailData with a title, icon,
 * counts and a direct-staff list, and lets extension plugins adjust it. Finally it writes the data
 * to labels and to the entryentity grid. buildOrgChartDetailData adds exactly one list entry,
 * which the display step reads at index 0.
 */
package kd.hr.homs.formplugin.web.neworgchart;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.util.IdCreator;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.homs.business.service.helper.AdminOrgFastChgHelper;
import kd.hr.homs.formplugin.web.neworgchart.vo.NewChartHelper;
import kd.hr.homs.formplugin.web.neworgchart.vo.OrgChartDetailData;
import kd.sdk.odc.homs.service.INewOrgChartQueryDetailService;

/**
 * 新架构组织图
 *
 */
public class NewOrgChartDetailPlugin extends AbstractFormPlugin {

    private static final Log LOGGER = LogFactory.getLog(NewOrgChartDetailPlugin.class);
    /**
     * Keys of the custom show parameters that the caller supplies; both ids arrive as strings, and
     * the org id must parse as a long.
     */
    public static final String STRUCT_PROJECT_ID = "structProjectId";
    public static final String ORG_CHART_DATA_ID = "orgChartDataId";
    public static final String QUERY_DATE = "date";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String structProjectId = (String)customParams.get(STRUCT_PROJECT_ID);
        String orgChartDataId = (String)customParams.get(ORG_CHART_DATA_ID);
        // The date falls back to now: a missing parameter becomes the string "null", which fails
        // to parse, so only an error is logged.
        Date queryDate = new Date();
        try {
            queryDate = HRDateTimeUtils.parseDate(customParams.get(QUERY_DATE) + "");
        } catch (Exception ex) {
            LOGGER.error("###NewOrgChatDetailPlugin.afterCreateNewData, parseDate error,date:{}", customParams.get(QUERY_DATE));
        }
        setOrgChatDetailInfo(structProjectId, orgChartDataId, queryDate);
    }

    /**
     * 设置组织图详情信息
     *
     * @param structProjectId 结构方案ID
     * @param orgChartDataId  组织ID
     * @param date            日期
     */
    private void setOrgChatDetailInfo(String structProjectId, String orgChartDataId, Date date) {
        // Ids of the admin orgs the current user holds data permission for, fetched from the hrcs
        // service and passed to getDownCompany together with the project, org and date.
        List<Long> permOrgIds = (List<Long>)HRMServiceHelper.invokeHRMPService("hrcs",
            "IHRCSBizDataPermissionService",
            "getAllAdminOrgs", new Object[] {false});

        Map<String, Integer> downCompany = NewChartHelper.getDownCompany(structProjectId, orgChartDataId, date, permOrgIds);
        // Both keys must be present in the helper's map, since they are unboxed to int. These
        // local counts are what the labels show, even if a plugin later changes the detail data.
        int companyCount = downCompany.get("companyCount");
        int departmentCount = downCompany.get("departmentCount");
        OrgChartDetailData orgChartDetailData = buildOrgChartDetailData(Long.parseLong(orgChartDataId),
                companyCount, departmentCount, date);

        Map<String, Object> result = new HashMap<String, Object>();
        result.put("showType", "1");
        result.put("detailData", orgChartDetailData);
        // Extension plugins receive the mutable result map; re-reading detailData afterwards lets
        // a plugin replace the whole object rather than only edit it.
        PluginProxy<INewOrgChartQueryDetailService> pluginProxy = PluginProxy.create(null, INewOrgChartQueryDetailService.class,
                INewOrgChartQueryDetailService.class.getName());
        List<INewOrgChartQueryDetailService> plugins = pluginProxy.getPlugins();
        if (!CollectionUtils.isEmpty(plugins)) {
            pluginProxy.callReplace(
                    plugin -> {
                        plugin.afterQueryDetailForExtend(result);
                        return null;
                    }
            );
        }
        orgChartDetailData = (OrgChartDetailData) result.get("detailData");

        Label subCompanyNumLabel = this.getView().getControl("subcompanynumlabel");
        Label subDeptNumLabel = this.getView().getControl("subdeptnumlabel");
        Label orgNameLabel = this.getView().getControl("orgnamelable");
        Label orgNumberLabel = this.getView().getControl("orgnumberlabel");
        Label mainOrgNameLabel = this.getView().getControl("mainorgnamelabel");

        // The org name fills both the name label and the main org label, while the subtitle, which
        // is the org number, fills the number label.
        orgNameLabel.setText(orgChartDetailData.getTitle());
        orgNumberLabel.setText(orgChartDetailData.getSubTitle());
        subCompanyNumLabel.setText(companyCount + "");
        subDeptNumLabel.setText(departmentCount + "");
        mainOrgNameLabel.setText(orgChartDetailData.getTitle());

        AbstractFormDataModel model = (AbstractFormDataModel) getModel();
        // Old rows are cleared first so the grid holds only this org's staff; updateView below
        // runs even when there is no staff, so the emptied grid is redrawn.
        this.getModel().deleteEntryData("entryentity");
        List<OrgChartDetailData.InfoList> personalData = orgChartDetailData.getListInfos().get(0).getList();
        if (HRCollUtil.isNotEmpty(personalData)) {
            // 设置标题栏
            Map<String, Object> props = new HashMap<>(1);
            // The staff section heading carries the head count, so three people put 3 inside the
            // brackets.
            props.put("text", new LocaleString(ResManager.loadKDString("直属员工（%s）", "NewChartOrgChartPlugin_4",
                    "odc-homs-formplugin", new Object[]{personalData.size()})));
            this.getView().updateControlMetadata("staffap", props);
            TableValueSetter vs = new TableValueSetter();
            vs.addField("personid");
            vs.addField("personname");
            vs.addField("headicon");
            vs.addField("postypeid");
            model.beginInit();
            for (OrgChartDetailData.InfoList personInfo : personalData) {
                // Values are positional and must follow the addField order: personid, personname,
                // headicon, postypeid.
                vs.addRow(new Object[]{personInfo.getId(), personInfo.getName(), personInfo.getImg(), personInfo.getPosTypeId()});
            }
            model.batchCreateNewEntryRow("entryentity", vs);
            model.endInit(); 
        }
        this.getView().updateView("entryentity");
    }

    /**
     * 构建组织图详情
     *
     * @param orgChartDataId 组织ID
     * @param companyCount   下属公司数量
     * @param departmentCount 下属部门数量
     * @param queryDate      查询日期
     * @return 组织图详情
     */
    private OrgChartDetailData buildOrgChartDetailData(long orgChartDataId, int companyCount, int departmentCount, Date queryDate) {
        OrgChartDetailData orgChartDetailData = new OrgChartDetailData();

        // Name, number and owning company come from the record returned for this id; the query
        // date is used only for the staff list.
        DynamicObject orgInfo = AdminOrgFastChgHelper.getNowOrgDyById(orgChartDataId);
        String orgName = orgInfo.getString("name");
        String orgNumber = orgInfo.getString("number");
        String belongcompanyName = orgInfo.getString("belongcompany.name");

        IdCreator idCreator = new IdCreator();
        orgChartDetailData.setTitle(orgName);
        orgChartDetailData.setSubTitle(orgNumber);

        // One generated id is shared by the company icon and both count entries. The staff list
        // takes a fresh id from the same creator, which is also handed to getPersonalData.
        String creatorId = String.valueOf(idCreator.getId());
        OrgChartDetailData.IconInfo iconInfo = new OrgChartDetailData.IconInfo(creatorId, "kdfont-zuzhi12", belongcompanyName,
                ResManager.loadKDString("所属公司", "NewChartOrgChartPlugin_5", "odc-homs-formplugin", new Object[0]));
        OrgChartDetailData.NumInfo numCompanyInfo = new OrgChartDetailData.NumInfo(creatorId, companyCount,
                ResManager.loadKDString("下属公司", "NewChartOrgChartPlugin_2", "odc-homs-formplugin", new Object[0]));
        OrgChartDetailData.NumInfo numDeptInfo = new OrgChartDetailData.NumInfo(creatorId, departmentCount,
                ResManager.loadKDString("下属部门", "NewChartOrgChartPlugin_3", "odc-homs-formplugin", new Object[0]));

        orgChartDetailData.getIconInfos().add(iconInfo);
        orgChartDetailData.getNumInfos().add(numCompanyInfo);
        orgChartDetailData.getNumInfos().add(numDeptInfo);

        //直属员工
        OrgChartDetailData.ListInfo listInfo = new OrgChartDetailData.ListInfo();
        listInfo.setId(String.valueOf(idCreator.getId()));

        List<OrgChartDetailData.InfoList> personalData = NewChartHelper.getPersonalData(Collections.singletonList(orgChartDataId), idCreator, queryDate);

        // The list label embeds the staff count through String.format, so five people fill %s with
        // 5.
        listInfo.setName(String.format(ResManager.loadKDString("直属员工（%s）", "NewChartOrgChartPlugin_4", "odc-homs-formplugin", new Object[0])
                , personalData.size()));
        listInfo.getList().addAll(personalData);
        orgChartDetailData.getListInfos().add(listInfo);

        return orgChartDetailData;
    }

}
