/*
 * Holds a URL, a response string and a response time as given to the package-private constructor,
 * exposing them through getters only.
 */
package com.solrevex.extension.mdm.services;

public class TestResult {
    private String url;
    private String response;
    private double responseTime;

    TestResult(String url, String response, double responseTime) {
        this.url = url;
        this.response = response;
        this.responseTime = responseTime;
    }

    public String getUrl() {
        return url;
    }

    public String getResponse() {
        return response;
    }

    public double getResponseTime() {
        return responseTime;
    }

}
