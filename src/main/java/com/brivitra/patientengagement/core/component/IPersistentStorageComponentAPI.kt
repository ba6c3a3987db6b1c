/*
 * Contract for durable storage in which each value is written and read under a string key. Object
 * values need matching serialization and deserialization strategies for the same type.
 */
package com.brivitra.patientengagement.core.component

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import java.io.Serializable

/**
 * Key-value storage that outlives the process: strings, objects through kotlinx.serialization and
 * Java Serializable values.
 */
interface IPersistentStorageComponentAPI : IComponentAPI {

    fun <T> getObject(key: String, deserializationStrategy: DeserializationStrategy<T>): T?

    fun <T> putObject(key: String, obj: T?, serializationStrategy: SerializationStrategy<T>)

    /**
     * The result is typed only as Serializable, so the caller casts it to the type named by clazz.
     */
    fun getSerializable(key: String, clazz: Class<*>): Serializable?

    fun putSerializable(key: String, serializable: Serializable?)

    fun putString(key: String, value: String?)

    fun getString(key: String): String?
}
