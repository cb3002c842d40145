/*
 * Base for typed server replies: the constructor parses the body as JSON, reads the shared status
 * and message fields, then passes the whole object to the subclass parse. Malformed JSON throws
 * JSONException out of the constructor.
 */
package com.miui.zeus.utils.http;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiResponse {
    private static final int DEFAULT_ERROR_STATUS = -1;

    protected static final String KEY_STATUS = "status";
    private static final String KEY_ERROR_MESSAGE = "message";

    private static final int STATUS_OK = 0;

    /**
     * A missing status field leaves -1, so the reply counts as unsuccessful.
     */
    protected int status = DEFAULT_ERROR_STATUS;
    private String errorMessage;

    protected ApiResponse(String rawset) throws JSONException {
        final JSONObject json = new JSONObject(rawset);
        status = json.optInt(KEY_STATUS, DEFAULT_ERROR_STATUS);
        errorMessage = json.optString(KEY_ERROR_MESSAGE, null);
        // parse runs inside the superclass constructor, before the subclass's own field
        // initializers, which can then overwrite values that parse set.
        parse(json);
    }

    public final boolean isSuccessful() {
        return status == STATUS_OK;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final int getStatusCode() {
        return status;
    }

    public abstract boolean hasContent();

    protected abstract void parse(JSONObject json);
}
