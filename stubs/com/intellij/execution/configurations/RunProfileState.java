// Stand-in for the IDE (IntelliJ Platform).
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.runners.ProgramRunner;

public interface RunProfileState {
    /**
     * Declares no ExecutionException, unlike IntelliJ's.
     */
    ExecutionResult execute(Executor executor, ProgramRunner<?> runner);
}
