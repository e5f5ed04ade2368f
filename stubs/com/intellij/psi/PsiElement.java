// Stand-in for the IDE (IntelliJ Platform).
package com.intellij.psi;

import com.intellij.lang.Language;

public interface PsiElement {
    PsiFile getContainingFile();

    Language getLanguage();
}
