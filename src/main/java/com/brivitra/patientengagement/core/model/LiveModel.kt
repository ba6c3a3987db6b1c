/*
 * Holds one value and pushes every assignment to the registered callbacks synchronously, on the
 * assigning thread and in registration order.
 */
package com.brivitra.patientengagement.core.model

/**
 * A small observable value holder: setting [value] tells every observer the new value.
 */
class LiveModel<T>(initialValue: T) {

    /**
     * A plain list, so adding the same callback twice makes it run twice per assignment.
     */
    private val observers = mutableListOf<(T) -> Unit>()

    var value: T = initialValue
        set(newValue) {
            // The field is stored before any observer runs, so an observer that reads value sees
            // the new value.
            field = newValue
            // Iterates over a copy, so an observer may add or remove observers while it is being
            // notified; such a change takes effect from the next assignment.
            observers.toList().forEach { it(newValue) }
        }

    fun addObserver(observer: (T) -> Unit) {
        observers += observer
    }

    fun removeObserver(observer: (T) -> Unit) {
        observers -= observer
    }
}
