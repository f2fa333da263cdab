package com.telvenia.radioxdevel;

import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the backend stand-in (stubs/backend) in a process of its own, once per test JVM, on the
 * port of the app's backend_base_url setting.
 */
final class Backend {
    private static boolean started;

    private Backend() {
    }

    /** The port of the backend_base_url setting (read from the resource file, before the app exists). */
    static int port() {
        try {
            String res = new String(Files.readAllBytes(new File("src/main/res/values/strings_utils.xml").toPath()));
            Matcher m = Pattern.compile("backend_base_url\"[^>]*>http://127\\.0\\.0\\.1:(\\d+)").matcher(res);
            return m.find() ? Integer.parseInt(m.group(1)) : 8624;
        } catch (java.io.IOException e) {
            return 8624;
        }
    }

    static synchronized void start() throws Exception {
        if (started || answers()) {
            started = true;
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-cp", "target/classes", "backend.RadioBackend", String.valueOf(port()))
                .redirectErrorStream(true).redirectOutput(new File("target/backend.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        for (int i = 0; i < 100 && !answers(); i++) {
            Thread.sleep(100);
        }
        started = true;
    }

    /** Has the backend refuse (503) the next requests for a path; 0 ends the refusals. */
    static void refuses(String path, int times) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + port() + "/fail?path=" + path + "&times="
                + times).openStream()) {
            in.readAllBytes();
        }
    }

    private static boolean answers() {
        try (Socket s = new Socket("127.0.0.1", port())) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
