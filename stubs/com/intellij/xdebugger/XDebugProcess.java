// Stand-in for the IDE (IntelliJ Platform).
package com.intellij.xdebugger;

import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;

public abstract class XDebugProcess {
    private final XDebugSession session;

    protected XDebugProcess(XDebugSession session) { this.session = session; }

    public XDebugSession getSession() { return session; }

    public abstract XDebuggerEditorsProvider getEditorsProvider();
}
