package dev.j_a.ide.dap.api

import dev.j_a.ide.dap.kotlin.services.SuspendingDebugProtocolServer
import kotlin.time.Duration
import org.eclipse.lsp4j.debug.Capabilities
import org.eclipse.lsp4j.debug.InitializeRequestArguments
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

/**
 * A debug session with its adapter, once the adapter has sent `initialized`.
 */
interface DebugServerConfiguration<T : IDebugProtocolServer> {
    val profileState: DebugServerRunProfileState<T>
    val server: SuspendingDebugProtocolServer<T>
    val serverCapabilities: Capabilities
    val clientCapabilities: InitializeRequestArguments
    val ideClient: IdeDebugProtocolClient
    val debuggeeSettings: DebugServerDebuggeeSettings
    val adapterSettings: DebugAdapterConfiguration
    val serverSupport: DebugServerSupport

    /** [configuration] shuts down first when this session does. */
    fun addNestedSession(configuration: DebugServerConfiguration<*>)

    /** Ends the nested sessions, the debuggee as [debuggeeSettings] say, then the connection; once. */
    suspend fun shutdown()

    /** Runs [action] on the [server], blocking until it ends or times out. */
    fun <R> sendRequestSync(timeout: Duration, action: suspend (SuspendingDebugProtocolServer<T>) -> R): R

    fun sendRequest(action: suspend (SuspendingDebugProtocolServer<T>) -> Any?)

    suspend fun sendRequestAsync(action: suspend (SuspendingDebugProtocolServer<T>) -> Any?): Any?
}
