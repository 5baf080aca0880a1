/*
 * Holds the fixed source keys for call and SMS notifications, both as single strings and as sets
 * that NotificationSourceManager copies when building or filtering source lists.
 */
package app.notification;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class NotificationKeys {
    public static Set<String> callKeys = new HashSet<>(
            Arrays.asList("ans_incoming_call", "ans_missed_call")
    );
    public static String incomingCallKey = "ans_incoming_call";
    public static String missedCallKey = "ans_missed_call";
    public static Set<String> smsKeys = new HashSet<>(
            Arrays.asList("ans_sms")
    );
    public static String smsKey = "ans_sms";
}
