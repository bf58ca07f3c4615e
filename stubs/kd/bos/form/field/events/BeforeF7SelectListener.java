/* Plain stand-in of the host platform (not the real one): listener called before an F7 list opens. */
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent evt);
}
