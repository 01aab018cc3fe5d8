package kd.hr.homs.business.service.orgbatch;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.servicehelper.OrgBatchBillHelper;
import kd.hr.haos.common.constants.TeamCoopRelConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.homs.business.service.helper.AdminOrgBatchChgHelper;
import kd.hr.homs.common.model.ChangeDetailPreviewVO;

/**
 * Works out what one entry of the batch org-change bill changes, before it is saved: the entry is compared with the
 * org's current data.
 */
public class OrgChgBillEntryDetailQueryHelper {

    private final DynamicObject entry;

    public OrgChgBillEntryDetailQueryHelper(DynamicObject entryDataEntity) {
        this.entry = entryDataEntity;
    }

    /**
     * One item per changed org field (the entry's fields that the org has too), per cooperation type whose team
     * changed, and for a new structure parent. A new org (no {@code adminorg}) is compared with nothing.
     */
    public List<ChangeDetailPreviewVO> getChangeList() {
        DynamicObject org = entry.getDynamicObject("adminorg");
        MainEntityType orgType = EntityMetadataCache.getDataEntityType("haos_adminorgdetail");
        List<ChangeDetailPreviewVO> changes = new ArrayList<>();
        for (IDataEntityProperty field : entry.getDynamicObjectType().getProperties()) {
            String key = field.getName();
            if ("id".equals(key) || orgType.getProperty(key) == null) {
                continue;
            }
            Object before = org == null ? null : org.get(key);
            Object after = entry.get(key);
            if (!compareKey(before).equals(compareKey(after))) {
                changes.add(newChange(field.getDisplayName().getLocaleValue(), before, after));
            }
        }
        addCoopChanges(org, changes);
        addStructChange(org, changes);
        return changes;
    }

    /** Cooperation relations other than affiliation: relation type -> team, before and after. */
    private void addCoopChanges(DynamicObject org, List<ChangeDetailPreviewVO> changes) {
        Map<Long, Long> before = new TreeMap<>();
        if (org != null) {
            for (DynamicObject rel : AdminOrgBatchChgHelper.getOldOrgCoopArr(org.getLong("boid"))) {
                if (rel.getLong("coopreltype") != TeamCoopRelConstants.AFFILIATION_ID) {
                    before.put(rel.getLong("coopreltype"), rel.getLong("cooporgteam"));
                }
            }
        }
        Map<Long, Long> after = new TreeMap<>();
        for (DynamicObject row : entry.getDynamicObjectCollection("cooprelentryentity")) {
            if (row.getDynamicObject("coopreltyp") != null) {
                after.put(row.getLong("coopreltyp.id"), row.getLong("cooporgteam.boid"));
            }
        }
        Set<Long> types = new TreeSet<>(before.keySet());
        types.addAll(after.keySet());
        HRBaseServiceHelper typeHelper = new HRBaseServiceHelper("haos_teamcoopreltype");
        for (Long type : types) {
            if (!Objects.equals(before.get(type), after.get(type))) {
                changes.add(newChange(typeHelper.loadSingle(type).getString("name"), team(before.get(type)), team(after.get(type))));
            }
        }
    }

    /** The current version of a team, or null. */
    private static DynamicObject team(Long boid) {
        return boid == null ? null : new HRBaseServiceHelper("haos_adminorgteam")
                .loadDynamicObject(new QFilter("boid", QCP.equals, boid).and("iscurrentversion", QCP.equals, "1"));
    }

    /** The structure parent against the org's current parent in the same structure project. */
    private void addStructChange(DynamicObject org, List<ChangeDetailPreviewVO> changes) {
        DynamicObject parent = entry.getDynamicObject("struct_parent_org");
        if (parent == null) {
            return;
        }
        long project = parent.getLong("structproject");
        DynamicObject current = org == null ? null : new HRBaseServiceHelper("haos_adminorgstruct").loadDynamicObject(
                new QFilter("adminorg", QCP.equals, org.getLong("boid")).and("structproject", QCP.equals, project)
                        .and("iscurrentversion", QCP.equals, "1"));
        long beforeId = current == null ? 0L : current.getLong("parentorg");
        if (beforeId != parent.getLong("id")) {
            String projectName = new HRBaseServiceHelper("haos_structproject").loadSingle(project).getString("name");
            changes.add(newChange(projectName, new HRBaseServiceHelper("haos_virtualorg_f7").loadSingle(beforeId), parent));
        }
    }

    /** A change item with the entry's org columns and its scene, type and reason. */
    private ChangeDetailPreviewVO newChange(String displayName, Object before, Object after) {
        ChangeDetailPreviewVO vo = new ChangeDetailPreviewVO();
        String name = entry.getString("name");
        vo.setOrgName(name);
        vo.setOrgNumber(entry.getString("number"));
        vo.setOrgFullName(OrgBatchBillHelper.getOrgLongName(entry.getLong("parentorg.id"), new Date(), null) + "|" + name);
        vo.setOrgType(entry.getDynamicObject("adminorgtype"));
        vo.setOrgLevel(entry.getDynamicObject("adminorglayer"));
        vo.setBelongCompany(entry.getDynamicObject("belongcompany"));
        vo.setEstablishmentdate(entry.getDate("establishmentdate"));
        vo.setChangeScene(pkOrNull("changescene"));
        vo.setChangeType(pkOrNull("changetype"));
        vo.setChangeReason(pkOrNull("changereason"));
        vo.setChangeDescription(entry.getString("changedescription"));
        vo.setDisplayName(displayName);
        vo.setBefore(plain(before));
        vo.setBeforeValue(nameNumber(before));
        vo.setAfter(plain(after));
        vo.setAfterValue(nameNumber(after));
        return vo;
    }

    private Long pkOrNull(String key) {
        DynamicObject ref = entry.getDynamicObject(key);
        return ref == null ? null : ref.getLong("id");
    }

    /** A value as compared: a reference by its pk, a date by its time, a number without trailing zeros; null as "". */
    private static String compareKey(Object value) {
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        Object text = value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : value;
        return text == null ? "" : text.toString();
    }

    /** A value as shown: a reference by its name, a date as its day. */
    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getString("name");
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        return value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : value;
    }

    /** A reference as "name（number）", other values as shown. */
    private static Object nameNumber(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) value;
            return ref.getString("name") + "（" + ref.getString("number") + "）";
        }
        return plain(value);
    }
}
