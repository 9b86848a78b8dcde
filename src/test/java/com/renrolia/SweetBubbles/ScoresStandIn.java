/*
 * Gives tests a running scores server: the first call compiles the server source and loads it, and
 * every call starts a new server instance through its static start method, so each caller gets its
 * own server with its own empty data.
 */
package com.renrolia.SweetBubbles;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.tools.ToolProvider;

/** Compiles the scores-server stand-in of stubs/scores-server in this JVM and starts it on a free port of 127.0.0.1. */
public final class ScoresStandIn
{
    /**
     * Cached between calls and guarded by the synchronized start, so concurrent first calls
     * compile only once.
     */
    private static Class<?> serverClass;

    private ScoresStandIn() {}

    public static synchronized HttpServer start() throws Exception
    {
        if (serverClass == null) {
            File out = Files.createTempDirectory("scores-server").toFile();
            // A non-zero compiler exit status fails the calling test here; the relative source
            // path is resolved against the JVM's working directory.
            assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                    "-d", out.getPath(), "stubs/scores-server/ScoresServer.java"));
            serverClass = new URLClassLoader(new URL[] { out.toURI().toURL() }).loadClass("ScoresServer");
        }
        // Port 0 lets the system choose; read the chosen port from the returned server's address.
        return (HttpServer) serverClass.getMethod("start", int.class).invoke(null, 0);
    }
}
