// Stand-in for the IDE (IntelliJ Platform).
package com.intellij.xdebugger.frame.presentation;

public abstract class XValuePresentation {
    public interface XValueTextRenderer {
        void renderValue(String value);
    }
}
