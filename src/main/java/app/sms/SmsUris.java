package app.sms;

import android.net.Uri;

/**
 * Holds only static constant URIs used by the SMS code.
 */
public final class SmsUris {
	/**
	 * The URI of the combined MMS and SMS provider.
	 */
	public static final Uri smsUri =
		Uri.parse("content://mms-sms/");
}
