package dev.j_a.ide.lsp.api.descriptor

import com.intellij.execution.process.ProcessHandler
import dev.j_a.ide.lsp4j.jsonrpc.ShutdownAwareLauncher
import dev.j_a.ide.lsp4j.runSafely
import java.util.concurrent.Future
import org.eclipse.lsp4j.jsonrpc.Launcher

/**
 * The launcher of a server process: [startListening] also starts handing the process's output on,
 * [shutdown] runs [onShutdown] and stops listening.
 */
class ProcessLauncher<T>(
    private val processHandler: ProcessHandler,
    private val launcher: Launcher<T>,
    private val onShutdown: () -> Unit,
) : Launcher<T> by launcher, ShutdownAwareLauncher<T> {
    private var listening: Future<Void>? = null

    override fun startListening(): Future<Void> = launcher.startListening().also {
        listening = it
        processHandler.startNotify()
    }

    override fun shutdown() {
        runSafely(onShutdown)
        listening?.cancel(true)
    }
}
