// Stand-in for the IDE (IntelliJ Platform).
package com.intellij.execution;

public interface KillableProcess {
    boolean canKillProcess();

    void killProcess();
}
