package com.brivitra.patientengagement.core.component;

/**
 * Marker for the APIs that components publish through {@link ComponentAPIProvider}.
 */
public interface IComponentAPI {
}
