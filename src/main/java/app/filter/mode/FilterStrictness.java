/*
 * Names three filtering strictness levels: default, strict, or switched off.
 */
package app.filter.mode;

public enum FilterStrictness {
	DEFAULT,

	STRICT,

	DISABLED
}
