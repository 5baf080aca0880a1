/*
 * Holds one decommission check: a stage string, string-keyed stand-alone messages and a list of
 * warnings. Both collections are created empty in the constructor and have no setters, so their
 * contents change only through the live collections the getters return.
 */
package com.hp.models.cloudservicemodel.Decommission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DecommissionCheck {
    private String stage;

    private Map<String, StandAloneMessage> standAloneMessages;

    private List<Warning> warnings;

    public DecommissionCheck() {
        standAloneMessages = new HashMap<>();
        warnings = new ArrayList<>();
    }

    public String getStage() {
        return stage;
    }

    public Map<String, StandAloneMessage> getStandAloneMessages() {
        return standAloneMessages;
    }

    public List<Warning> getWarnings() {
        return warnings;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }
}
