/*
 * Failure kinds passed to DeviceListener.onDeviceError together with an integer code.
 */
package app.status;

public enum WatchFailure {
	ConnectWatchFailed,
	ServiceDiscoverFailed,
	ReadPairKeyFailed,
	SubscribeFailed,
	CreateConnectionTimeout,
}
