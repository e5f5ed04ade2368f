// Stand-in for the IDE (IntelliJ Platform).
package com.intellij.xdebugger.evaluation;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.xdebugger.XSourcePosition;
import java.util.Collection;

/**
 * Lacks the platform class's document-building methods that call createExpressionCodeFragment.
 */
public abstract class XDebuggerEditorsProviderBase extends XDebuggerEditorsProvider {
    public abstract Collection<Language> getSupportedLanguages(Project project, XSourcePosition sourcePosition);

    public abstract PsiFile createExpressionCodeFragment(Project project, String text, PsiElement context, boolean isPhysical);
}
