package com.brivitra.patientengagement.core.webservice;

/**
 * Response type for calls whose reply carries no data.
 */
public class EmptyResponse {
}
