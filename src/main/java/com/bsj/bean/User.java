/*
 * Plain holder for the login fields JsApi parses from page JSON.
 */
package com.bsj.bean;

public class User {
    public int VehID;
    public String plate;
    public String psw;
    public String Cph;
}
