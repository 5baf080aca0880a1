/*
 * Turns terms JSON text into a TermsAndConditionsJSON, keeping for each term only the version with
 * the highest numeric key, along with that version's checkbox documents. The result is assigned to
 * the storage's termsAndConditions and written to preferences under the key the TermsDataStorage
 * constructor reads back, and then the callback receives true. Null or blank text reports false.
 * Malformed JSON, or JSON missing required fields, throws out of onComplete instead of calling the
 * callback.
 */
package app.service.legal;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;
import com.hp.models.cloudservicemodel.TermsAndConditionsJSON;

import app.model.config.WatchConfig;
import app.request.listener.CompleteListener;
import app.request.result.ErrorResult;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/**
 * The ErrorResult argument is ignored; only the presence of usable text decides the outcome.
 */
public final class TermsJsonListener implements CompleteListener {


    public final TermsDataStorage controller;
    public final TermsDataStorage.ResultCallback callback;

    public TermsJsonListener(TermsDataStorage storage, TermsDataStorage.ResultCallback callback) {
        this.controller = storage;
        this.callback = callback;
    }

    @Override
    public final void onComplete(String str, ErrorResult errorResult) {
        TermsDataStorage storage = controller;
        TermsDataStorage.ResultCallback resultCallback = callback;
        // Fails with NullPointerException before any callback if the listener was built with no
        // storage.
        Objects.requireNonNull(storage);
        // Whitespace-only text counts as empty, so for example "  " reports false.
        if (str == null || "".equals(str.trim())) {
            resultCallback.onResult(false);
            return;
        }
        // Stays empty if no root key matches termsKey; that empty object is still stored, saved
        // and reported as true.
        TermsAndConditionsJSON termsAndConditionsJSON = new TermsAndConditionsJSON();
        StringReader reader = new StringReader(str);
        JsonElement root;
        try {
            JsonReader jsonReader = new JsonReader(reader);
            root = JsonParser.parseReader(jsonReader);
            Objects.requireNonNull(root);
            // parseReader reads a single value, so trailing text such as "{} x" is rejected here
            // rather than silently ignored.
            if (!(root instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonSyntaxException("Did not consume the entire document.");
            }
        } catch (MalformedJsonException e) {
            throw new JsonSyntaxException(e);
        } catch (IOException e) {
            throw new JsonIOException(e);
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
        // The root must be a JSON object, otherwise getAsJsonObject throws.
        JsonObject rootObject = root.getAsJsonObject();
        Gson gson = new Gson();
        Iterator<Map.Entry<String, JsonElement>> entries = rootObject.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, JsonElement> entry = entries.next();
            // Keys are compared case-insensitively; if several match, each rebuilds the list and
            // the last one wins.
            if (entry.getKey().equalsIgnoreCase(WatchConfig.defaults.termsKey)) {
                JsonObject termsObject = entry.getValue().getAsJsonObject();
                ArrayList<TermsAndConditionsJSON.Term> terms = new ArrayList<>();
                Iterator<Map.Entry<String, JsonElement>> termEntries = termsObject.entrySet().iterator();
                while (termEntries.hasNext()) {
                    // Each value under the terms object must itself be an object; the keys naming
                    // the terms are not used.
                    JsonObject termObject = termEntries.next().getValue().getAsJsonObject();
                    TermsAndConditionsJSON.Term term = gson.fromJson(termObject, TermsAndConditionsJSON.Term.class);
                    // A term without a "versions" object fails here with a null dereference.
                    JsonObject versions = termObject.get("versions").getAsJsonObject();
                    // find the highest version number
                    Iterator<Map.Entry<String, JsonElement>> it = versions.entrySet().iterator();
                    // Starting at 0 means version keys must be integers, since parseInt throws
                    // otherwise. Example: keys "1", "3", "2" give i = 3; if the only key is "0",
                    // it still matches in the second pass.
                    int i = 0;
                    while (it.hasNext()) {
                        Map.Entry<String, JsonElement> versionEntry = it.next();
                        if (Integer.parseInt(versionEntry.getKey()) > i) {
                            i = Integer.parseInt(versionEntry.getKey());
                        }
                    }
                    // A second pass finds the entry whose numeric key equals the maximum and
                    // replaces latest and documents from it.
                    it = versions.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, JsonElement> versionEntry = it.next();
                        if (Integer.parseInt(versionEntry.getKey()) == i) {
                            JsonElement value = versionEntry.getValue();
                            term.setLatest(gson.fromJson(value, TermsAndConditionsJSON.Latest.class));
                            JsonArray checkbox = value.getAsJsonObject().get("checkbox").getAsJsonArray();
                            ArrayList<TermsAndConditionsJSON.Documents> arrayList = new ArrayList<>();
                            int size = checkbox.size();
                            for (int i2 = 0; i2 < size; i2++) {
                                JsonElement item = checkbox.get(i2);
                                String language = item.getAsJsonObject().get("language").getAsString();
                                // Only the first link's url is kept for each checkbox entry;
                                // "checkbox", "language" and "link" are required.
                                String url = item.getAsJsonObject().get("link").getAsJsonArray().get(0)
                                        .getAsJsonObject().get("url").getAsString();
                                TermsAndConditionsJSON.Documents documents = new TermsAndConditionsJSON.Documents();
                                documents.setLanguage(language);
                                documents.setUrl(url);
                                arrayList.add(documents);
                            }
                            term.setDocuments(arrayList);
                        }
                    }
                    // Every parsed term is flagged as updated.
                    term.setUpdate(true);
                    terms.add(term);
                }
                termsAndConditionsJSON.setValue(terms);
            }
        }
        storage.termsAndConditions = termsAndConditionsJSON;
        // Saved so that the TermsDataStorage constructor restores the terms after a restart.
        storage.service.dataService.databaseHolder.sharedPreferencesHelper.sharedPreferences.edit()
                .putString("terms_and_conditions_available", gson.toJson(termsAndConditionsJSON)).apply();
        // apply only queues the preference write, so the callback may run before it reaches disk.
        resultCallback.onResult(true);
    }
}
