/*
 * Stands in for the notification listener of the maker's notification SDK, which cannot be
 * obtained. It is the app's notification source: a NotificationListenerService that wraps each
 * posted notification with app.notification2, forwards those that pass the filters of the shared
 * app.notification.DataManager and app.storage's category filter to NotificationGattServer as
 * "...gatt.ACTION_NOTIFICATION_*" local broadcasts, and answers the server's "...listener.*"
 * requests. With "call_surrogate_enabled" / "sms_surrogate_enabled" set in the
 * "notification_settings" prefs, incoming and missed calls and received SMS become notifications
 * of their own, under the sources ans_incoming_call, ans_missed_call and ans_sms.
 * Attribute ids of ACTION_READ_ATTRIBUTES: 0 source package, 1 title, 2 subtext, 3 text, 4 big
 * text, as UTF-8; other ids give no data. Extended attributes hold one section per person named
 * by the notification.
 */
package com.hp.android.notificationsdk.listener;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.filter.mode.FilterListMode;
import app.filter.rule.FilterType;
import app.model.filter.EventCategory;
import app.notification.DataManager;
import app.notification.NotificationKeys;
import app.notification.NotificationSourceManager;
import app.notification2.FullNotification;
import app.notification2.NotificationItem;
import app.notification2.OverriddenNotification;
import app.notification2.SimpleNotification;
import app.parcel.model.ByteBlock;
import app.parcel.model.ByteBlockList;
import app.parcel.model.ByteChunk;
import app.parcel.model.ByteChunkList;
import app.parcel.model.NotificationSummary;
import app.parcel.model.PageEntry;
import app.parcel.model.PageEntryList;
import app.parcel.model.SectionList;
import app.storage.filter.CategoryNotificationFilter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ListenerService extends NotificationListenerService {
    private static final String LISTENER = "com.hp.android.notificationserver.listener.";
    private static final String GATT = "com.hp.android.notificationserver.gatt.";

    /** True while the system has this listener connected. */
    public static boolean running;
    /** The filter store, shared with AppListManager; created by whichever side needs it first. */
    public static DataManager contactStore;

    // Forwarded notifications by the id the watch knows them by, and those ids by key.
    private final Map<Integer, NotificationItem> items = new LinkedHashMap<>();
    private final Map<String, Integer> ids = new HashMap<>();
    private int nextId = 1;
    private boolean ringing;
    private String ringingNumber;

    private final BroadcastReceiver requestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            answer(intent);
        }
    };

    private final BroadcastReceiver phoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPhoneEvent(intent);
        }
    };

    @Override
    public void onListenerConnected() {
        if (contactStore == null) {
            contactStore = new DataManager(getApplicationContext());
        }
        IntentFilter requests = new IntentFilter();
        for (String action : new String[] {"ACTION_LIST", "ACTION_READ_ATTRIBUTES", "ACTION_READ_ACTIONS",
                "ACTION_TRIGGER_DISMISS", "ACTION_TRIGGER_OPEN", "ACTION_TRIGGER_CUSTOM",
                "LIST_EXTEDNED_ATTRIBUTES", "READ_EXTENDED_ATTRIBUTES"}) {
            requests.addAction(LISTENER + action);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(requestReceiver, requests);
        IntentFilter phone = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        phone.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        registerReceiver(phoneReceiver, phone);
        running = true;
        announce("RUNNING");
        StatusBarNotification[] active = getActiveNotifications();
        if (active != null) {
            for (StatusBarNotification notification : active) {
                onNotificationPosted(notification);
            }
        }
    }

    @Override
    public void onListenerDisconnected() {
        running = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(requestReceiver);
        unregisterReceiver(phoneReceiver);
        announce("NOT_RUNNING");
    }

    /** Ongoing notifications (media, running services, calls in progress) are not forwarded. */
    @Override
    public void onNotificationPosted(StatusBarNotification notification) {
        if (!notification.isOngoing()) {
            post(new OverriddenNotification(new FullNotification(notification), contactStore));
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification notification) {
        remove(notification.getKey());
    }

    /**
     * Forwards the item as posted, or as updated when its key was forwarded before. An update
     * that no longer passes the filters removes it from the watch.
     */
    private void post(NotificationItem item) {
        NotificationSourceManager.getInstance().enableSource(this, item.getPackageName());
        String key = item.getKey();
        Integer id = ids.get(key);
        if (!accepts(item)) {
            remove(key);
            return;
        }
        String action = id == null ? "ACTION_NOTIFICATION_POSTED" : "ACTION_NOTIFICATION_UPDATED";
        if (id == null) {
            id = nextId++;
            ids.put(key, id);
        }
        items.put(id, item);
        sendEvent(action, id, item, null);
    }

    private void remove(String key) {
        Integer id = ids.remove(key);
        if (id != null) {
            sendEvent("ACTION_NOTIFICATION_REMOVED", id, items.remove(id), null);
        }
    }

    /** A null device sends the event to every connected watch. */
    private void sendEvent(String action, int id, NotificationItem item, BluetoothDevice device) {
        NotificationSummary summary = new NotificationSummary(id, item.getCategoryId(),
                (int) (item.getTimestamp() / 1000), item.getPriority(), item.getImportance(), item.getCount());
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(GATT + action)
                .putExtra(GATT + "EXTRA_NOTIFICATION_SUMMARY", summary)
                .putExtra(GATT + "EXTRA_BLUETOOTH_DEVICE", device));
    }

    /**
     * The package list decides by source, app.storage's category filter drops the categories
     * turned off, and the contact list decides for notifications that name people.
     */
    private boolean accepts(NotificationItem item) {
        Set<String> source = new HashSet<>();
        source.add(item.getPackageName());
        if (!passes(FilterType.PACKAGE, source)) {
            return false;
        }
        if (new CategoryNotificationFilter(this).snapshot().contains(categoryOf(item.getPackageName()).name())) {
            return false;
        }
        String[] people = item.getPeople();
        return people.length == 0 || passes(FilterType.CONTACT, contactIds(people));
    }

    /**
     * WHITELIST lets through when one of the entries is listed, BLACKLIST when none is, DISABLED
     * always. CONTACT lists hold {"contact_id", "contact_number"} objects and are matched by id.
     */
    private boolean passes(FilterType type, Set<String> entries) {
        FilterListMode mode = contactStore.filterModes.get(type);
        if (mode == FilterListMode.DISABLED) {
            return true;
        }
        boolean listed = false;
        for (String value : contactStore.filterSets.get(type)) {
            if (type == FilterType.CONTACT) {
                try {
                    value = new JSONObject(value).getString("contact_id");
                } catch (Exception e) {
                    value = null;
                }
            }
            listed |= entries.contains(value);
        }
        return mode == FilterListMode.WHITELIST ? listed : !listed;
    }

    /** Contact ids of the people given as tel: or content: URIs; others are not looked up. */
    private Set<String> contactIds(String[] people) {
        Set<String> result = new HashSet<>();
        for (String person : people) {
            Uri uri;
            if (person.startsWith("tel:")) {
                uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(person.substring(4)));
            } else if (person.startsWith("content:")) {
                uri = Uri.parse(person);
            } else {
                continue;
            }
            // Without the contacts permission or provider, the person stays unknown.
            try (Cursor cursor = getContentResolver().query(uri, new String[] {BaseColumns._ID}, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    result.add(cursor.getString(0));
                }
            } catch (RuntimeException e) {
                continue;
            }
        }
        return result;
    }

    private static EventCategory categoryOf(String source) {
        NotificationSourceManager sources = NotificationSourceManager.getInstance();
        if (sources.getCallKeys().contains(source) || sources.dialerPackages.contains(source)) {
            return EventCategory.CALL;
        }
        if (sources.getSmsKeys().contains(source) || sources.smsPackages.contains(source)
                || sources.messengerPackages.contains(source)) {
            return EventCategory.MESSAGING;
        }
        if (sources.emailPackages.contains(source)) {
            return EventCategory.EMAIL;
        }
        if (sources.socialPackages.contains(source)) {
            return EventCategory.SOCIAL;
        }
        return EventCategory.OTHERS;
    }

    /** Answers a request of NotificationGattServer; an unknown notification id gets an error. */
    private void answer(Intent intent) {
        String action = intent.getAction().substring(LISTENER.length());
        BluetoothDevice device = intent.getParcelableExtra(LISTENER + "EXTRA_BLUETOOTH_DEVICE");
        if (action.equals("ACTION_LIST")) {
            for (Map.Entry<Integer, NotificationItem> entry : items.entrySet()) {
                sendEvent("ACTION_NOTIFICATION_POSTED", entry.getKey(), entry.getValue(), device);
            }
            return;
        }
        int id = intent.getIntExtra(LISTENER + "EXTRA_NOTIFICATION_ID", 0);
        NotificationItem item = items.get(id);
        Intent reply = new Intent(GATT + "ACTION_INVALID_NOTIFICATION_ID")
                .putExtra(GATT + "EXTRA_BLUETOOTH_DEVICE", device)
                .putExtra(GATT + "EXTRA_REQUEST_ID", intent.getIntExtra(LISTENER + "EXTRA_REQUEST_ID", 0));
        boolean dismissed = false;
        if (item != null) {
            switch (action) {
                case "ACTION_READ_ATTRIBUTES":
                    ArrayList<ByteChunk> chunks = new ArrayList<>();
                    for (int attribute : intent.getIntArrayExtra(LISTENER + "EXTRA_ATTRIBUTES")) {
                        chunks.add(new ByteChunk(attribute, attribute(item, attribute)));
                    }
                    reply.setAction(GATT + "ACTION_NOTIFICATION_ATTRIBUTES_READ")
                            .putExtra(GATT + "EXTRA_NOTIFICATION_ATTRIBUTES", new ByteChunkList(id, chunks));
                    break;
                case "ACTION_READ_ACTIONS":
                    ArrayList<PageEntry> entries = new ArrayList<>();
                    for (NotificationItem.NotificationAction notificationAction : item.getActions()) {
                        entries.add(new PageEntry(notificationAction.getIndex(), notificationAction.getLabel()));
                    }
                    reply.setAction(GATT + "ACTION_NOTIFICATION_ACTIONS_READ")
                            .putExtra(GATT + "EXTRA_NOTIFICATION_ACTIONS", new PageEntryList(id, entries));
                    break;
                case "ACTION_TRIGGER_DISMISS":
                    dismissed = item.isDismissible();
                    reply.setAction(GATT + (dismissed ? "ACTION_NOTIFICATION_ACTION_TRIGGERED" : "ACTION_INVALID_ACTION"));
                    break;
                case "ACTION_TRIGGER_OPEN":
                    reply.setAction(GATT + (item.performClick() ? "ACTION_NOTIFICATION_ACTION_TRIGGERED" : "ACTION_INVALID_ACTION"));
                    break;
                case "ACTION_TRIGGER_CUSTOM":
                    int index = intent.getIntExtra(LISTENER + "EXTRA_ACTION", -1);
                    NotificationItem.NotificationAction[] actions = item.getActions();
                    boolean sent = index >= 0 && index < actions.length && actions[index].send();
                    reply.setAction(GATT + (sent ? "ACTION_NOTIFICATION_ACTION_TRIGGERED" : "ACTION_INVALID_ACTION"));
                    break;
                default:
                    // LIST_EXTEDNED_ATTRIBUTES gives the sections without their data.
                    boolean read = action.equals("READ_EXTENDED_ATTRIBUTES");
                    ArrayList<ByteBlockList> sections = new ArrayList<>();
                    String[] people = item.getPeople();
                    for (int i = 0; i < people.length; i++) {
                        ArrayList<ByteBlock> blocks = new ArrayList<>();
                        blocks.add(new ByteBlock(0, read ? people[i].getBytes(StandardCharsets.UTF_8) : null));
                        sections.add(new ByteBlockList(i, blocks));
                    }
                    reply.setAction(GATT + (read ? "ACTION_NOTIFICATION_EXTENDED_ATTRIBUTES_READ" : "ACTION_NOTIFICATION_LIST_EXTENDED_ATTRIBUTES"))
                            .putExtra(GATT + "EXTRA_EXTENDED_ATTRIBUTES", new SectionList(id, sections));
                    break;
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
        if (dismissed) {
            remove(item.getKey());
        }
    }

    private static byte[] attribute(NotificationItem item, int attribute) {
        String value;
        switch (attribute) {
            case 0:
                value = item.getPackageName();
                break;
            case 1:
                value = item.getTitle();
                break;
            case 2:
                value = item.getSubText();
                break;
            case 3:
                value = item.getText();
                break;
            case 4:
                value = item.getBigText();
                break;
            default:
                value = null;
                break;
        }
        return value == null ? null : value.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A ringing call is posted as an incoming call. When it ends it is removed, and if it was
     * never answered, a missed call is posted.
     */
    private void onPhoneEvent(Intent intent) {
        SharedPreferences settings = getSharedPreferences("notification_settings", Context.MODE_MULTI_PROCESS);
        if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            if (settings.getBoolean("sms_surrogate_enabled", false)) {
                for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                    post(surrogate(NotificationKeys.smsKey, message.getOriginatingAddress(), message.getMessageBody(), 6, 3));
                }
            }
            return;
        }
        if (!settings.getBoolean("call_surrogate_enabled", false)) {
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            // The system may announce one call twice, with the number in only one of them.
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if (ringing) {
                if (number == null) {
                    return;
                }
                remove(surrogate(NotificationKeys.incomingCallKey, ringingNumber, ringingNumber, 2, 5).getKey());
            }
            ringing = true;
            ringingNumber = number;
            post(surrogate(NotificationKeys.incomingCallKey, number, number, 2, 5));
        } else if (ringing) {
            remove(surrogate(NotificationKeys.incomingCallKey, ringingNumber, ringingNumber, 2, 5).getKey());
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                post(surrogate(NotificationKeys.missedCallKey, ringingNumber, ringingNumber, 2, 3));
            }
            ringing = false;
        }
    }

    /** SimpleNotification takes the category id in its count argument. */
    private NotificationItem surrogate(String source, String number, String text, int category, int priority) {
        String title = NotificationSourceManager.getInstance().getSourceLabel(this, source);
        return new OverriddenNotification(new SimpleNotification(source, number, title, text,
                System.currentTimeMillis(), category, priority, null), contactStore);
    }

    private void announce(String state) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(LISTENER + state));
        sendBroadcast(new Intent(LISTENER + state).setPackage(getPackageName()));
    }
}
