/*
 * Stand-in for the backend's client library (com.home.apisdk), which no registry serves. Written
 * only from the app's own calls.
 */
package com.home.apisdk.apiModel;

/**
 * Answer of GetValidateUserAsynTask: the authorisation "status" text ("OK" or "Unpaid").
 */
public class ValidateUserOutput {
    private String validuser_str = "";

    public String getValiduser_str() { return validuser_str; }
    public void setValiduser_str(String validuser_str) { this.validuser_str = validuser_str == null ? "" : validuser_str; }
}
