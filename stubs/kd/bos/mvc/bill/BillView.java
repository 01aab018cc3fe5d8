// Stand-in for the host platform's BillView: a bill form with its status.
package kd.bos.mvc.bill;

import kd.bos.bill.BillOperationStatus;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;
import standin.Host;

/**
 * A bill view that starts as ADDNEW and prints each status it is set to.
 */
public class BillView extends FormView {

    private BillOperationStatus billStatus = BillOperationStatus.ADDNEW;

    public BillView(FormShowParameter showParameter, IFormView parentView, MainEntityType type) {
        super(showParameter, parentView, type);
    }

    public BillOperationStatus getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
        Host.print("bill status " + billStatus);
    }
}
