/* Plain stand-in of the host platform (not the real one): an icon control. */
package kd.bos.form.control;

public class Vector extends Control {
    public Vector(String key) {
        super(key);
    }
}
