package kd.hr.homs.business.service.helper;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.homs.business.service.validcommon.OrgBatchCheckConstants;

/**
 * Checks of the batch org-change bill.
 */
public class OrgBatchBillCheckHelper {

    /**
     * Whether two base-data values are the same record: both empty, or both with the same id.
     */
    public static boolean dynIsSame(DynamicObject a, DynamicObject b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.getLong("id") == b.getLong("id");
    }

    /**
     * The names of the admin-org types a root org may have, joined with "、".
     */
    public static String groupCompanyStr() {
        DynamicObject[] types = new HRBaseServiceHelper("haos_adminorgtype").queryOriginalArray("name",
            new QFilter[]{new QFilter("id", "in", OrgBatchCheckConstants.LEVEL4_COMPANY_GROPU)}, "id");
        return Stream.of(types).map(type -> type.getString("name")).collect(Collectors.joining("、"));
    }
}
