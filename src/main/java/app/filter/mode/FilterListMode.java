/*
 * Names three filter list modes: blacklist, whitelist or switched off.
 */
package app.filter.mode;

public enum FilterListMode {
	BLACKLIST,

	WHITELIST,

	DISABLED
}
