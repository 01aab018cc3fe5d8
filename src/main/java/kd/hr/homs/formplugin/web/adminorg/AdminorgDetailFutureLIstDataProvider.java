/*
 * Runs the base list query, then looks up failure records in homs_adminorgefflog for the rows just
 * fetched. It merges the newest record per org into the map given by the list plugin, which later
 * reads it while packaging rows. The map grows across pages and is never cleared here.
 */
package kd.hr.homs.formplugin.web.adminorg;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRExactMatchBasedataListDataProvider;

public class AdminorgDetailFutureLIstDataProvider extends HRExactMatchBasedataListDataProvider {

    /**
     * The constructor replaces this initial map with the caller's, so every write is visible to
     * the list plugin.
     */
    private Map<Long, DynamicObject> failDataMap = new HashMap<>();

    public AdminorgDetailFutureLIstDataProvider(Map<Long, DynamicObject> failDataMap) {
        this.failDataMap = failDataMap;
    }

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        // The page collection is returned unchanged; only the shared map is updated from it.
        DynamicObjectCollection resultColl = super.getData(start, limit);
        setData(resultColl);
        return resultColl;
    }

    private void setData(DynamicObjectCollection dynamicObjectCollection) {
        if (!dynamicObjectCollection.isEmpty()) {
            List<Long> rowIds = new ArrayList<>();
            for (DynamicObject row : dynamicObjectCollection) {
                rowIds.add(row.getLong("id"));
            }
            if (!rowIds.isEmpty()) {
                // putAll keeps records from earlier pages and overwrites an org already present.
                // Orgs with no record are simply not added.
                failDataMap.putAll(getFailDataMap(rowIds));
            }

        }
    }

    private Map<Long, DynamicObject> getFailDataMap(List<Long> rowIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("homs_adminorgefflog");
        String field = "adminorgid";
        QFilter qFilter = new QFilter(field, "in", rowIds);
        DynamicObject[] dynObjArr =
            helper.queryOriginalArray("adminorgid, failreason", new QFilter[] {qFilter}, "id desc");
        if (ObjectUtils.isEmpty(dynObjArr)) {
            // An empty result gives an empty map, so putAll adds nothing.
            return Maps.newHashMap();
        }
        // 按 id 倒序查询，同一组织保留第一条
        return Arrays.stream(dynObjArr).collect(Collectors.toMap(dynObj -> dynObj.getLong(field), dynObj -> dynObj, (v1, v2) -> v1));
    }
}
