// Stand-in for the host platform's ListView: a list form with its filters, data provider and selected rows.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import standin.Host;

public class ListView extends FormView implements IListView {

    private final String billFormId;

    private final List<QFilter> userFilters = new ArrayList<>();

    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    private ListDataProvider provider;

    private Object focusRowPkId;

    public ListView(FormShowParameter showParameter, IFormView parentView, MainEntityType type, String billFormId) {
        super(showParameter, parentView, type);
        this.billFormId = billFormId;
    }

    @Override
    public String getBillFormId() {
        return billFormId;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** Filters the user set on the list's filter panel. */
    public List<QFilter> getUserFilters() {
        return userFilters;
    }

    public ListDataProvider getProvider() {
        return provider;
    }

    public void setProvider(ListDataProvider provider) {
        this.provider = provider;
    }

    @Override
    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    public void setFocusRowPkId(Object focusRowPkId) {
        this.focusRowPkId = focusRowPkId;
    }

    @Override
    public void refresh() {
        Host.loadList(this);
    }
}
