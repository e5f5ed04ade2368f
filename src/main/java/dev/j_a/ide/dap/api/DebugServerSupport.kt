package dev.j_a.ide.dap.api

import com.intellij.lang.Language
import kotlinx.coroutines.CoroutineScope

/**
 * A plugin's support of one debug adapter.
 */
interface DebugServerSupport {
    val id: String

    /** Lives as long as the plugin. */
    val pluginScope: CoroutineScope

    /** The language of the expressions that the debugger evaluates. */
    val language: Language
}
