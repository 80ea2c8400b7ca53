package com.galbedex.sm;

import com.galbedex.base.BaseNetConfig;

import stubserver.SmServer;

/** Starts the stand-in server once and points the app's server setting at it. */
public final class TestServer {
    private static SmServer server;

    private TestServer() {
    }

    public static synchronized String start() {
        if (server == null) {
            server = SmServer.start(0);
            System.setProperty("sm.server.url", server.baseUrl());
        }
        BaseNetConfig.GET_URL_NEW = server.baseUrl();
        return server.baseUrl();
    }
}
