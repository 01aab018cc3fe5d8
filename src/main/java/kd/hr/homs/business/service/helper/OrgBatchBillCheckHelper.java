package kd.hr.homs.business.service.helper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.homs.business.service.validcommon.OrgBatchCheckConstants;
import kd.hr.homs.business.service.validcommon.OrgBatchCheckDto;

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
            new QFilter[]{new QFilter("id", "in", OrgBatchCheckConstants.LEVEL4_COMPANY_GROUP)}, "id");
        return Stream.of(types).map(type -> type.getString("name")).collect(Collectors.joining("、"));
    }

    /** The number of enabled positions (hbpm_position) per org boid; orgs without any are left out. */
    public static Map<Long, Long> getPositionCountByOrg(List<Long> orgBoIds) {
        QFilter filter = new QFilter("adminorg", "in", orgBoIds).and("enable", "=", "1");
        return Arrays.stream(new HRBaseServiceHelper("hbpm_position").query("adminorg", filter.toArray()))
            .collect(Collectors.groupingBy(position -> position.getLong("adminorg"), Collectors.counting()));
    }

    /**
     * One DTO per entry (homs_batchorgentity) of the batch-change bills that have not taken effect: every bill whose
     * status is not "C" (audited).
     */
    public static List<OrgBatchCheckDto> queryBillOrgList() {
        Map<Long, String> billNos = Arrays.stream(new HRBaseServiceHelper("homs_orgbatchchgbill").query("billno",
                new QFilter("billstatus", "!=", "C").toArray()))
            .collect(Collectors.toMap(bill -> bill.getLong("id"), bill -> bill.getString("billno")));
        DynamicObject[] entries = new HRBaseServiceHelper("homs_batchorgentity").query("billid,name,changetype,adminorg,parentorg",
            new QFilter("billid", "in", billNos.keySet()).toArray());
        return Arrays.stream(entries).map(entry -> new OrgBatchCheckDto(entry.getLong("adminorg.sourcevid"), entry.getLong("adminorg.boid"),
                entry.getLong("parentorg.boid"), billNos.get(entry.getLong("billid")), entry.getString("name"), entry.getLong("changetype.id")))
            .collect(Collectors.toList());
    }

    /**
     * The names of the people on duty (hrpi_onduty) per org boid, looked up on the given orgs only. The flag is not
     * used here.
     */
    public static Map<Long, List<String>> invokePersonService(Set<Long> orgBoIds, boolean flag) {
        return Arrays.stream(new HRBaseServiceHelper("hrpi_onduty").query("adminorg,name", new QFilter("adminorg", "in", orgBoIds).toArray()))
            .collect(Collectors.groupingBy(person -> person.getLong("adminorg"), Collectors.mapping(person -> person.getString("name"), Collectors.toList())));
    }
}
