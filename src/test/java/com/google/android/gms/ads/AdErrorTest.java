/*
 * Checks the JSON and string forms of AdError and ResponseInfo. Fields come out under the keys
 * Code, Message, Domain and Cause, and toString gives the same JSON indented by two spaces.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import com.google.android.gms.internal.ads.q53;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AdErrorTest {
    /**
     * An error without a cause writes Cause as the string null, not as a JSON null.
     */
    private static final String NO_FILL = "{\"Code\":3,\"Message\":\"No fill\",\"Domain\":\"ads\",\"Cause\":\"null\"}";
    private static final String TIMEOUT = "{\"Code\":2,\"Message\":\"Timeout\",\"Domain\":\"net\",\"Cause\":" + NO_FILL + "}";

    @Test
    public void errorGivesItsJsonWithAndWithoutACause() throws JSONException {
        AdError noFill = new AdError(3, "No fill", "ads");
        AdError timeout = new AdError(2, "Timeout", "net", noFill);

        assertEquals(NO_FILL, noFill.toJson().toString());
        assertEquals(TIMEOUT, timeout.toJson().toString());
        assertEquals(new JSONObject(TIMEOUT).toString(2), timeout.toString());
    }

    @Test
    public void internalFormsKeepOneLevelOfCause() throws JSONException {
        AdError nested = new AdError(1, "Outer", "ads", new AdError(2, "Timeout", "net", new AdError(3, "No fill", "ads")));
        // Three levels of error go in. The expected text is TIMEOUT with its inner cause replaced
        // by the string null, so only one level of cause survives the internal form.
        assertEquals("{\"Code\":1,\"Message\":\"Outer\",\"Domain\":\"ads\",\"Cause\":"
                        + TIMEOUT.replace(NO_FILL, "\"null\"") + "}",
                nested.toInternal().b().toJson().toString());

        Bundle credentials = new Bundle();
        credentials.putString("key", "value");
        // The values given to q53 come back under Adapter, Latency, Credentials and Ad Error, with
        // the bundle written as a JSON object.
        ResponseInfo info = ResponseInfo.fromInternal(new q53("Adapter", 42, nested.toInternal(), credentials));
        JSONObject json = info.toJson();
        assertEquals("Adapter", json.getString("Adapter"));
        assertEquals(42, json.getLong("Latency"));
        assertEquals("{\"key\":\"value\"}", json.getJSONObject("Credentials").toString());
        assertEquals(nested.toInternal().b().toJson().toString(), json.getJSONObject("Ad Error").toString());
        // With no error, Ad Error is the string null, and fromInternal of null gives null.
        assertEquals("null", ResponseInfo.fromInternal(new q53("Adapter", 0, null, new Bundle())).toJson().getString("Ad Error"));
        assertEquals(json.toString(2), info.toString());
        assertNull(ResponseInfo.fromInternal(null));
    }
}
