// Stand-in for the host platform's IListView: a list form with its selected rows.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    String getBillFormId();

    ListSelectedRowCollection getSelectedRows();

    void refresh();

    /** The pk of the row the user acts on. */
    Object getFocusRowPkId();
}
