package kd.hr.homs.business.service.orgbatch;

import java.util.Map;

/**
 * The base-data fields of the batch org-change entries whose values must be usable by the managing org.
 */
public class OrgBatchBaseDataWithBuCheckServiceImpl {

    /**
     * Field key -> the field's label.
     */
    public static final Map<String, String> descriptionMap = Map.of(
        "adminorgtype", "行政组织类型",
        "changescene", "变动场景",
        "changereason", "变动原因");

    /**
     * Field key -> the resource key of its label.
     */
    public static final Map<String, String> resourceMap = Map.of(
        "adminorgtype", "OrgBatchBaseDataWithBuCheckServiceImpl_0",
        "changescene", "OrgBatchBaseDataWithBuCheckServiceImpl_1",
        "changereason", "OrgBatchBaseDataWithBuCheckServiceImpl_2");
}
