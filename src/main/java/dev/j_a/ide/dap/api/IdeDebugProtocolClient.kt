package dev.j_a.ide.dap.api

import dev.j_a.ide.dap.api.xdebug.XDebugProtocolProcess
import dev.j_a.ide.lsp4j.runSafely
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import org.eclipse.lsp4j.debug.TerminatedEventArguments
import org.eclipse.lsp4j.debug.services.IDebugProtocolClient

/**
 * The IDE's side of a debug session, which receives the adapter's events; plugins subclass it to handle more.
 */
open class IdeDebugProtocolClient : IDebugProtocolClient {
    private val initialized = CompletableDeferred<Unit>()

    @Volatile
    var debugProcess: XDebugProtocolProcess? = null
        private set

    @Volatile
    var configuration: DebugServerConfiguration<*>? = null
        private set

    /** Returns once the adapter has sent `initialized`. */
    suspend fun waitForInitialized() = initialized.await()

    /** Joins this client to its session, which the adapter's `terminated` event then shuts down. */
    open fun init(debugProcess: XDebugProtocolProcess, configuration: DebugServerConfiguration<*>) {
        this.debugProcess = debugProcess
        this.configuration = configuration
    }

    override fun initialized() {
        initialized.complete(Unit)
    }

    override fun terminated(args: TerminatedEventArguments?) {
        val configuration = configuration ?: return
        configuration.serverSupport.pluginScope.launch {
            runSafely { configuration.shutdown() }
        }
    }
}
