package com.google.android.gms.ads;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.internal.ads.a53;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulates information describing an SDK error.
 */
public class AdError {
    private final int code;

    private final String domain;

    private final String message;
    /**
     * Optional; null when the three-argument constructor is used.
     */
    private final AdError cause;

    public AdError(int code, @RecentlyNonNull String message, @RecentlyNonNull String domain) {
        this(code, message, domain, null);
    }

    public AdError(int code, @RecentlyNonNull String message, @RecentlyNonNull String domain, AdError cause) {
        this.code = code;
        this.message = message;
        this.domain = domain;
        this.cause = cause;
    }

    /**
     * Gets the error code
     *
     * @return The error code
     */
    public int getCode() {
        return this.code;
    }

    /**
     * Gets the domain of the error.
     *
     * @return The domain of the error.
     */
    public String getDomain() {
        return this.domain;
    }

    /**
     * Gets the error message
     *
     * @return The error message string.
     */
    public String getMessage() {
        return this.message;
    }

    /**
     * Creates the internal form of this error.
     */
    public final a53 toInternal() {
        AdError adError = this.cause;
        // Carries only one level of cause; the cause's own cause is dropped.
        return new a53(this.code, this.message, this.domain, adError == null ? null : new a53(adError.code, adError.message, adError.domain, null, null), null);
    }

    @RecentlyNonNull
    public JSONObject toJson() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("Code", this.code);
        jSONObject.put("Message", this.message);
        jSONObject.put("Domain", this.domain);
        AdError adError = this.cause;
        // A missing cause is written as the string "null", not JSON null. Nested causes recurse
        // here without limit.
        jSONObject.put("Cause", adError == null ? "null" : adError.toJson());
        return jSONObject;
    }

    @Override
    @RecentlyNonNull
    public String toString() {
        try {
            // Indents by two spaces. A JSON failure returns a fixed message instead of throwing.
            return toJson().toString(2);
        } catch (JSONException unused) {
            return "Error forming toString output.";
        }
    }
}
