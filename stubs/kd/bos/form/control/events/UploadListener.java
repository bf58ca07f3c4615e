/* Plain stand-in of the host platform (not the real one): listener of attachment uploads (no event is used here). */
package kd.bos.form.control.events;

public interface UploadListener {
}
