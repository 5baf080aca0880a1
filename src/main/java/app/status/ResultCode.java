/*
 * Outcome codes: an unknown default, in-progress and success states, then failure causes for
 * network, files, memory, connection, commands and libraries.
 */
package app.status;

public enum ResultCode {
	UndefinedUnknown,

	WorkingInProgress,
	SuccessComplete,

	NetworkUnavailable,
	UnauthorizedAccess,
	FileInconsistent,
	FileNotFound,
	OutOfStorageSpace,
	OutOfPhoneMemory,
	ScanNotFound,
	ConnectionLost,
	InvalidAddress,
	BleGattError,

	CommandError,
	SystemError,

	ControllerError,
	LibraryError,
	NullAccess,
}
