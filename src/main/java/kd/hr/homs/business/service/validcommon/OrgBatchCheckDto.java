package kd.hr.homs.business.service.validcommon;

/**
 * One org entry of a change bill that has not taken effect yet: the org (version id and boid), its parent's boid,
 * the bill number, the entry's org name and the change type.
 */
public class OrgBatchCheckDto {

    private final Long orgId;

    private final Long orgBoId;

    private final Long parentOrgId;

    private final String billNo;

    private final String name;

    private final Long changeTypeId;

    public OrgBatchCheckDto(Long orgId, Long orgBoId, Long parentOrgId, String billNo, String name, Long changeTypeId) {
        this.orgId = orgId;
        this.orgBoId = orgBoId;
        this.parentOrgId = parentOrgId;
        this.billNo = billNo;
        this.name = name;
        this.changeTypeId = changeTypeId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public Long getOrgBoId() {
        return orgBoId;
    }

    public Long getParentOrgId() {
        return parentOrgId;
    }

    public String getBillNo() {
        return billNo;
    }

    public String getName() {
        return name;
    }

    public Long getChangeTypeId() {
        return changeTypeId;
    }
}
