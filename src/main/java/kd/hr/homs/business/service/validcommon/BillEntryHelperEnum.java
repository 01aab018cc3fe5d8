package kd.hr.homs.business.service.validcommon;

import kd.hr.homs.common.constants.impo.ImportConstants;

/**
 * The entries of the batch org-change bill homs_orgbatchchgbill, one per change type, in the
 * order of the bill's tabs. Entry "entryentity_x" sits on tab page "tabpage_x" and its fields are
 * named "x_" + the field of the stored homs_batchorgentity row. Each constant is named after its
 * scene.
 */
public enum BillEntryHelperEnum {
    ADD("entryentity_add", ImportConstants.CHANGE_TYPE_ADD_NEW),
    PARENT("entryentity_parent", ImportConstants.CHANGE_TYPE_PARENT),
    INFO("entryentity_info", ImportConstants.CHANGE_TYPE_INFO),
    DISABLE("entryentity_disable", ImportConstants.CHANGE_TYPE_DISABLE),
    MERGE("entryentity_merge", ImportConstants.CHANGE_TYPE_MERGE),
    SPLIT("entryentity_split", ImportConstants.CHANGE_TYPE_SPLIT);

    private final String entryName;

    private final Long changeType;

    BillEntryHelperEnum(String entryName, Long changeType) {
        this.entryName = entryName;
        this.changeType = changeType;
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
