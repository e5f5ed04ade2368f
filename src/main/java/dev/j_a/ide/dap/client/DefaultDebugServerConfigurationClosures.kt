package dev.j_a.ide.dap.client

import dev.j_a.ide.dap.kotlin.services.SuspendingDebugProtocolServer
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

// The bodies of DefaultDebugServerConfiguration's requests: each runs its action on the configuration's server.

class DefaultDebugServerConfigurationSendRequestClosure<T : IDebugProtocolServer>(
    private val action: suspend (SuspendingDebugProtocolServer<T>) -> Any?,
    private val configuration: DefaultDebugServerConfiguration<T>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        action(configuration.server)
    }
}

class DefaultDebugServerConfigurationSendRequestSyncClosure1x1<T : IDebugProtocolServer, R>(
    private val timeout: Duration,
    private val action: suspend (SuspendingDebugProtocolServer<T>) -> R,
    private val configuration: DefaultDebugServerConfiguration<T>,
) : suspend (CoroutineScope) -> R {
    override suspend fun invoke(scope: CoroutineScope): R = withTimeout(timeout) { action(configuration.server) }
}

class DefaultDebugServerConfigurationSendRequestAsyncClosure2<T : IDebugProtocolServer>(
    private val action: suspend (SuspendingDebugProtocolServer<T>) -> Any?,
    private val configuration: DefaultDebugServerConfiguration<T>,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = action(configuration.server)
}
