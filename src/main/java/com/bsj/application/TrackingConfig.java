/*
 * Download folder under Resource.FILE_PATH, computed once at class load.
 */
package com.bsj.application;

public class TrackingConfig {
    public static String DOCUMENT_FILE_PATH = Resource.FILE_PATH + "/download";
}
