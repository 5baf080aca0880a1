/*
 * A warning with an id, an effective time and string-keyed Message entries. The map starts empty
 * in the constructor and is reached only through getMessages, which returns the live instance.
 */
package com.hp.models.cloudservicemodel.Decommission;

import java.util.HashMap;
import java.util.Map;

public class Warning {

    public Warning() {
        message = new HashMap<>();
    }

    private long effective;

    private int id;

    private Map<String, Message> message;

    public long getEffective() {
        return effective;
    }

    public int getId() {
        return id;
    }

    public Map<String, Message> getMessages() {
        return message;
    }

    public void setEffective(long effective) {
        this.effective = effective;
    }

    public void setId(int id) {
        this.id = id;
    }

}
