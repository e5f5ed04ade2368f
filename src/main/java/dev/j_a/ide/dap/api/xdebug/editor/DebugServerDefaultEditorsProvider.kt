/*
 * Supplies debugger expression editors: the offered languages come from the registered debug
 * server supports, and each expression fragment takes the file type and language of the context
 * element's file, or plain text when that file is missing.
 */
package dev.j_a.ide.dap.api.xdebug.editor

import com.intellij.lang.Language
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.PlainTextFileType
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProviderBase
import dev.j_a.ide.dap.api.DebugServerSupportRegistry

/** Debugger editors provider offering the languages of all registered debug server supports, falling back to plain text. */
class DebugServerDefaultEditorsProvider : XDebuggerEditorsProviderBase() {
    override fun getFileType(): FileType = PlainTextFileType.INSTANCE

    /**
     * Collecting into a set drops duplicates when several supports share one language; the source
     * position does not affect the result.
     */
    override fun getSupportedLanguages(
        project: Project,
        sourcePosition: XSourcePosition?,
    ): Collection<Language> = DebugServerSupportRegistry.instance.registered
        .mapTo(mutableSetOf()) { it.language }

    override fun createExpressionCodeFragment(
        project: Project,
        text: String,
        context: PsiElement?,
        isPhysical: Boolean,
    ): PsiFile {
        // A null context, or one with no containing file, falls back to the plain text file type
        // from getFileType, and the next line falls back to the plain text language to match.
        val fileType = context?.containingFile?.fileType ?: this.fileType
        val language = context?.containingFile?.language ?: PlainTextLanguage.INSTANCE
        return DebugProtocolCodeFragment.of(project, fileType, language, text, context, isPhysical)
    }
}
