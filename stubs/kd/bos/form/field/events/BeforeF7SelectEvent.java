// Stand-in for the host platform's BeforeF7SelectEvent: a field's picker is about to open with these filters.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * Holds the field, row and show parameter of a picker about to open; listeners append filters,
 * replace the whole filter list or set cancel.
 */
public class BeforeF7SelectEvent extends EventObject {

    private final IDataEntityProperty property;

    private final int row;

    private List<QFilter> customQFilters = new ArrayList<>();

    private FormShowParameter formShowParameter;

    private boolean cancel;

    public BeforeF7SelectEvent(Object source, IDataEntityProperty property, int row, FormShowParameter parameter) {
        super(source);
        this.property = property;
        this.row = row;
        this.formShowParameter = parameter;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public int getRow() {
        return row;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    public void setCustomQFilters(List<QFilter> customQFilters) {
        this.customQFilters = customQFilters;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public void setFormShowParameter(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
