// Stand-in for the IDE (IntelliJ Platform).
package com.intellij.execution.process;

import com.intellij.openapi.project.Project;

/** Tells the process's console the exit code that the process ended with. */
public final class ProcessTerminatedListener {
    public static void attach(ProcessHandler handler, Project project) {
        handler.addProcessListener(new ProcessListener() {
            @Override
            public void processTerminated(ProcessEvent event) {
                handler.notifyTextAvailable("Process finished with exit code " + event.getExitCode(), ProcessOutputTypes.SYSTEM);
            }
        });
    }
}
