// Stand-in for the IDE (IntelliJ Platform).
package com.intellij.openapi.project;

public interface Project {}
