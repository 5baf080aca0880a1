/*
 * Read-only holder of four message strings (title, text, caption, cancel); it has no setters, so
 * the values are whatever the instance was filled with.
 */
package com.hp.models.cloudservicemodel.Decommission;

public class StandAloneMessage {
    private String title;
    private String text;
    private String caption;
    private String cancel;

    public String getCancel() {
        return cancel;
    }

    public String getCaption() {
        return caption;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }
}
