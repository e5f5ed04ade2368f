// Stand-in for the IDE (IntelliJ Platform).
package com.intellij.xdebugger;

import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;

public abstract class XDebugProcess {
    protected XDebugProcess(XDebugSession session) {}

    public abstract XDebuggerEditorsProvider getEditorsProvider();
}
