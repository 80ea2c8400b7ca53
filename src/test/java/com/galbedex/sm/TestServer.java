package com.galbedex.sm;

import com.galbedex.base.BaseNetConfig;

import stubserver.SmServer;

/**
 * Starts the stand-in server once, points the app's server setting at it, and on each later call
 * sets its state back to the seed data, so that no test sees what another posted.
 */
public final class TestServer {
    private static SmServer server;

    private TestServer() {
    }

    public static synchronized String start() {
        if (server == null) {
            server = SmServer.start(0);
            System.setProperty("sm.server.url", server.baseUrl());
        } else {
            server.reset();
        }
        BaseNetConfig.GET_URL_NEW = server.baseUrl();
        return server.baseUrl();
    }

    /** The app's latest version as the server has it (seeded equal to the app's own). */
    public static synchronized void setLatestVersion(int code, String name, boolean force) {
        server.setLatestVersion(code, name, force);
    }
}
