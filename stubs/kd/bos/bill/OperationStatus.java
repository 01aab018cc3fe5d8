// Stand-in for the host platform's OperationStatus: whether a form is new, edited or only viewed.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
