package kd.hr.homs.business.service.ext.function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.odc.homs.service.IOrgBatchBillServiceExtend;

/**
 * The extension used when no customer registers one: it completes no sheet and changes nothing.
 */
public class DefaultOrgBatchBillServiceExtend implements IOrgBatchBillServiceExtend {

    @Override
    public Map<String, Map<String, Object>> getBatchBillExtendParam() {
        return new HashMap<>();
    }

    @Override
    public void importCompleteOpEntityForExt(List<DynamicObject> opEntities, Map<String, Object> customParams) {
    }
}
