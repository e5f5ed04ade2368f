package dev.j_a.ide.dap.client

import com.intellij.openapi.progress.runBlockingMaybeCancellable
import dev.j_a.ide.dap.api.DebugAdapterConfiguration
import dev.j_a.ide.dap.api.DebugServerConfiguration
import dev.j_a.ide.dap.api.DebugServerDebuggeeSettings
import dev.j_a.ide.dap.api.DebugServerLaunchType
import dev.j_a.ide.dap.api.DebugServerRunProfileState
import dev.j_a.ide.dap.api.DebugServerSupport
import dev.j_a.ide.dap.api.IdeDebugProtocolClient
import dev.j_a.ide.dap.kotlin.services.DebugProtocolServerAdapter
import dev.j_a.ide.dap.kotlin.services.SuspendingDebugProtocolServer
import dev.j_a.ide.lsp4j.jsonrpc.ShutdownAwareLauncher
import dev.j_a.ide.lsp4j.runSafely
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import org.eclipse.lsp4j.debug.Capabilities
import org.eclipse.lsp4j.debug.DisconnectArguments
import org.eclipse.lsp4j.debug.InitializeRequestArguments
import org.eclipse.lsp4j.debug.TerminateArguments
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

/**
 * A collection of data used with the currently active debug connection.
 *
 * @property profileState The profile state of the current connection.
 * @property server The remote debug server for the current connection.
 * @property ideClient The local debug client for the current connection.
 * @property serverSupport The server support of [profileState].
 * @property serverCapabilities The capabilities published by [server] during the `initialize` request phase.
 * @property clientCapabilities The capabilities sent via the `initialize` request to [server].
 * @property debuggeeSettings The input debuggee configuration of [profileState].
 * @property adapterSettings The input adapter configuration of [profileState].
 * @property serverLauncher The [LSP4J][org.eclipse.lsp4j] bindings for client-server communication.
 */
data class DefaultDebugServerConfiguration<T : IDebugProtocolServer>(
    override val profileState: DebugServerRunProfileState<T>,
    override val server: DebugProtocolServerAdapter<T>,
    override val serverCapabilities: Capabilities,
    override val clientCapabilities: InitializeRequestArguments,
    override val ideClient: IdeDebugProtocolClient,
    override val debuggeeSettings: DebugServerDebuggeeSettings,
    override val adapterSettings: DebugAdapterConfiguration,
    val serverLauncher: ShutdownAwareLauncher<T>,
) : DebugServerConfiguration<T> {
    override val serverSupport: DebugServerSupport
        get() = profileState.serverSupport

    private val nestedSessions = CopyOnWriteArrayList<DebugServerConfiguration<*>>()

    override fun addNestedSession(configuration: DebugServerConfiguration<*>) {
        nestedSessions += configuration
    }

    private val isShutdown = AtomicBoolean(false)

    @SuppressWarnings("CognitiveComplexMethod")
    override suspend fun shutdown() {
        if (isShutdown.compareAndSet(false, true)) {
            try {
                for (config in nestedSessions) {
                    runSafely { config.shutdown() }
                }
            } finally {
                nestedSessions.clear()
            }

            try {
                // A launched debuggee is terminated first if the server supports it, then disconnected
                when (debuggeeSettings.type) {
                    DebugServerLaunchType.Launch -> {
                        if (serverCapabilities.supportsTerminateRequest == true) {
                            server.terminate(TerminateArguments())
                        }
                        server.disconnect(DisconnectArguments())
                    }

                    // Simple attach-disconnect.
                    DebugServerLaunchType.Attach -> server.disconnect(DisconnectArguments())

                    DebugServerLaunchType.Remote -> return
                }
            }
            // But always shutdown the local JSONRPC bindings
            finally {
                serverLauncher.shutdown()

                // Always stop the debug session's server scope
                server.serverScope.cancel("DebugServerConfiguration.shutdown")
            }
        }
    }

    override fun <R> sendRequestSync(
        timeout: Duration,
        action: suspend (SuspendingDebugProtocolServer<T>) -> R,
    ): R = runBlockingMaybeCancellable {
        server.serverScope.async { withTimeout(timeout) { action(server) } }.await()
    }

    override fun sendRequest(action: suspend (SuspendingDebugProtocolServer<T>) -> Any?) {
        server.serverScope.launch { action(server) }
    }

    override suspend fun sendRequestAsync(action: suspend (SuspendingDebugProtocolServer<T>) -> Any?): Any? =
        server.serverScope.async { action(server) }.await()
}
