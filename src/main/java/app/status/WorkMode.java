/*
 * Four work modes: two normal and two DFU MCU, each for Tiger or Meerkat.
 */
package app.status;

public enum WorkMode {
	NormalTigerMode,
	NormalMeerkatMode,
	DFUMCUTigerMode,
	DFUMCUMeerkatMode,
}
