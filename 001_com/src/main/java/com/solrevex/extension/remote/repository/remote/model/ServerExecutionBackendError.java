/*
 * Jackson target for an executions-service error body: code and message are read as strings, even
 * a numeric-looking code such as -1, and any other fields are dropped.
 */
package com.solrevex.extension.remote.repository.remote.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The error body the server's executions services answer with, e.g. {"code":"-1","message":"..."}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerExecutionBackendError {

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
