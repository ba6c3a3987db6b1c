/*
 * Lists the request body formats; JSON is its only constant.
 */
package com.brivitra.patientengagement.core.webservice.annotation;

/**
 * The format a web service request body is written in.
 */
public enum RequestFormat {
    JSON
}
