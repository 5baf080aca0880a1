/*
 * Categories handed, with a priority, to PriorityUpdateTask by AppListManager.scheduleCallTask.
 */
package app.sync;

public enum NotificationCategory {
    AllCall,
    IncomingCall,
    MissedCall,
    Calendar,
    Email,
    Messaging,
    Others,
    Social,
    Favorites;
}
