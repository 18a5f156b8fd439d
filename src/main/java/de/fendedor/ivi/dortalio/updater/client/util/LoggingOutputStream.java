package de.fendedor.ivi.dortalio.updater.client.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.slf4j.Logger;

/**
 * An output stream that logs each line written to it.
 */
public class LoggingOutputStream extends OutputStream {

    private final ByteArrayOutputStream line = new ByteArrayOutputStream();
    private final Consumer<String>      sink;

    private LoggingOutputStream(Consumer<String> sink) {
        this.sink = sink;
    }

    /**
     * Replaces System.out and System.err by streams that log each line: info for out, error for
     * err.
     */
    public static void redirectSysOutAndSysErr(Logger logger) {
        System.setOut(new PrintStream(new LoggingOutputStream(logger::info), true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(new LoggingOutputStream(logger::error), true, StandardCharsets.UTF_8));
    }

    @Override
    public synchronized void write(int b) {
        if (b == '\n') {
            flushLine();
        } else if (b != '\r') {
            line.write(b);
        }
    }

    private void flushLine() {
        sink.accept(line.toString(StandardCharsets.UTF_8));
        line.reset();
    }

    @Override
    public synchronized void flush() {
        // A print stream flushes after every println, so only complete lines are logged here.
    }
}
