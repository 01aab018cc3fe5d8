// Stand-in for the host platform's BillOperationStatus: a bill's edit status.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW, SUBMIT, AUDIT
}
