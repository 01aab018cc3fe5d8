/*
 * A plain mutable bean with no logic of its own. OrgChgBillEntryDetailQueryHelper.newChange fills
 * one per changed item through the setters, repeating the same org columns on each, and the
 * getters hand the stored values back unchanged.
 */
package kd.hr.homs.common.model;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * One change of a batch-bill entry as the change-detail list shows it: the org's columns, the entry's scene, type
 * and reason (pks), the changed item's name, and its values before and after, plain ({@code before}, {@code after})
 * and as "name（number）" ({@code beforeValue}, {@code afterValue}). It travels between forms Java-serialized.
 */
public class ChangeDetailPreviewVO implements Serializable {

    /**
     * Fixed at 1, so serialized copies keep reading back across compatible field changes; altering
     * it makes earlier serialized copies fail to deserialize. Serialization also needs every
     * non-null value in the Object and DynamicObject fields to be serializable itself.
     */
    private static final long serialVersionUID = 1L;

    private String orgName;

    private String orgNumber;

    /**
     * Set as the parent's long name, then "|", then the entry's name.
     */
    private String orgFullName;

    /**
     * Typed Object but filled with the entry's adminorgtype reference, like orgLevel and
     * belongCompany.
     */
    private Object orgType;

    private Object orgLevel;

    private Object belongCompany;

    private Date establishmentdate;

    /**
     * The pk of the entry's changescene, or null when the entry has none; changeType and
     * changeReason follow the same rule.
     */
    private Long changeScene;

    private Long changeType;

    private Long changeReason;

    private String changeDescription;

    private DynamicObject modifier;

    private String splitmerge;

    /**
     * The changed org field's display name, the cooperation relation type's name, or the structure
     * project's name.
     */
    private String displayName;

    /**
     * A reference as its name, a date as "yyyy-MM-dd", a multi-language text in the current
     * locale, anything else unchanged; null on the before side of a new org. For a team named
     * "Sales" with number "S01", before is "Sales" and beforeValue is "Sales（S01）".
     */
    private Object before;

    private Object after;

    private Object beforeValue;

    private Object afterValue;

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getOrgNumber() {
        return orgNumber;
    }

    public void setOrgNumber(String orgNumber) {
        this.orgNumber = orgNumber;
    }

    public String getOrgFullName() {
        return orgFullName;
    }

    public void setOrgFullName(String orgFullName) {
        this.orgFullName = orgFullName;
    }

    public Object getOrgType() {
        return orgType;
    }

    public void setOrgType(Object orgType) {
        this.orgType = orgType;
    }

    public Object getOrgLevel() {
        return orgLevel;
    }

    public void setOrgLevel(Object orgLevel) {
        this.orgLevel = orgLevel;
    }

    public Object getBelongCompany() {
        return belongCompany;
    }

    public void setBelongCompany(Object belongCompany) {
        this.belongCompany = belongCompany;
    }

    public Date getEstablishmentdate() {
        return establishmentdate;
    }

    public void setEstablishmentdate(Date establishmentdate) {
        this.establishmentdate = establishmentdate;
    }

    public Long getChangeScene() {
        return changeScene;
    }

    public void setChangeScene(Long changeScene) {
        this.changeScene = changeScene;
    }

    public Long getChangeType() {
        return changeType;
    }

    public void setChangeType(Long changeType) {
        this.changeType = changeType;
    }

    public Long getChangeReason() {
        return changeReason;
    }

    public void setChangeReason(Long changeReason) {
        this.changeReason = changeReason;
    }

    public String getChangeDescription() {
        return changeDescription;
    }

    public void setChangeDescription(String changeDescription) {
        this.changeDescription = changeDescription;
    }

    public DynamicObject getModifier() {
        return modifier;
    }

    public String getSplitmerge() {
        return splitmerge;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Object getBefore() {
        return before;
    }

    public void setBefore(Object before) {
        this.before = before;
    }

    public Object getAfter() {
        return after;
    }

    public void setAfter(Object after) {
        this.after = after;
    }

    public Object getBeforeValue() {
        return beforeValue;
    }

    public void setBeforeValue(Object beforeValue) {
        this.beforeValue = beforeValue;
    }

    public Object getAfterValue() {
        return afterValue;
    }

    public void setAfterValue(Object afterValue) {
        this.afterValue = afterValue;
    }
}
