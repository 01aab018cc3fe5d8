package kd.hr.homs.business.service.batcheffect;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class QueryHelper {

    private QueryHelper() {
    }

    /** The stored entry rows (homs_batchorgentity) of a batch org-change bill. */
    public static DynamicObject[] loadBillEntry(long billId) {
        return new HRBaseServiceHelper("homs_batchorgentity").query("id,changetype,number,adminorg,parentorg,adminorgtype",
                new QFilter[]{new QFilter("billid", "=", billId)});
    }
}
