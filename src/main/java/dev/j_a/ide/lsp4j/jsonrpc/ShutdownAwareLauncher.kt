package dev.j_a.ide.lsp4j.jsonrpc

import org.eclipse.lsp4j.jsonrpc.Launcher

/**
 * A [Launcher] that can be shut down: it stops listening and releases what it holds.
 */
interface ShutdownAwareLauncher<T> : Launcher<T> {
    fun shutdown()
}
