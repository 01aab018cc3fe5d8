/*
 * Pairs each one-letter bill status code, "A" to "G", with its localized name, and finds a name by
 * code with a linear scan over the seven constants.
 */
package kd.hr.homs.common.enums;

import kd.bos.dataentity.resource.ResManager;

/** The status codes of a bill (billstatus) with their names. */
public enum AuditStatusEnum {
    /**
     * Each name is loaded through ResManager once, when the enum class initializes, not on every
     * getName call.
     */
    TEMPSAVE("A", ResManager.loadKDString("暂存", "AuditStatusEnum_0", "odc-homs-formplugin")),
    SUBMIT("B", ResManager.loadKDString("待审核", "AuditStatusEnum_1", "odc-homs-formplugin")),
    AUDITED("C", ResManager.loadKDString("审核通过", "AuditStatusEnum_2", "odc-homs-formplugin")),
    DISAPPROVED("D", ResManager.loadKDString("审核未通过", "AuditStatusEnum_3", "odc-homs-formplugin")),
    DISCARDED("E", ResManager.loadKDString("已废弃", "AuditStatusEnum_4", "odc-homs-formplugin")),
    AUDITING("F", ResManager.loadKDString("审批中", "AuditStatusEnum_5", "odc-homs-formplugin")),
    RESUBMIT("G", ResManager.loadKDString("待重新提交", "AuditStatusEnum_6", "odc-homs-formplugin"));

    private final String code;

    private final String name;

    AuditStatusEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /** The name of a status code, or null for an unknown code. */
    public static String getName(String code) {
        for (AuditStatusEnum status : values()) {
            // Comparing from the constant's side means a null code matches nothing and yields
            // null; getName("C") returns the audited name.
            if (status.code.equals(code)) {
                return status.name;
            }
        }
        return null;
    }
}
