package kd.hr.homs.business.service.validcommon;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.homs.common.constants.impo.ImportConstants;

/**
 * The entries of the batch org-change bill homs_orgbatchchgbill, one per change type, in the
 * order of the bill's tabs. Entry "entryentity_x" sits on tab page "tabpage_x" and its fields are
 * named "x_" + the field of the stored homs_batchorgentity row. Each constant is named after its
 * scene, and carries the description the user sees.
 */
public enum BillEntryHelperEnum {
    ADD("entryentity_add", ImportConstants.CHANGE_TYPE_ADD_NEW, "新设组织", "BillEntryHelperEnum_0"),
    PARENT("entryentity_parent", ImportConstants.CHANGE_TYPE_PARENT, "调整上级", "BillEntryHelperEnum_1"),
    INFO("entryentity_info", ImportConstants.CHANGE_TYPE_INFO, "信息变更", "BillEntryHelperEnum_2"),
    DISABLE("entryentity_disable", ImportConstants.CHANGE_TYPE_DISABLE, "停用组织", "BillEntryHelperEnum_3"),
    MERGE("entryentity_merge", ImportConstants.CHANGE_TYPE_MERGE, "组织合并", "BillEntryHelperEnum_4"),
    SPLIT("entryentity_split", ImportConstants.CHANGE_TYPE_SPLIT, "组织拆分", "BillEntryHelperEnum_5");

    private final String entryName;

    private final Long changeType;

    private final String description;

    private final String resourceKey;

    BillEntryHelperEnum(String entryName, Long changeType, String description, String resourceKey) {
        this.entryName = entryName;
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

    public String getEntryName() {
        return entryName;
    }

    public Long getChangeType() {
        return changeType;
    }

    /** The scene of the entry: "add" for entryentity_add. */
    public String getScene() {
        return entryName.substring(entryName.indexOf('_') + 1);
    }
}
