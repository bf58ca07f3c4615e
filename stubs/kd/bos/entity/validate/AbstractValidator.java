/* Plain stand-in of the host platform (not the real one): base of the operation validators (only its type is used here). */
package kd.bos.entity.validate;

public abstract class AbstractValidator {
}
