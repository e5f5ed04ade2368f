// Stand-in for the IDE (IntelliJ Platform).
package com.intellij.execution.runners;

import com.intellij.openapi.project.Project;

public class ExecutionEnvironment {
    private final Project project;

    /**
     * IntelliJ has no project-only constructor.
     */
    public ExecutionEnvironment(Project project) { this.project = project; }

    public Project getProject() { return project; }
}
