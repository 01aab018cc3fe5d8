/*
 * Extension point of the org-chart detail panel: a registered plug-in sees what the panel is about to show.
 */
package kd.sdk.odc.homs.service;

import java.util.Map;

public interface INewOrgChartQueryDetailService {

    /**
     * Called after the panel has built its data.
     *
     * @param result "showType" ("1", the detail panel) and "detailData" (the OrgChartDetailData); a plug-in may
     *               change the data or put a new one under "detailData"
     */
    void afterQueryDetailForExtend(Map<String, Object> result);
}
