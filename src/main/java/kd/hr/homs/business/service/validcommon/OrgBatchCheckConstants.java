package kd.hr.homs.business.service.validcommon;

import java.util.Set;

/**
 * Constants of the batch org-change checks.
 */
public interface OrgBatchCheckConstants {

    /**
     * The admin-org types a root org may have: group and company.
     */
    Set<Long> LEVEL4_COMPANY_GROUP = Set.of(1010L, 1020L);
}
