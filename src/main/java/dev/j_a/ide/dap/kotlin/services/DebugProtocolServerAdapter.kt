/*
 * Turns the CompletableFutures of LSP4J's remote proxy into suspend calls, each issued on the
 * given dispatcher. Requests whose answer the caller waits for go through request, which suspends
 * until the future completes and rethrows its failure. launch and attach go through send instead,
 * which returns once the request is sent with a Deferred completed by the answer, so a caller can
 * send configurationDone before an adapter answers launch.
 */
package dev.j_a.ide.dap.kotlin.services

import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.future.asDeferred
import kotlinx.coroutines.future.await
import kotlinx.coroutines.withContext
import org.eclipse.lsp4j.debug.Capabilities
import org.eclipse.lsp4j.debug.ConfigurationDoneArguments
import org.eclipse.lsp4j.debug.DisconnectArguments
import org.eclipse.lsp4j.debug.InitializeRequestArguments
import org.eclipse.lsp4j.debug.TerminateArguments
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

/**
 * Sends the requests of [remoteProxy] on [dispatcher].
 *
 * @property serverScope The session's scope, cancelled when it shuts down.
 */
class DebugProtocolServerAdapter<T : IDebugProtocolServer>(
    override val remoteProxy: T,
    val serverScope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
) : SuspendingDebugProtocolServer<T> {
    override suspend fun initialize(args: InitializeRequestArguments): Capabilities =
        request { remoteProxy.initialize(args) }

    override suspend fun launch(args: Map<String, Any>): Deferred<Unit> = send { remoteProxy.launch(args) }

    override suspend fun attach(args: Map<String, Any>): Deferred<Unit> = send { remoteProxy.attach(args) }

    override suspend fun configurationDone(args: ConfigurationDoneArguments) {
        request { remoteProxy.configurationDone(args) }
    }

    override suspend fun terminate(args: TerminateArguments) {
        request { remoteProxy.terminate(args) }
    }

    override suspend fun disconnect(args: DisconnectArguments) {
        request { remoteProxy.disconnect(args) }
    }

    private suspend fun <R> request(call: () -> CompletableFuture<R>): R = withContext(dispatcher) { call().await() }

    /**
     * thenApply {} maps the Void answer to Unit; a failed answer fails the Deferred rather than
     * throwing here.
     */
    private suspend fun send(call: () -> CompletableFuture<Void>): Deferred<Unit> =
        withContext(dispatcher) { call().thenApply {}.asDeferred() }
}
