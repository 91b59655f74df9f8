/*
 * Wraps an internal response object and converts its error once, at construction, so that toJson
 * and toString can show the response fields, its credential entries and any error as JSON. A null
 * response gives no wrapper at all.
 */
package com.google.android.gms.ads;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.internal.ads.a53;
import com.google.android.gms.internal.ads.q53;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gives information about the ad response.
 */
public final class ResponseInfo {
    private final AdError adError;
    private final q53 internalResponse;

    /**
     * The error is converted here once and kept, so every later toJson call reuses the same
     * AdError.
     */
    private ResponseInfo(q53 response) {
        this.internalResponse = response;
        a53 internalError = this.internalResponse.d;
        this.adError = internalError == null ? null : internalError.b();
    }

    /**
     * Null in gives null out, because the constructor reads a field of the response straight away.
     */
    public static ResponseInfo fromInternal(q53 response) {
        if (response != null) {
            return new ResponseInfo(response);
        }
        return null;
    }

    @RecentlyNonNull
    public final JSONObject toJson() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("Adapter", this.internalResponse.b);
        jSONObject.put("Latency", this.internalResponse.c);
        JSONObject jSONObject2 = new JSONObject();
        // Each key of the map is copied into a nested object written under "Credentials".
        for (String str : this.internalResponse.e.keySet()) {
            jSONObject2.put(str, this.internalResponse.e.get(str));
        }
        jSONObject.put("Credentials", jSONObject2);
        AdError adError = this.adError;
        // A missing error is written as the string "null", not as JSON null, the same way AdError
        // writes a missing cause.
        jSONObject.put("Ad Error", adError == null ? "null" : adError.toJson());
        return jSONObject;
    }

    @Override
    @RecentlyNonNull
    public String toString() {
        try {
            return toJson().toString(2);
        } catch (JSONException unused) {
            return "Error forming toString output.";
        }
    }
}
