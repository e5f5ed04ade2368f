// Stand-in for the IDE (IntelliJ Platform).
package com.intellij.execution.configurations;

import java.io.IOException;
import java.io.UncheckedIOException;

public class GeneralCommandLine {
    private final ProcessBuilder builder;

    public GeneralCommandLine(String... command) { builder = new ProcessBuilder(command); }

    public GeneralCommandLine withEnvironment(String name, String value) {
        builder.environment().put(name, value);
        return this;
    }

    /**
     * Start failures come out as UncheckedIOException here; IntelliJ's createProcess throws the
     * checked ExecutionException.
     */
    public Process createProcess() {
        try {
            return builder.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
