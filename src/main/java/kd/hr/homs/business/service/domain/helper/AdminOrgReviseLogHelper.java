package kd.hr.homs.business.service.domain.helper;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;

/**
 * Turns the fields named in revise logs into captions and display texts.
 */
public final class AdminOrgReviseLogHelper {

    private AdminOrgReviseLogHelper() {
    }

    /**
     * Entity name to its fields by key, from the entities' metadata.
     */
    public static Map<String, Map<String, IDataEntityProperty>> getPropertyNameFromEntity(Set<String> entityNames) {
        return entityNames.stream().collect(Collectors.toMap(name -> name,
            name -> MetadataServiceHelper.getDataEntityType(name).getProperties().stream()
                .collect(Collectors.toMap(IDataEntityProperty::getName, property -> property))));
    }

    /**
     * The text a field's value shows: a basedata by its name, a multi-language text in the current language, a date
     * in its field's format, anything else as text. No record or no value gives an empty text.
     */
    public static String getFieldValueByProperty(DynamicObject record, IDataEntityProperty property) {
        if (record == null || record.get(property.getName()) == null) {
            return "";
        }
        String key = property.getName();
        if (property instanceof BasedataProp) {
            return record.getDynamicObject(key).getLocaleString("name").getLocaleValue();
        }
        if (property instanceof MuliLangTextProp) {
            return record.getLocaleString(key).getLocaleValue();
        }
        if (property instanceof DateTimeProp) {
            return HRInteDateTimeUtil.formatDate(record.getDataEntityType().getName(), key, record.getDate(key));
        }
        return record.getString(key);
    }
}
