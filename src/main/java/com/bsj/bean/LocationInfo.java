/*
 * Plain holder for a latitude and longitude parsed from page JSON.
 */
package com.bsj.bean;

public class LocationInfo {
    public double lat;
    public double lon;
}
