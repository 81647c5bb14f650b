package com.pk.atouch;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Runs stubs/controller/Controller.java on a port of this machine (0: a free one) for one test. */
final class ControllerStandIn implements AutoCloseable {
    final Process process;
    final int port;
    private final Writer stdin;
    private final File log;

    ControllerStandIn() throws IOException {
        this(0);
    }

    ControllerStandIn(int port) throws IOException {
        this(port, "stubs/controller/house.txt");
    }

    /** The same on another house file (its lines as in house.txt). */
    ControllerStandIn(int port, String house) throws IOException {
        log = File.createTempFile("controller", ".log");
        log.deleteOnExit();
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/controller/Controller.java", "" + port, house)
                .redirectError(log).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = out.readLine();
        if (line == null || !line.startsWith("listening "))
            throw new IOException("controller stand-in did not start: " + line);
        this.port = Integer.parseInt(line.substring("listening ".length()).trim());
        stdin = new OutputStreamWriter(process.getOutputStream());
    }

    /** A house file for the stand-in, its lines as in house.txt. */
    static String house(String... lines) throws IOException {
        File file = File.createTempFile("house", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), Arrays.asList(lines));
        return file.getPath();
    }

    /** Types a line on the stand-in's standard input: what happens in the house. */
    void type(String line) throws IOException {
        stdin.write(line + "\n");
        stdin.flush();
    }

    /** Whether the stand-in has been sent this request (its log shows each one deciphered). */
    boolean received(String request) {
        List<String> lines;
        try {
            lines = Files.readAllLines(log.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String line : lines)
            if (line.startsWith("<- ") && line.endsWith(request))
                return true;
        return false;
    }

    @Override
    public void close() {
        process.destroy();
    }
}
