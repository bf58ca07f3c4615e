/* Plain stand-in of the host platform (not the real one): status a form is opened in. */
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
