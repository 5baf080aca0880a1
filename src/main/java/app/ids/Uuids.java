package app.ids;

import java.util.UUID;

/**
 * Has constant ID's for the BLE process.
 */
public final class Uuids {
	/**
	 * The primary service ID of the app's communication.
	 */
	public static final UUID serviceId =
		UUID.fromString("e2d70d72-4870-5363-416d-416c4c644d73");

	/**
	 * The characteristic ID used for reading.
	 */
	public static final UUID readId =
		UUID.fromString("61ce356a-4870-5363-416d-416c4c644d73");

	/**
	 * The characteristic ID used for writing.
	 */
	public static final UUID writeId =
		UUID.fromString("7497b52a-4870-5363-416d-416c4c644d73");

	/**
	 * The characteristic ID used for notifications.
	 */
	public static final UUID notifyId =
		UUID.fromString("bcf8695a-4870-5363-416d-416c4c644d73");

	/**
	 * The standard client characteristic configuration descriptor.
	 */
	public static final UUID descriptorId =
		UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
