package kd.hr.homs.formplugin.web.impo.impvalidator;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * An entry of an in-flight batch org-change bill (a homs_batchorgentity row) with its bill's number.
 */
public class OrgInfoVO {

    private final DynamicObject dy;

    private final String billNo;

    public OrgInfoVO(DynamicObject dy, String billNo) {
        this.dy = dy;
        this.billNo = billNo;
    }

    public DynamicObject getDy() {
        return dy;
    }

    public String getBillNo() {
        return billNo;
    }
}
