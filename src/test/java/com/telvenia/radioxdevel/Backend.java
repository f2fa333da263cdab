package com.telvenia.radioxdevel;

import java.io.File;
import java.net.Socket;

/** Starts the backend stand-in (stubs/backend) in a process of its own, once per test JVM. */
final class Backend {
    static final String BASE = "http://127.0.0.1:8624";
    private static boolean started;

    private Backend() {
    }

    static synchronized void start() throws Exception {
        if (started || answers()) {
            started = true;
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-cp", "target/classes", "backend.RadioBackend")
                .redirectErrorStream(true).redirectOutput(new File("target/backend.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        for (int i = 0; i < 100 && !answers(); i++) {
            Thread.sleep(100);
        }
        started = true;
    }

    private static boolean answers() {
        try (Socket s = new Socket("127.0.0.1", 8624)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
