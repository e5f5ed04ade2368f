/*
 * Controls how a debug-adapter-backed debugger shows stack frames, scopes, variables and values in
 * the IDE. Callers customize it by subclassing and overriding open members, and the Default object
 * serves as the baseline. Frame and scope decisions live in DebuggerFrameView.
 * DebuggerVariableRendering holds the owning settings and forwards type checks, type names and
 * icons to that settings' valueRendering. As a result, a variable's presentation depends on both
 * renderers.
 */
package dev.j_a.ide.dap.api

import com.intellij.icons.AllIcons
import com.intellij.ui.LayeredIcon
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider
import com.intellij.xdebugger.frame.presentation.XValuePresentation
import dev.j_a.ide.dap.api.xdebug.editor.DebugServerDefaultEditorsProvider
import dev.j_a.ide.dap.client.DapClientMessages
import org.eclipse.lsp4j.debug.Scope
import org.eclipse.lsp4j.debug.StackFrameFormat
import org.eclipse.lsp4j.debug.Variable
import org.eclipse.lsp4j.debug.VariablePresentationHint
import javax.swing.Icon

open class ClientDebuggerSettings {

    /**
     * Shared instance with no overrides, used when no custom settings are supplied.
     */
    object Default: ClientDebuggerSettings()

    /**
     * Every settings instance that keeps this default points at the same companion-held frame
     * view.
     */
    open val frameView: DebuggerFrameView = DebuggerFrameView.default
    open val valueRendering: DebuggerValueRendering.Default = DebuggerValueRendering.Default
    /**
     * Passing this during construction is safe here because the renderer only reads
     * settings.valueRendering inside its methods, after construction has finished.
     */
    open val variableRendering: DebuggerVariableRendering = DebuggerVariableRendering(this)

    open class DebuggerFrameView {
        companion object {
            /**
             * Shared default instance. JvmStatic lets Java callers reach it as a static getter.
             */
            @JvmStatic
            val default: DebuggerFrameView = DebuggerFrameView()
        }

        // Requests line and module in frame names but leaves out every kind of parameter detail.
        open val stackFrameFormat: StackFrameFormat = StackFrameFormat().apply {
            line = true
            module = true
            parameterNames = false
            parameterTypes = false
            parameters = false
        }

        // A scope is hidden only when both counts are exactly zero. A null count compares unequal
        // to 0, so a scope with unknown counts stays visible.
        fun hideScope(scope: Scope): Boolean =
          scope.namedVariables == 0 && scope.indexedVariables == 0

        open fun showScopeInlined(scope: Scope): Boolean = false
        // Only scopes hinted as "locals" start expanded, and the comparison is exact and
        // case-sensitive.
        open fun showScopeExpandedByDefault(scope: Scope): Boolean = scope.presentationHint == "locals"
        open fun getScopeGroupIcon(scope: Scope): Icon? = AllIcons.Debugger.Value

        // A missing count is treated as 0, so indexed null plus named 5 gives 5. When both counts
        // are null, no comment is shown.
        open fun getScopeComment(scope: Scope): String? =
          if (scope.indexedVariables != null || scope.namedVariables != null) {
              DapClientMessages.i18n(
                  "debugger.scopeVariables.comment",
                  (scope.indexedVariables ?: 0) + (scope.namedVariables ?: 0)
              )
          } else {
              null
          }

        open fun isRestoreScopeExpansion(scope: Scope): Boolean = true

        // Missing or long values are evaluated on demand, as are values hinted as lazy
        open fun showEvaluateOnDemand(variable: Variable): Boolean =
          variable.value.let { it == null || it.length > 1000 } || variable.presentationHint?.lazy == true

        // Editing is offered for every variable unless a subclass narrows it.
        open fun isSetVariableSupported(variable: Variable): Boolean = true
        open fun isSetExpressionSupported(variable: Variable): Boolean = true
    }

    open class DebuggerVariableRendering(val settings: ClientDebuggerSettings) {

        open fun getTypeName(variable: Variable): String? =
            settings.valueRendering.getTypeName(variable.type)

        open fun isNumericVariableType(variable: Variable): Boolean =
            settings.valueRendering.isNumericVariableType(variable.type)

        open fun isStringVariableType(variable: Variable): Boolean =
            settings.valueRendering.isStringVariableType(variable.type)

        /**
         * Render the [variable]'s value into the [renderer].
         */
        open fun renderVariableValue(renderer: XValuePresentation.XValueTextRenderer, variable: Variable) {
            // The adapter's value string is shown unchanged, with no type-based formatting.
            renderer.renderValue(variable.value)
        }

        open fun getIcon(variable: Variable): Icon? {
            // Without a presentation hint there is no icon at all, not even the generic variable
            // icon.
            val hint = variable.presentationHint ?: return null
            return settings.valueRendering.getIcon(hint)
        }
    }

    open class DebuggerValueRendering {
        object Default : DebuggerValueRendering()

        /**
         * Return the corresponding icon for the variable.
         * The base implementation processes the `presentationHint` kind, attributes and visibility with
         * the usual meaning.
         */
        open fun getIcon(presentationHint: VariablePresentationHint): Icon? {
            /**
             * Null attributes become an empty set, so each contains check below simply fails.
             */
            val attributes = presentationHint.attributes?.toSet() ?: emptySet()
            val icon: Icon = when (presentationHint.kind) {
                "property" -> when {
                    // readOnly is checked before static, so readOnly with static gives
                    // PropertyReadStatic, static alone gives the read-write static icon, and
                    // constant is only considered when neither is present.
                    attributes.contains("readOnly") ->
                        if (attributes.contains("static")) AllIcons.Nodes.PropertyReadStatic
                        else AllIcons.Nodes.PropertyRead
                    attributes.contains("static") -> AllIcons.Nodes.PropertyReadWriteStatic
                    attributes.contains("constant") -> AllIcons.Nodes.Constant
                    else -> AllIcons.Nodes.Property
                }
                "method" -> AllIcons.Nodes.Method
                "class" -> AllIcons.Nodes.Class
                "interface" -> AllIcons.Nodes.Interface
                "mostDerivedClass" -> AllIcons.Nodes.ModelClass
                "baseClass" -> AllIcons.Nodes.Class
                "innerClass" -> AllIcons.Nodes.AnonymousClass
                else -> AllIcons.Nodes.Variable
            }
            /**
             * An unknown or missing visibility yields null, which leaves the kind icon without an
             * overlay.
             */
            val visibilityIcon = when (presentationHint.visibility) {
                "public" -> AllIcons.Nodes.Public
                "private" -> AllIcons.Nodes.Private
                "protected" -> AllIcons.Nodes.Protected
                "internal" -> AllIcons.Nodes.Package
                else -> null
            }
            return if (visibilityIcon != null) {
                // Stacks the visibility icon on top of the kind icon. For example, kind "method"
                // with visibility "private" gives Method overlaid with Private.
                LayeredIcon.layeredIcon(arrayOf(icon, visibilityIcon))
            } else {
                icon
            }
        }

        /**
         * Both checks are exact, case-sensitive matches, so "Int" or "integer" do not count.
         */
        open fun isNumericVariableType(typeName: String?): Boolean = typeName == "int"
        open fun isStringVariableType(typeName: String?): Boolean = typeName == "string"
        /**
         * Passes the adapter's type name through unchanged, and null stays null.
         */
        open fun getTypeName(typeName: String?): String? = typeName
    }

    /**
     * Each call builds a new provider instead of reusing one.
     */
    open fun createEditorsProvider(): XDebuggerEditorsProvider = DebugServerDefaultEditorsProvider()

}
