/*
 * Public-field holder of three boolean capability flags and two integer resolutions.
 */
package com.zennotec.services.bean;

public class WS_Feature {
    public boolean timestamp;
    public boolean mulitple;
    public boolean bmi;
    public int heightMR;// measurement resolution
    public int weightMR;
}
