package com.lanronia.cinta.environment;

/**
 * Where the app and chat servers are: the system property "fcs.server"
 * (default http://127.0.0.1:8080/), always ending in "/". Type 0 is production, 1 shows debug toasts.
 */
public class FcsEnvironment {
    private static final FcsEnvironment APP_ENVIRONMENT = new FcsEnvironment();

    public static FcsEnvironment getAppEnvironment() {
        return APP_ENVIRONMENT;
    }

    public String getAppServerUrl() {
        String url = System.getProperty("fcs.server", "http://127.0.0.1:8080/");
        return url.endsWith("/") ? url : url + "/";
    }

    public String getChatServerUrl() {
        return getAppServerUrl();
    }

    public int getType() {
        return 0;
    }
}
