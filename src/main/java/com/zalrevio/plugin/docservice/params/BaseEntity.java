package com.zalrevio.plugin.docservice.params;

/**
 * The document server and its credentials, common to every request (Gson bean).
 */
public class BaseEntity {
    private String serverUrl;
    private String token;
    private String tenantCode;

    public String getServerUrl() {
        return serverUrl;
    }

    public String getToken() {
        return token;
    }

    public String getTenantCode() {
        return tenantCode;
    }
}
