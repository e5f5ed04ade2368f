// Stand-in for the IDE (IntelliJ Platform).
package com.intellij.execution.process;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Starts the command line's process and hands its output on in chunks as they arrive, not in lines. */
public class OSProcessHandler extends ProcessHandler {
    private final Process process;

    public OSProcessHandler(GeneralCommandLine commandLine) { process = commandLine.createProcess(); }

    /**
     * Fixed UTF-8; IntelliJ's handler takes the command line's charset.
     */
    public Charset getCharset() { return StandardCharsets.UTF_8; }

    @Override
    public OutputStream getProcessInput() { return process.getOutputStream(); }

    @Override
    public void destroyProcess() { process.destroy(); }

    @Override
    public void startNotify() {
        Thread out = read(process.getInputStream(), ProcessOutputTypes.STDOUT);
        Thread err = read(process.getErrorStream(), ProcessOutputTypes.STDERR);
        Thread.ofPlatform().daemon().start(() -> {
            try {
                int exitCode = process.waitFor();
                // Each reader gets at most a second, so late output can follow the termination
                // event; IntelliJ's handler waits for its readers.
                out.join(1000);
                err.join(1000);
                notifyProcessTerminated(exitCode);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    private Thread read(InputStream stream, Key<?> outputType) {
        return Thread.ofPlatform().daemon().start(() -> {
            char[] buffer = new char[8192];
            try (Reader reader = new InputStreamReader(stream, getCharset())) {
                for (int n; (n = reader.read(buffer)) > 0; ) notifyTextAvailable(new String(buffer, 0, n), outputType);
            } catch (IOException ignored) {
                // the process closed its output
            }
        });
    }
}
