/*
 * Server addresses; the update URL is built from the base once, at class load.
 */
package com.bsj.application;

public class TrackingApiConfig {
    public static String CLOUD_BASE_URL = "http://localhost:8080/";
    public static String BOYUN_UPDATE_URL = CLOUD_BASE_URL + "update/version.xml";
}
