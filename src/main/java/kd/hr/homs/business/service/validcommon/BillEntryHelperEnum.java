package kd.hr.homs.business.service.validcommon;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;

/**
 * The entries of the org batch-change bill, one per change type, with the description the user sees.
 */
public enum BillEntryHelperEnum {

    ADD(1010L, "新设组织", "BillEntryHelperEnum_0"),
    PARENT(1020L, "调整上级", "BillEntryHelperEnum_1"),
    INFO(1030L, "信息变更", "BillEntryHelperEnum_2"),
    DISABLE(1040L, "停用组织", "BillEntryHelperEnum_3");

    private final Long changeType;

    private final String description;

    private final String resourceKey;

    BillEntryHelperEnum(Long changeType, String description, String resourceKey) {
        this.changeType = changeType;
        this.description = description;
        this.resourceKey = resourceKey;
    }

    /** The description of the entry that holds the change type, or null when none does. */
    public static String getEntryDescriptionByChangeType(Long changeTypeId) {
        return Arrays.stream(values()).filter(entry -> entry.changeType.equals(changeTypeId))
            .map(entry -> ResManager.loadKDString(entry.description, entry.resourceKey, "odc-homs-formplugin"))
            .findFirst().orElse(null);
    }
}
