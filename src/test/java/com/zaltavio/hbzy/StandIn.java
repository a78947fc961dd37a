package com.zaltavio.hbzy;

import java.io.IOException;

import standin.server.StandInServer;

/** The stand-in server for the tests: started once per JVM, with the app's server settings pointed at it. */
public final class StandIn {
    private static StandInServer server;

    public static synchronized StandInServer server() throws IOException {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("hbzy.server.url", server.baseUrl());
            System.setProperty("hbzy.analysis.server.url", server.baseUrl());
        }
        return server;
    }

    private StandIn() {
    }
}
