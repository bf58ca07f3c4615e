/* Plain stand-in of the host platform (not the real one): what a mobile form is opened with. */
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {
}
