// Stand-in for the IDE (IntelliJ Platform).
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;

public interface PsiFile extends PsiElement {
    FileType getFileType();
}
