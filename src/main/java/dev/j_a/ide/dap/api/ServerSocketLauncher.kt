/*
 * Wraps a debug launcher so that shutting it down runs the supplied hook first and then cancels
 * the listening task it started.
 */
package dev.j_a.ide.dap.api

import dev.j_a.ide.lsp4j.jsonrpc.ShutdownAwareLauncher
import dev.j_a.ide.lsp4j.runSafely
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer
import org.eclipse.lsp4j.jsonrpc.Launcher
import java.util.concurrent.Future

internal class ServerSocketLauncher<T : IDebugProtocolServer>(
    val delegate: Launcher<T>,
    val onShutdown: () -> Unit
) : Launcher<T> by delegate, ShutdownAwareLauncher<T> {

    private var listenerFuture: Future<Void>? = null

    override fun startListening(): Future<Void> =
        delegate.startListening().also { listenerFuture = it }

    override fun shutdown() {
        runSafely(onShutdown)
        // Stays null if startListening was never called, so only the hook runs.
        listenerFuture?.cancel(true)
    }
}
