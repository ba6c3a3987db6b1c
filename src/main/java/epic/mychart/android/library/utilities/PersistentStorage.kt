/*
 * Stores values for the persistent storage component API as strings in SharedPrefs, turning
 * objects into text first. Objects with a kotlinx serialization strategy become JSON, and Java
 * Serializable objects become Base64 text of an ObjectOutputStream stream. Every read goes through
 * getString and every write through putString, so all the methods share one key space. Encoding or
 * decoding errors are caught: reads then return null and writes pass null to putString.
 */
package epic.mychart.android.library.utilities

import com.brivitra.patientengagement.core.component.IPersistentStorageComponentAPI
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import kotlin.io.encoding.Base64

class PersistentStorage : IPersistentStorageComponentAPI {

    @Suppress("TooGenericExceptionCaught")
    override fun <T> getObject(
        key: String,
        deserializationStrategy: DeserializationStrategy<T>
    ): T? = getString(key)?.let { data ->
        try {
            // A decode failure returns null, the same result as a missing key, so callers cannot
            // tell the two apart.
            Json.decodeFromString(deserializationStrategy, data)
        } catch (e: Throwable) {
            null
        }
    }

    @Suppress("TooGenericExceptionCaught")
    override fun <T> putObject(
        key: String,
        obj: T?,
        serializationStrategy: SerializationStrategy<T>
    ) {
        if (obj != null) {
            // If encoding throws, value becomes null and null is still written for the key.
            val value = try {
                Json.encodeToString(serializationStrategy, obj)
            } catch (e: Throwable) {
                null
            }
            putString(key, value)
        } else {
            // A null value clears the stored one.
            remove(key)
        }
    }

    @Suppress("TooGenericExceptionCaught")
    override fun getSerializable(
        key: String,
        clazz: Class<*>
    ): Serializable? = getString(key)?.let { data ->
        try {
            // Expects the format putSerializable writes; if clazz.cast finds a different class, it
            // throws and the catch returns null.
            val decodedBytes = Base64.decode(data)
            ByteArrayInputStream(decodedBytes).use { stream ->
                clazz.cast(ObjectInputStream(stream).readObject()) as Serializable
            }
        } catch (e: Throwable) {
            null
        }
    }

    @Suppress("TooGenericExceptionCaught")
    override fun putSerializable(
        key: String,
        serializable: Serializable?
    ) {
        // Unlike putObject, a null serializable is not removed but serialized as a null reference.
        val value = try {
            ByteArrayOutputStream().use { bytesOutputStream ->
                val objectStream = ObjectOutputStream(bytesOutputStream)
                // The inner use closes the object stream, which flushes its buffered bytes, so
                // toByteArray must come after it.
                objectStream.use { objectOutputStream -> objectOutputStream.writeObject(serializable) }
                Base64.encode(bytesOutputStream.toByteArray())
            }
        } catch (e: Throwable) {
            null
        }
        putString(key, value)
    }

    /**
     * Removes the value associated with the provided [key] if it exists.
     */
    fun remove(key: String) {
        SharedPrefs.remove(key)
    }

    override fun putString(
        key: String,
        value: String?
    ) {
        SharedPrefs.putString(
            key,
            value
        )
    }

    override fun getString(
        key: String
    ): String? = SharedPrefs.getString(
        key,
        null
    )
}
