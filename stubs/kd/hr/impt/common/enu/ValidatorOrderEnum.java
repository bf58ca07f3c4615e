/* Plain stand-in of the host's HR import framework (not the real one): the order role of a validator (none used here). */
package kd.hr.impt.common.enu;

public enum ValidatorOrderEnum {
}
