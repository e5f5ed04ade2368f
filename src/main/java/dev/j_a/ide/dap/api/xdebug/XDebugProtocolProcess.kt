package dev.j_a.ide.dap.api.xdebug

import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider
import dev.j_a.ide.dap.api.DebugServerConfiguration

/**
 * The IDE's debug process of a session, [configuration].
 */
open class XDebugProtocolProcess(
    session: XDebugSession,
    val configuration: DebugServerConfiguration<*>,
) : XDebugProcess(session) {
    override fun getEditorsProvider(): XDebuggerEditorsProvider =
        configuration.profileState.debuggerSettings.createEditorsProvider()

    /** Makes [child] a nested session of [configuration], which ends it first. */
    open fun initializeNewSession(child: DebugServerConfiguration<*>) {
        configuration.addNestedSession(child)
    }
}
