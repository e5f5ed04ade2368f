package dev.j_a.ide.dap.api

import com.intellij.execution.process.ProcessHandler

/**
 * A started debug adapter, shared by a main session and its child sessions.
 *
 * @property adapterProcessHandler The adapter's process, where the IDE started it.
 * @property debugAdapterShutdown Ends the adapter; called when the main session shuts down.
 */
interface DebugAdapterConfiguration {
    val adapterProcessHandler: ProcessHandler?
    val debugAdapterShutdown: () -> Unit
}
