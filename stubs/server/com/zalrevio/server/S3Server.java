/*
 * Stand-in for the MinIO/S3 object store: runs the npm package s3rver (stubs/s3rver/start.js) on 127.0.0.1.
 */
package com.zalrevio.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** An s3rver process on an ephemeral port of 127.0.0.1, with the given buckets; its keys are ACCESS_KEY/SECRET_KEY. */
public class S3Server {
    public static final String ACCESS_KEY = "S3RVER";
    public static final String SECRET_KEY = "S3RVER";
    private static final File DIR = new File("stubs/s3rver");

    private Process process;
    private int port;

    public static S3Server start(String... buckets) throws Exception {
        if (!new File(DIR, "node_modules/.bin/s3rver").exists()) {
            // npm's output goes to a file: written to the test JVM's stdout it corrupts surefire's channel
            File log = new File("target/npm-ci.log");
            if (new ProcessBuilder("npm", "ci", "--no-audit", "--no-fund").directory(DIR).redirectErrorStream(true)
                    .redirectOutput(log).start().waitFor() != 0) {
                throw new IOException("npm ci failed in " + DIR + ", see " + log);
            }
        }
        S3Server server = new S3Server();
        List<String> cmd = new ArrayList<>(Arrays.asList("node", "start.js", Files.createTempDirectory("s3rver").toString()));
        cmd.addAll(Arrays.asList(buckets));
        server.process = new ProcessBuilder(cmd).directory(DIR).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.process.getInputStream()));
        Pattern listening = Pattern.compile("listening on 127\\.0\\.0\\.1:(\\d+)");
        for (String line; (line = out.readLine()) != null; ) {
            Matcher m = listening.matcher(line);
            if (m.find()) {
                server.port = Integer.parseInt(m.group(1));
                return server;
            }
        }
        throw new IOException("s3rver did not start");
    }

    public String endPoint() {
        return "http://127.0.0.1:" + port;
    }

    public void stop() {
        process.destroy();
    }
}
