/*
 * Each call builds a new EnumSet, so changing a result never affects another caller.
 */
package com.brivitra.patientengagement.authentication.login.models

import java.util.EnumSet

/**
 * Turns a server bitmask into the set of enum constants whose bit is set: the constant with
 * ordinal i stands for bit i (1L shl i). Shared by the EpicServicesAvailable enums.
 */
internal fun <E : Enum<E>> enumSetFromMask(mask: Long, enumClass: Class<E>): EnumSet<E> {
    val set = EnumSet.noneOf(enumClass)
    for (constant in enumClass.enumConstants) {
        // Kotlin's shl uses only the low six bits of the count, so 1L shl 64 equals 1L; the
        // ordinal check keeps a 65th constant from reading bit 0. A mask of 6 adds ordinals 1 and
        // 2.
        if (constant.ordinal < Long.SIZE_BITS && (mask and (1L shl constant.ordinal)) != 0L) {
            set.add(constant)
        }
    }
    return set
}
