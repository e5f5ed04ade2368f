// Stand-in for the IDE (IntelliJ Platform).
package com.intellij.openapi.fileTypes;

public interface FileType {}
