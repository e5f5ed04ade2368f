// Stand-in for the IDE (IntelliJ Platform).
package com.intellij.xdebugger;

public interface XDebugSession {}
