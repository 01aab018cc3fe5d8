// Stand-in for the host platform's form data model: holds one object, sets values and reports changes.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;

public class AbstractFormDataModel implements IDataModel {

    private final MainEntityType type;

    private DynamicObject dataEntity;

    private final Consumer<PropertyChangedArgs> listener;

    private int initDepth;

    private boolean dataChanged;

    /** The keys of the fields set since the data was last marked unchanged. */
    private final java.util.Set<String> changedKeys = new java.util.LinkedHashSet<>();

    private final Map<String, Integer> currentRows = new HashMap<>();

    /** The listener hears every change made outside beginInit/endInit. */
    public AbstractFormDataModel(MainEntityType type, Consumer<PropertyChangedArgs> listener) {
        this.type = type;
        this.dataEntity = new DynamicObject(type);
        this.listener = listener;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    /** The entry a field belongs to, or null for a field of the main entity. */
    private String entryOf(String key) {
        if (type.getProperty(key) != null) {
            return null;
        }
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp && p.getComplexType().getProperty(key) != null) {
                return p.getName();
            }
        }
        return null;
    }

    private IDataEntityProperty propertyOf(String key) {
        String entry = entryOf(key);
        return entry == null ? type.getProperty(key) : type.getProperty(entry).getComplexType().getProperty(key);
    }

    private DynamicObject holder(String key, int row) {
        String entry = entryOf(key);
        if (entry == null) {
            return dataEntity;
        }
        return getEntryRowEntity(entry, row < 0 ? getEntryCurrentRowIndex(entry) : row);
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject holder = holder(key, row);
        return holder == null ? null : holder.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject holder = holder(key, row);
        String entry = entryOf(key);
        int rowIndex = entry == null ? -1 : row < 0 ? getEntryCurrentRowIndex(entry) : row;
        Object old = holder.get(key);
        holder.set(key, value);
        dataChanged = true;
        changedKeys.add(key);
        standin.Host.print("value " + key + (rowIndex < 0 ? "" : "[" + rowIndex + "]") + " = "
            + standin.Host.text(holder.get(key)));
        IDataEntityProperty prop = propertyOf(key);
        if (initDepth == 0 && prop != null && listener != null) {
            listener.accept(new PropertyChangedArgs(prop,
                new ChangeData[] {new ChangeData(holder, rowIndex, old, holder.get(key))}));
        }
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth--;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
        if (!changed) {
            changedKeys.clear();
        }
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    /** What changed since the data was last marked unchanged: the keys of the fields set, or null. */
    @Override
    public Object getChangeDesc() {
        return changedKeys.isEmpty() ? null : new java.util.ArrayList<>(changedKeys);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        getEntryEntity(entryKey).addNew();
        int row = getEntryRowCount(entryKey) - 1;
        setEntryCurrentRowIndex(entryKey, row);
        return row;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    /** New entry rows filled from the setter's values, without change events. */
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        int[] rows = batchCreateNewEntryRow(entryKey, setter.getRows().size());
        beginInit();
        for (int i = 0; i < rows.length; i++) {
            for (int f = 0; f < setter.getFields().size(); f++) {
                setValue(setter.getFields().get(f), setter.getRows().get(i)[f], rows[i]);
            }
        }
        endInit();
        return rows;
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] sorted = rows.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            entry.remove(sorted[i]);
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        return row >= 0 && row < entry.size() ? entry.get(row) : null;
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }
}
