/*
 * Stand-in for the federation auth service that hands out temporary object-store credentials.
 */
package com.zalrevio.server;

import java.net.InetAddress;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Answers GET /federation/token on 127.0.0.1 with {accessKeyId, secretAccessKey, sessionToken} that S3Server accepts. */
public class FederationAuthServer {
    private final MockWebServer server = new MockWebServer();

    public static FederationAuthServer start() throws Exception {
        FederationAuthServer auth = new FederationAuthServer();
        auth.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!"/federation/token".equals(request.getPath())) {
                    return new MockResponse().setResponseCode(404);
                }
                return new MockResponse().setBody("{\"accessKeyId\":\"" + S3Server.ACCESS_KEY + "\",\"secretAccessKey\":\""
                        + S3Server.SECRET_KEY + "\",\"sessionToken\":\"token-" + System.currentTimeMillis() + "\"}");
            }
        });
        auth.server.start(InetAddress.getByName("127.0.0.1"), 0);
        return auth;
    }

    public String url() {
        return server.url("/federation/token").toString();
    }

    public void stop() throws Exception {
        server.shutdown();
    }
}
