/*
 * Shows the field-level changes of admin-org revise logs as a list, turning each change entry into
 * readable text columns. beforePackageData runs once per page. It loads the logs behind the page's
 * rows and caches their change entries, their org history entries and the property metadata of
 * each changed entity. It also queries every referenced before and after record. packageData then
 * reads only these instance maps to fill the involvedate, fieldnamevalue, revisebeforevalue and
 * reviseaftervalue columns, so it depends on beforePackageData having run for the same page. The
 * custom data provider keeps entries in their sequence order, and row double-click is cancelled.
 */
package kd.hr.homs.formplugin.web.adminorg;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.column.TextColumnDesc;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.homs.business.service.domain.helper.AdminOrgReviseLogHelper;
import kd.hr.homs.business.service.domain.repository.AdminOrgReviseLogRepository;
import kd.hr.homs.common.constants.fastchg.AdminOrgReviseLogConstants;

/**
 * @Description 调整记录查看明细
 **/
public class AdminOrgReviseLogViewDetailPlugin extends HRDataBaseList implements AdminOrgReviseLogConstants, RowClickEventListener {

    /**
     * Entity name to a map of field name to property metadata. beforePackageData replaces the
     * whole map with the helper's result, and packageData uses it for the column caption and for
     * formatting values.
     */
    private Map<String, Map<String, IDataEntityProperty>> entityDisplayNameMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * Keyed as log id, a dash and the entry id, so log 5 with entry 9 gives "5-9". packageData
     * rebuilds this key from the row to find the change entry.
     */
    private Map<String, DynamicObject> reviseLogEntryMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * Org history entries per log id. Only the first entry's before-org is read, to build the
     * involvedate range.
     */
    private Map<Long, DynamicObjectCollection> reviseLogOrgHIsEntryMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * Entity name to a map of record id to record, holding both the before and the after records
     * for that entity's change entries.
     */
    private Map<String, Map<Long, DynamicObject>> reviseEntityBeforeAfterInfoMap = Maps.newHashMapWithExpectedSize(16);

    @Override
    public void beforePackageData(BeforePackageDataEvent event) {
        // Only the logs behind the current page's rows are loaded, so every cache covers just this
        // page.
        Set<Long> reviseLogIds = event.getPageData().stream().map(data -> data.getLong("id")).collect(Collectors.toSet());
        DynamicObject[] reviseInfoArr = AdminOrgReviseLogRepository.getInstance().loadLogInfoById(reviseLogIds);
        Set<String> reviseEntityNameSet = Sets.newHashSetWithExpectedSize(16);
        for (DynamicObject reviseInfo : reviseInfoArr) {
            DynamicObjectCollection reviseEntry = reviseInfo.getDynamicObjectCollection("entryentity");
            reviseEntry.forEach(entry -> {
                reviseEntityNameSet.add(entry.getString("reviseentityname"));
                // Entries of all logs share one map. The composite key keeps equal entry ids that
                // come from different logs apart.
                reviseLogEntryMap.put(reviseInfo.getLong("id") + "-" + entry.getLong("id"), entry);
            });
            DynamicObjectCollection reviseOrgHisEntry = reviseInfo.getDynamicObjectCollection("orgentryentity");
            reviseLogOrgHIsEntryMap.put(reviseInfo.getLong("id"), reviseOrgHisEntry);
        }
        entityDisplayNameMap = AdminOrgReviseLogHelper.getPropertyNameFromEntity(reviseEntityNameSet);
        // Grouping the entries by changed entity lets one query per entity fetch all of its before
        // and after records together.
        Map<String, List<DynamicObject>> reviseEntityMap = reviseLogEntryMap.values()
            .stream().collect(Collectors.groupingBy(reviseDetail -> reviseDetail.getString("reviseentityname")));
        reviseEntityMap.forEach((entityName, reviseDetailList) -> {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
            List<String> reviseFieldNameList = new ArrayList<>(reviseDetailList.size());
            // Holds two ids per entry: the before id, then the after id. An entry with an empty
            // after collection adds 0L as its after id.
            List<Long> reviseBeforeAfter = new ArrayList<>(reviseDetailList.size());
            reviseDetailList.forEach(entry -> {
                reviseFieldNameList.add(entry.getString("revisefieldname"));
                reviseBeforeAfter.add(entry.getLong("revisebefore"));
                DynamicObjectCollection reviseAfterDynList = entry.getDynamicObjectCollection("reviseafter");
                reviseBeforeAfter.add(CollectionUtils.isEmpty(reviseAfterDynList) ? 0L : reviseAfterDynList.get(0).getLong("fbasedataid_id"));
            });
            QFilter filter = new QFilter("id", "in", reviseBeforeAfter);
            // The select list is only the changed field names of this entity, and the returned
            // records are keyed by id for lookup in packageData.
            Map<Long, DynamicObject> reviseBeforeAfterInfoMap = Arrays.stream(helper.query(String.join(",", reviseFieldNameList), filter.toArray()))
                .collect(Collectors.toMap(entity -> entity.getLong("id"), entity -> entity));
            reviseEntityBeforeAfterInfoMap.put(entityName, reviseBeforeAfterInfoMap);
        });
    }


    @Override
    public void packageData(PackageDataEvent event) {
        Object source = event.getSource();
        DynamicObject rowData = event.getRowData();
        // This comes from getReviseLogId, which may return an id cached in the page rather than
        // this row's own id.
        long reviseLogId = getReviseLogId(rowData);
        DynamicProperty entryIdProperty = rowData.getDynamicObjectType().getProperty("entryentity.id");
        // Rows whose type has no entryentity.id property are left as the base list renders them.
        if (entryIdProperty != null) {
            long reviseLogEntryId = event.getRowData().getLong("entryentity.id");
            // Only text columns are reformatted; every other column keeps its default value.
            if (source instanceof TextColumnDesc) {
                DynamicObject reviseDetail = reviseLogEntryMap.get(reviseLogId + "-" + reviseLogEntryId);
                String reviseEntityName = reviseDetail.getString("reviseentityname");
                String reviseFieldName = reviseDetail.getString("revisefieldname");
                Map<String, IDataEntityProperty> dataEntityPropertyMap = entityDisplayNameMap.get(reviseEntityName);
                // 获取字段名称
                IDataEntityProperty property = dataEntityPropertyMap.get(reviseFieldName);
                // A field with no property metadata in its entity leaves all text columns of the
                // row unformatted.
                if (property == null) {
                    return;
                }
                String key = ((TextColumnDesc) source).getKey();
                // 调整日期
                if ("involvedate".equals(key)) {
                    // 组织的调整日期
                    if ("establishmentdate".equals(reviseFieldName)) {
                        // For an establishmentdate change, the row's id is overwritten with the
                        // change entry id and no date range is written.
                        event.getRowData().set("id", reviseDetail.getLong("id"));
                        return;
                    }
                    // Writes the before-org version's start and end dates as a range joined by
                    // "~", each formatted by the before-org entity's own date format. The cell
                    // stays as it is when the log has no org history.
                    DynamicObjectCollection reviseLogOrgHisList = reviseLogOrgHIsEntryMap.get(reviseLogId);
                    if (!CollectionUtils.isEmpty(reviseLogOrgHisList)) {
                        // 调整前版本信息
                        DynamicObject beforeOrgDyn = reviseLogOrgHisList.get(0).getDynamicObject("beforeorg");
                        Date startDate = beforeOrgDyn.getDate("bsed");
                        Date endDate = beforeOrgDyn.getDate("bsled");
                        event.setFormatValue(HRInteDateTimeUtil.formatDate(beforeOrgDyn.getDataEntityType().getName(), "bsed", startDate)
                            + "~" + HRInteDateTimeUtil.formatDate(beforeOrgDyn.getDataEntityType().getName(), "bsled", endDate));
                    }
                } else if ("fieldnamevalue".equals(key)) {
                    // Shows the changed field's caption in the current locale.
                    event.setFormatValue(property.getDisplayName().getLocaleValue());
                } else if ("revisebeforevalue".equals(key)) {
                    long reviseBefore = reviseDetail.getLong("revisebefore");
                    Map<Long, DynamicObject> reviseBeforeAfterInfoMap = reviseEntityBeforeAfterInfoMap.get(reviseEntityName);
                    // A before id with no matching record (including 0) leaves the cell unchanged.
                    // Otherwise the helper renders the value according to the property type.
                    DynamicObject reviseBeforeDyn = reviseBeforeAfterInfoMap.get(reviseBefore);
                    if (reviseBeforeDyn != null) {
                        event.setFormatValue(AdminOrgReviseLogHelper.getFieldValueByProperty(reviseBeforeDyn, property));
                    }
                } else if ("reviseaftervalue".equals(key)) {
                    DynamicObjectCollection reviseAfterList = reviseDetail.getDynamicObjectCollection("reviseafter");
                    Map<Long, DynamicObject> reviseBeforeAfterInfoMap = reviseEntityBeforeAfterInfoMap.get(reviseEntityName);
                    if (!CollectionUtils.isEmpty(reviseAfterList)) {
                        // Uses the first item of the after collection, which is the same id that
                        // beforePackageData queried.
                        long baseDataId = reviseAfterList.get(0).getLong("fbasedataid_id");
                        DynamicObject reviseAfterDyn = reviseBeforeAfterInfoMap.get(baseDataId);
                        event.setFormatValue(AdminOrgReviseLogHelper.getFieldValueByProperty(reviseAfterDyn, property));
                    }
                }
            }
        }
    }

    public void listRowDoubleClick(ListRowClickEvent evt) {
        // Cancelling stops the list's default double-click action.
        evt.setCancel(true);
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public QueryBuilder getQueryBuilder() {
                QueryBuilder queryBuilder = super.getQueryBuilder();
                String orderBys = queryBuilder.getOrderBys();
                // Appends the entry sequence after any existing sort, so "createtime desc" becomes
                // "createtime desc,entryentity.seq asc". An empty sort becomes just
                // "entryentity.seq asc".
                orderBys = HRStringUtils.isEmpty(orderBys) ? "entryentity.seq asc" : orderBys + ",entryentity.seq asc";
                queryBuilder.setOrderBys(orderBys);
                return queryBuilder;
            }
        });
    }

    /**
     * The first call stores the given row's id in the page cache under "reviseOrgId". Every later
     * call in the same page returns that cached id, whatever row is passed.
     */
    private long getReviseLogId(DynamicObject reviseLogInfo) {
        String reviseLogIdStr = this.getPageCache().get("reviseOrgId");
        long reviseLogId;
        if (HRStringUtils.isEmpty(reviseLogIdStr)) {
            reviseLogId = reviseLogInfo.getLong("id");
            this.getPageCache().put("reviseOrgId", String.valueOf(reviseLogId));
        } else {
            reviseLogId = Long.parseLong(reviseLogIdStr);
        }
        return reviseLogId;
    }

}
