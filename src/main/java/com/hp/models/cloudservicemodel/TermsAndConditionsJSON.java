/*
 * Data holders for a terms-and-conditions response: a list of Term entries, each with per-language
 * Documents and a Latest revision that carries Titles and Checkboxes with Links. Only the
 * top-level list, Documents and three Term fields have setters. The other fields have only
 * getters, so outside this class they can be filled only through reflection.
 */
package com.hp.models.cloudservicemodel;

import java.util.ArrayList;
import java.util.List;

public class TermsAndConditionsJSON {
    /**
     * Unlike the nested lists, this list starts as null, so getValue returns null until setValue
     * is called.
     */
    private List<Term> value;

    public List<Term> getValue() {
        return value;
    }

    public void setValue(List<Term> value) {
        this.value = value;
    }

    /**
     * This is the only nested type with public fields, so callers can read or write them without
     * using the accessors.
     */
    public static class Documents {
        public String language;
        public String url;

        public String getLanguage() {
            return language;
        }

        public String getUrl() {
            return url;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public static class Link {
        private String tag;
        private String text;
        private String url;

        public String getTag() {
            return tag;
        }

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Title {
        private String language;
        private String text;

        public String getLanguage() {
            return language;
        }

        public String getText() {
            return text;
        }
    }

    public static class Checkbox {
        private boolean checked;
        private String language;
        private String text;
        /**
         * The nested lists start empty, so on a freshly constructed object these getters return an
         * empty list rather than null.
         */
        private List<Link> link = new ArrayList<>();

        public boolean getChecked() {
            return checked;
        }

        public String getLanguage() {
            return language;
        }

        public List<Link> getLink() {
            return link;
        }

        public String getText() {
            return text;
        }
    }

    public static class Latest {
        private boolean datapause;
        private long published;
        private int version;
        private List<Checkbox> checkbox = new ArrayList<>();
        private List<Title> title = new ArrayList<>();

        public List<Checkbox> getCheckbox() {
            return checkbox;
        }

        public boolean getDataPause() {
            return datapause;
        }

        public long getPublished() {
            return published;
        }

        public List<Title> getTitle() {
            return title;
        }

        public int getVersion() {
            return version;
        }
    }

    /**
     * A Term carries its own version alongside latest.version. getUpdate returns only the flag
     * stored by setUpdate and does not compare the two versions.
     */
    public static class Term {
        private long at;
        private String id;
        private String label;
        private Latest latest;
        private String status;
        private boolean update;
        private int version;
        private List<Documents> documents = new ArrayList<>();

        public long getAt() {
            return at;
        }

        public List<Documents> getDocuments() {
            return documents;
        }

        public String getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public Latest getLatest() {
            return latest;
        }

        public String getStatus() {
            return status;
        }

        public boolean getUpdate() {
            return update;
        }

        public int getVersion() {
            return version;
        }

        /**
         * Replaces the stored list reference rather than adding to the list; passing null makes
         * getDocuments return null.
         */
        public void setDocuments(List<Documents> documents) {
            this.documents = documents;
        }

        public void setLatest(Latest latest) {
            this.latest = latest;
        }

        public void setUpdate(boolean update) {
            this.update = update;
        }
    }
}
