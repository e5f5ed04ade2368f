// Stand-in for the IDE (IntelliJ Platform).
package com.intellij.execution.runners;

public interface ProgramRunner<Settings> {}
