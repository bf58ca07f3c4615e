/* Plain stand-in of the host platform (not the real one): show parameter of a bill or base-data form. */
package kd.bos.base;

import kd.bos.form.FormShowParameter;

public class BaseShowParameter extends FormShowParameter {
}
