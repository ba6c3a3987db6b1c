/*
 * Lists the response body formats; JSON is its only constant.
 */
package com.brivitra.patientengagement.core.webservice.annotation;

/**
 * The format a web service response body is read in.
 */
public enum ResponseFormat {
    JSON
}
