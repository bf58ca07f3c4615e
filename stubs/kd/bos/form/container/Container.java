/* Plain stand-in of the host platform (not the real one): a panel of controls. */
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Container extends Control {
    public Container(String key) {
        super(key);
    }
}
