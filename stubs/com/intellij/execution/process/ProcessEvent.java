// Stand-in for the IDE (IntelliJ Platform).
package com.intellij.execution.process;

/**
 * No source handler, unlike IntelliJ's ProcessEvent.
 */
public class ProcessEvent {
    private final String text;
    private final int exitCode;

    public ProcessEvent(String text, int exitCode) {
        this.text = text;
        this.exitCode = exitCode;
    }

    public String getText() { return text; }

    public int getExitCode() { return exitCode; }
}
