package dev.j_a.ide.dap.kotlin.services

import kotlinx.coroutines.Deferred
import org.eclipse.lsp4j.debug.Capabilities
import org.eclipse.lsp4j.debug.ConfigurationDoneArguments
import org.eclipse.lsp4j.debug.DisconnectArguments
import org.eclipse.lsp4j.debug.InitializeRequestArguments
import org.eclipse.lsp4j.debug.TerminateArguments
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

/**
 * The requests that a debug session sends to its adapter, as suspend calls; any other request goes
 * through the typed [remoteProxy].
 */
interface SuspendingDebugProtocolServer<T : IDebugProtocolServer> {
    val remoteProxy: T

    suspend fun initialize(args: InitializeRequestArguments): Capabilities

    /** Sends `launch`; the answer, which some adapters send only after `configurationDone`, completes the result. */
    suspend fun launch(args: Map<String, Any>): Deferred<Unit>

    suspend fun attach(args: Map<String, Any>): Deferred<Unit>

    suspend fun configurationDone(args: ConfigurationDoneArguments)

    suspend fun terminate(args: TerminateArguments)

    suspend fun disconnect(args: DisconnectArguments)
}
