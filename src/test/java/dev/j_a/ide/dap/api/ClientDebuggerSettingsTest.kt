/*
 * Checks the rules of ClientDebuggerSettings on hand-built DAP scopes and variables. The rules
 * cover which scopes the frame view hides, inlines or expands and how it counts their variables,
 * and when a value is left to evaluate on demand. They also cover how variable types, values and
 * icons render, and which languages and file types expression editors use. The helpers scope,
 * variable and hint fill only the fields these rules read. frameView comes from a subclass that
 * overrides a single rule, so the other frame view rules checked are inherited.
 */
package dev.j_a.ide.dap.api

import com.google.gson.Gson
import com.intellij.icons.AllIcons.Nodes
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.PlainTextFileType
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.project.Project
import com.intellij.ui.LayeredIcon
import dev.j_a.ide.dap.api.xdebug.editor.DebugProtocolCodeFragment
import dev.j_a.ide.dap.api.xdebug.editor.DebugServerDefaultEditorsProvider
import example.DebugpySupport
import example.PythonLanguage
import org.eclipse.lsp4j.debug.Scope
import org.eclipse.lsp4j.debug.Variable
import org.eclipse.lsp4j.debug.VariablePresentationHint
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class ClientDebuggerSettingsTest {
    /** A plugin's settings, which change one rule and keep the others. */
    private val frameView = object : ClientDebuggerSettings() {
        // Only showScopeInlined changes: it is true just for scopes hinted "registers".
        override val frameView = object : DebuggerFrameView() {
            override fun showScopeInlined(scope: Scope) = scope.presentationHint == "registers"
        }
    }.frameView
    private val rendering = ClientDebuggerSettings.Default.variableRendering

    private fun scope(named: Int?, indexed: Int?, hint: String? = null) = Scope().apply {
        namedVariables = named
        indexedVariables = indexed
        presentationHint = hint
    }

    private fun variable(value: String, type: String? = null, hint: VariablePresentationHint? = null) =
        Variable().apply {
            this.value = value
            this.type = type
            presentationHint = hint
        }

    private fun hint(kind: String?, vararg attributes: String, visibility: String? = null) =
        VariablePresentationHint().also {
            it.kind = kind
            // With no attributes passed, this is an empty array, not null.
            it.attributes = arrayOf(*attributes)
            it.visibility = visibility
        }

    @Test
    fun `frame view hides empty scopes, expands locals, counts variables and defers values`() {
        // The test expects (0, 0) hidden but (0, null) shown: an unknown indexed count does not
        // make a scope empty.
        assertTrue(frameView.hideScope(scope(0, 0)))
        assertFalse(frameView.hideScope(scope(0, null)))
        assertTrue(frameView.showScopeInlined(scope(1, 0, "registers")))
        // The hint matches case-sensitively: "locals" expands by default, "Locals" does not.
        assertTrue(frameView.showScopeExpandedByDefault(scope(1, null, "locals")))
        assertFalse(frameView.showScopeExpandedByDefault(scope(1, null, "Locals")))
        // Named and indexed counts add up, 3 + 2 giving "5 variables"; with neither count there is
        // no comment.
        assertEquals("5 variables", frameView.getScopeComment(scope(3, 2)))
        assertNull(frameView.getScopeComment(scope(null, null)))
        // Values that are missing, long or lazy are evaluated on demand
        assertTrue(frameView.showEvaluateOnDemand(Gson().fromJson("{}", Variable::class.java)))
        // The bound is 1000 characters: a value of 1001 is deferred, one of 1000 is shown.
        assertTrue(frameView.showEvaluateOnDemand(variable("x".repeat(1001))))
        assertFalse(frameView.showEvaluateOnDemand(variable("x".repeat(1000))))
        // A short value is still deferred when its hint marks it lazy.
        assertTrue(frameView.showEvaluateOnDemand(variable("1", hint = VariablePresentationHint().apply { lazy = true })))
    }

    @Test
    fun `variable rendering matches types exactly, a missing type too, and renders the value unchanged`() {
        // Type names match exactly: "int" is numeric, "Int" is not, and a variable without a type
        // is not numeric either.
        assertTrue(rendering.isNumericVariableType(variable("1", "int")))
        assertFalse(rendering.isNumericVariableType(variable("1", "Int")))
        assertTrue(rendering.isStringVariableType(variable("a", "string")))
        assertFalse(rendering.isNumericVariableType(variable("1")))
        val rendered = mutableListOf<String>()
        // The consumer is expected to receive the value text once, with its quotes and space kept.
        rendering.renderVariableValue({ rendered += it }, variable("'a b'", "str"))
        assertEquals(listOf("'a b'"), rendered)
    }

    @Test
    fun `icons follow the hint's kind, then its attributes, with its visibility as an overlay`() {
        fun icon(hint: VariablePresentationHint?) = rendering.getIcon(variable("1", hint = hint))
        assertNull(icon(null))
        // Kind "property" with "static" gives a static property icon, read-only for "readOnly" and
        // read-write for "constant"; "constant" without "static" gives the plain constant icon.
        assertSame(Nodes.PropertyReadStatic, icon(hint("property", "readOnly", "static")))
        assertSame(Nodes.PropertyReadWriteStatic, icon(hint("property", "constant", "static")))
        assertSame(Nodes.Constant, icon(hint("property", "constant")))
        // With no kind the attributes decide: "static" alone gives the variable icon, and
        // visibility "friend" adds no overlay.
        assertSame(Nodes.Variable, icon(hint(null, "static", visibility = "friend")))
        // A private method gets a LayeredIcon: the method icon with the private icon over it.
        val layered = icon(hint("method", visibility = "private")) as LayeredIcon
        assertArrayEquals(arrayOf(Nodes.Method, Nodes.Private), layered.allLayers)
    }

    @Test
    fun `expression editors offer the registered languages, in the context file's type`() {
        // The registry's set keeps a single entry when DebugpySupport is added more than once, as
        // main also adds it.
        DebugServerSupportRegistry.instance.registered += DebugpySupport
        val provider = ClientDebuggerSettings.Default.createEditorsProvider() as DebugServerDefaultEditorsProvider
        val project = object : Project {}
        assertTrue(PythonLanguage in provider.getSupportedLanguages(project, null))
        // With no context the fragment is plain text in both file type and language.
        val plain = provider.createExpressionCodeFragment(project, "n + 1", null, false) as DebugProtocolCodeFragment
        assertEquals(listOf("n + 1", PlainTextFileType.INSTANCE, PlainTextLanguage.INSTANCE), plain.run { listOf(text, fileType, language) })
        val python = DebugProtocolCodeFragment.of(project, object : FileType {}, PythonLanguage, "", null, true)
        // With a context fragment, the new fragment takes the context's file type and language.
        val fragment = provider.createExpressionCodeFragment(project, "s", python, false)
        assertEquals(listOf(python.fileType, PythonLanguage), listOf(fragment.fileType, fragment.language))
    }
}
