/*
 * Holds the text of a debugger expression with the file type and language it was created with,
 * reports them through PsiFile's getters and is its own containing file. The private constructor
 * leaves the companion's of as the only way to create one; the settings test builds a context
 * fragment with it and checks that a new fragment takes on its type.
 */
package dev.j_a.ide.dap.api.xdebug.editor

import com.intellij.lang.Language
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * The code fragment of a debugger expression: its [text], in the file type and language it was created with.
 */
class DebugProtocolCodeFragment private constructor(
    val project: Project,
    private val type: FileType,
    private val lang: Language,
    val text: String,
    val context: PsiElement?,
    val isPhysical: Boolean,
) : PsiFile {
    override fun getFileType(): FileType = type

    override fun getLanguage(): Language = lang

    override fun getContainingFile(): PsiFile = this

    companion object {
        fun of(
            project: Project,
            fileType: FileType,
            language: Language,
            text: String,
            context: PsiElement?,
            isPhysical: Boolean,
        ) = DebugProtocolCodeFragment(project, fileType, language, text, context, isPhysical)
    }
}
