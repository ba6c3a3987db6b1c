/*
 * Lists the base url kinds; Interconnect is its only constant.
 */
package com.brivitra.patientengagement.core.webservice.annotation;

/**
 * The kind of base url a web service call is made against.
 */
public enum UrlType {
    Interconnect
}
