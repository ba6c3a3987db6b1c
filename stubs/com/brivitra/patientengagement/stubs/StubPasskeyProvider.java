// STAND-IN (not part of the app): the device's passkey provider, for tests under Robolectric.
// androidx.credentials finds it through a service's meta-data once install(Context) has switched
// off Robolectric's framework credential service (which never answers). It answers a passkey
// creation request with a registration response built from the request's challenge.
package com.brivitra.patientengagement.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.CancellationSignal;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CreatePublicKeyCredentialRequest;
import androidx.credentials.CreatePublicKeyCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.ClearCredentialUnsupportedException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnknownException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialUnsupportedException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowServiceManager;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * A passkey provider in the device: creates a new key pair per request and answers with a WebAuthn
 * registration response ("none" attestation) whose clientDataJSON carries the request's challenge.
 */
public final class StubPasskeyProvider implements CredentialProvider {

    /** Meta-data key androidx.credentials reads to find a provider class. */
    public static final String PROVIDER_KEY = "androidx.credentials.CREDENTIAL_PROVIDER_KEY";

    /** Request JSONs this provider was asked to answer, in order (for tests). */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Base64.Encoder B64URL = Base64.getUrlEncoder().withoutPadding();

    /** Called by androidx.credentials' CredentialProviderFactory through reflection. */
    public StubPasskeyProvider(Context context) {
    }

    /**
     * Makes androidx.credentials use this provider: the framework credential service is made
     * unavailable, and a service of the app package names this class in its meta-data.
     */
    public static void install(Context context) {
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        ServiceInfo service = new ServiceInfo();
        service.packageName = context.getPackageName();
        service.name = StubPasskeyProvider.class.getName() + "Service";
        service.applicationInfo = context.getApplicationInfo();
        service.exported = false;
        service.metaData = new Bundle();
        service.metaData.putString(PROVIDER_KEY, StubPasskeyProvider.class.getName());
        shadowOf(context.getPackageManager()).addOrUpdateService(service);
    }

    @Override
    public boolean isAvailableOnDevice() {
        return true;
    }

    @Override
    public void onCreateCredential(Context callingContext, CreateCredentialRequest request,
            CancellationSignal cancellationSignal, Executor executor,
            CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        if (!(request instanceof CreatePublicKeyCredentialRequest)) {
            executor.execute(() -> callback.onError(
                    new CreateCredentialUnsupportedException("Only passkeys are supported")));
            return;
        }
        String requestJson = ((CreatePublicKeyCredentialRequest) request).getRequestJson();
        requests.add(requestJson);
        String registration;
        try {
            registration = register(requestJson, callingContext.getPackageName());
        } catch (Exception e) {
            executor.execute(() -> callback.onError(new CreateCredentialUnknownException(e.toString())));
            return;
        }
        CreateCredentialResponse response = new CreatePublicKeyCredentialResponse(registration);
        executor.execute(() -> callback.onResult(response));
    }

    /** Builds the registration response JSON for a WebAuthn creation options JSON. */
    static String register(String requestJson, String packageName) throws Exception {
        JsonObject options = JsonParser.parseString(requestJson).getAsJsonObject();
        String challenge = string(options, "challenge");
        if (challenge == null || challenge.isEmpty()) {
            throw new IllegalArgumentException("The request has no challenge");
        }
        JsonObject rp = options.has("rp") ? options.getAsJsonObject("rp") : new JsonObject();
        String rpId = string(rp, "id") != null ? string(rp, "id") : "localhost";

        byte[] credentialId = new byte[16];
        RANDOM.nextBytes(credentialId);
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");

        JsonObject clientData = new JsonObject();
        clientData.addProperty("type", "webauthn.create");
        clientData.addProperty("challenge", challenge);
        clientData.addProperty("origin", "android:apk-key-hash:"
                + B64URL.encodeToString(sha256.digest(packageName.getBytes(StandardCharsets.UTF_8))));
        byte[] clientDataBytes = clientData.toString().getBytes(StandardCharsets.UTF_8);

        JsonObject inner = new JsonObject();
        inner.addProperty("clientDataJSON", B64URL.encodeToString(clientDataBytes));
        inner.addProperty("attestationObject", B64URL.encodeToString(
                attestationObject(sha256.digest(rpId.getBytes(StandardCharsets.UTF_8)), credentialId)));
        JsonObject registration = new JsonObject();
        registration.addProperty("id", B64URL.encodeToString(credentialId));
        registration.addProperty("rawId", B64URL.encodeToString(credentialId));
        registration.addProperty("type", "public-key");
        registration.add("response", inner);
        return registration.toString();
    }

    /** CBOR {"fmt":"none","attStmt":{},"authData":...} with a fresh P-256 public key. */
    private static byte[] attestationObject(byte[] rpIdHash, byte[] credentialId) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        ECPublicKey key = (ECPublicKey) generator.generateKeyPair().getPublic();

        ByteArrayOutputStream cose = new ByteArrayOutputStream();
        cose.write(0xA5);                    // map(5)
        cose.write(0x01); cose.write(0x02);  // kty: EC2
        cose.write(0x03); cose.write(0x26);  // alg: -7 (ES256)
        cose.write(0x20); cose.write(0x01);  // crv: P-256
        cose.write(0x21); cborBytes(cose, fixed32(key.getW().getAffineX()));
        cose.write(0x22); cborBytes(cose, fixed32(key.getW().getAffineY()));

        ByteArrayOutputStream authData = new ByteArrayOutputStream();
        authData.write(rpIdHash);
        authData.write(0x45);                // flags: user present, user verified, attested data
        authData.write(new byte[4]);         // sign count
        authData.write(new byte[16]);        // AAGUID
        authData.write(credentialId.length >> 8);
        authData.write(credentialId.length);
        authData.write(credentialId);
        authData.write(cose.toByteArray());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xA3);                     // map(3)
        cborText(out, "fmt");
        cborText(out, "none");
        cborText(out, "attStmt");
        out.write(0xA0);                     // map(0)
        cborText(out, "authData");
        cborBytes(out, authData.toByteArray());
        return out.toByteArray();
    }

    private static byte[] fixed32(BigInteger value) {
        byte[] raw = value.toByteArray();
        byte[] out = new byte[32];
        int n = Math.min(raw.length, 32);
        System.arraycopy(raw, raw.length - n, out, 32 - n, n);
        return out;
    }

    private static void cborText(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        cborHeader(out, 0x60, bytes.length);
        out.writeBytes(bytes);
    }

    private static void cborBytes(ByteArrayOutputStream out, byte[] bytes) {
        cborHeader(out, 0x40, bytes.length);
        out.writeBytes(bytes);
    }

    private static void cborHeader(ByteArrayOutputStream out, int majorType, int length) {
        if (length < 24) {
            out.write(majorType | length);
        } else if (length < 256) {
            out.write(majorType | 24);
            out.write(length);
        } else {
            out.write(majorType | 25);
            out.write(length >> 8);
            out.write(length);
        }
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    @Override
    public void onGetCredential(Context callingContext, GetCredentialRequest request,
            CancellationSignal cancellationSignal, Executor executor,
            CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        executor.execute(() -> callback.onError(
                new GetCredentialUnsupportedException("The stand-in provider only creates passkeys")));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onError(
                new ClearCredentialUnsupportedException("The stand-in provider keeps no credential state")));
    }
}
