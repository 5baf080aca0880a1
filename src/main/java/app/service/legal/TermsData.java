package app.service.legal;

import java.util.ArrayList;
import java.util.List;

/**
 * App model for terms data
 */
public class TermsData {

    public boolean agreed;
    public String version;
    /**
     * Starts as an empty list, so it is non-null until reassigned.
     */
    public List<LegalDocument> documents = new ArrayList();

    /**
     * A single legal document
     */
    public static class LegalDocument {
        public String id;
        public String language;
        public String title;
        public String url;
    }
}
