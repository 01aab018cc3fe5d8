package kd.sdk.odc.homs.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Extension point of the batch org-change bill: lets a customer complete the rows an import saves.
 */
public interface IOrgBatchBillServiceExtend {

    /** The sheet entities whose imported rows the extension completes, each with its own parameters. */
    Map<String, Map<String, Object>> getBatchBillExtendParam();

    /** Completes the imported rows of those sheets before they are saved; customParams are the import's. */
    void importCompleteOpEntityForExt(List<DynamicObject> opEntities, Map<String, Object> customParams);
}
