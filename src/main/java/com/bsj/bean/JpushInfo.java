/*
 * Plain holder for the push-registration values that JsApi parses.
 */
package com.bsj.bean;

public class JpushInfo {
    public String sid;
    public String loginToken;
    public String mask;
    public String userId;
}
