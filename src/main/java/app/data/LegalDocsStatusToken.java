/*
 * A Gson TypeToken subclass that captures the type ArrayList<LegalDocsStatus>; its constructor
 * ignores its argument.
 */
package app.data;

import com.google.gson.reflect.TypeToken;

import com.hp.models.cloudservicemodel.LegalDocsStatus;

import java.util.ArrayList;

public class LegalDocsStatusToken extends TypeToken<ArrayList<LegalDocsStatus>> {

    public LegalDocsStatusToken(DatabaseHolder databaseHolder) {
    }
}
