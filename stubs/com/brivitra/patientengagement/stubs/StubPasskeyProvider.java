// STAND-IN (not part of the app): the device's passkey provider under Robolectric. install(Context) switches off
// Robolectric's credential service (it never answers) so androidx.credentials finds this class through a
// service's meta-data. It answers a passkey creation with a registration carrying the request's challenge.
package com.brivitra.patientengagement.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.CancellationSignal;

import androidx.credentials.*;
import androidx.credentials.exceptions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.*;
import java.util.concurrent.Executor;

public final class StubPasskeyProvider implements CredentialProvider {
    /** Meta-data key androidx.credentials reads to find a provider class. */
    public static final String PROVIDER_KEY = "androidx.credentials.CREDENTIAL_PROVIDER_KEY";
    /** Request JSONs this provider was asked to answer, in order. */
    public static final List<String> requests = new Vector<>();

    /** Called by androidx.credentials through reflection. */
    public StubPasskeyProvider(Context context) {
    }

    public static void install(Context context) {
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        ServiceInfo service = new ServiceInfo();
        service.packageName = context.getPackageName();
        service.name = StubPasskeyProvider.class.getName() + "Service";
        service.applicationInfo = context.getApplicationInfo();
        service.metaData = new Bundle();
        service.metaData.putString(PROVIDER_KEY, StubPasskeyProvider.class.getName());
        shadowOf(context.getPackageManager()).addOrUpdateService(service);
    }

    @Override
    public boolean isAvailableOnDevice() {
        return true;
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal signal,
            Executor executor, CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        try {
            String json = ((CreatePublicKeyCredentialRequest) request).getRequestJson();
            requests.add(json);
            Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
            JsonObject clientData = new JsonObject();
            clientData.addProperty("type", "webauthn.create");
            clientData.addProperty("challenge",
                    JsonParser.parseString(json).getAsJsonObject().get("challenge").getAsString());
            // The origin ends in the package name, whereas on Android a platform passkey provider
            // puts a base64 hash of the app's signing certificate after android:apk-key-hash:.
            clientData.addProperty("origin", "android:apk-key-hash:" + context.getPackageName());
            JsonObject response = new JsonObject();
            response.addProperty("clientDataJSON", b64.encodeToString(clientData.toString().getBytes("UTF-8")));
            // The attestation object is fixed text rather than the CBOR-encoded attestation object
            // WebAuthn defines, so no public key can be read from it.
            response.addProperty("attestationObject", b64.encodeToString("stub attestation".getBytes()));
            response.add("transports", JsonParser.parseString("[\"internal\"]"));
            String id = b64.encodeToString(UUID.randomUUID().toString().getBytes());
            JsonObject registration = new JsonObject();
            registration.addProperty("id", id);
            registration.addProperty("rawId", id);
            registration.addProperty("type", "public-key");
            registration.add("response", response);
            registration.addProperty("authenticatorAttachment", "platform");
            registration.add("clientExtensionResults", new JsonObject());
            executor.execute(() -> callback.onResult(new CreatePublicKeyCredentialResponse(registration.toString())));
        } catch (Exception e) {
            executor.execute(() -> callback.onError(new CreateCredentialUnknownException(e.toString())));
        }
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal signal,
            Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        // Every sign-in request fails here, whereas a real provider answers a get request with a
        // saved passkey.
        executor.execute(() -> callback.onError(new GetCredentialUnsupportedException("Only creates passkeys")));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal signal,
            Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onError(new ClearCredentialUnsupportedException("Keeps no state")));
    }
}
