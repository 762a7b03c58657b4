/*
 * Credential of the public key type that keeps a response JSON string and throws unless the string
 * is non-empty and parses as a JSON object.
 */
package app.core;

import android.os.Bundle;

import org.json.JSONObject;

public final class PublicKeyCredentialResponse extends BaseCredential {
    public final String responseJson;

    public PublicKeyCredentialResponse(String responseJson, Bundle bundle) {
        super("androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL", bundle);
        this.responseJson = responseJson;
        if (!responseJson.isEmpty()) {
            try {
                // The parsed object is discarded, because parsing serves only as validation.
                new JSONObject(responseJson);
                return;
            } catch (Exception e) {
                // ignore
            }
        }
        throw new IllegalArgumentException("authenticationResponseJson must not be empty, and must be a valid JSON");
    }
}
