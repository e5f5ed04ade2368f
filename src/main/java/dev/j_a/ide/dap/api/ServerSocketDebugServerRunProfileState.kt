package dev.j_a.ide.dap.api

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessTerminatedListener
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.util.concurrency.AppExecutorUtil
import dev.j_a.ide.dap.client.dapClientLogger
import dev.j_a.ide.lsp4j.runSafely
import dev.j_a.ide.lsp4j.jsonrpc.LoggingMessageWrapper
import dev.j_a.ide.lsp4j.jsonrpc.ShutdownAwareLauncher
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.eclipse.lsp4j.debug.services.IDebugProtocolClient
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer
import org.eclipse.lsp4j.jsonrpc.debug.DebugLauncher
import java.net.InetSocketAddress
import java.nio.channels.SocketChannel
import java.util.concurrent.ExecutorService
import java.net.StandardProtocolFamily
import kotlin.time.Duration.Companion.seconds

/**
 * A [DebugServerRunProfileState] for debug adapters that are reached through a TCP socket on localhost.
 */
abstract class ServerSocketDebugServerRunProfileState<T : IDebugProtocolServer>(serverSupport: DebugServerSupport, environment: ExecutionEnvironment, serverType: Class<out T>) :
    DebugServerRunProfileState<T>(serverSupport, environment, serverType) {
    /**
     * @property port A [Deferred] that should be bound to the port number where the server is listening.
     * @property processHandler A [ProcessHandler] for the server process that should be wrapped in [ProcessTerminatedListener].
     * @property shutdown Invoked when the launcher shuts down, unless it belongs to a child session.
     */
    protected data class ServerSocketConfiguration(
        val port: Deferred<Int>,
        val processHandler: ProcessHandler?,
        val shutdown: () -> Unit
    )

    private data class SocketAdapterConfiguration(
        val serverPort: Int,
        override val adapterProcessHandler: ProcessHandler?,
        override val debugAdapterShutdown: () -> Unit
    ) : DebugAdapterConfiguration

    /**
     * Hook method that is called by [startDebugAdapter] to launch the debug adapter.
     *
     * @return A [ServerSocketConfiguration] with the port, process handler and shutdown hook of the
     * debug adapter.
     */
    protected abstract fun launchDebugAdapter(): ServerSocketConfiguration

    override suspend fun startDebugAdapter(): DebugAdapterConfiguration {
        val configuration = launchDebugAdapter()
        if (configuration.processHandler != null) {
            ProcessTerminatedListener.attach(configuration.processHandler, environment.project)
        }

        return withContext(Dispatchers.IO) {
            val port = withTimeout(10.seconds) {
                configuration.port.await()
            }

            SocketAdapterConfiguration(port, configuration.processHandler, configuration.shutdown)
        }
    }

    override fun createServerLauncher(
        adapterConfiguration: DebugAdapterConfiguration,
        debugClient: IDebugProtocolClient,
        childSession: Boolean
    ): ShutdownAwareLauncher<T> {
        adapterConfiguration as SocketAdapterConfiguration

        val channel =
            SocketChannel.open(StandardProtocolFamily.INET).apply {
                val address = InetSocketAddress("127.0.0.1", adapterConfiguration.serverPort)
                if (!connect(address)) {
                    assert(finishConnect()) { "Failed to connect to the debug adapter $adapterConfiguration" }
                }
            }

        val service = createClientExecutor()
        val launcher =
            DebugLauncher.Builder<T>()
                .setClassLoader(javaClass.classLoader)
                .setLocalService(debugClient)
                .setRemoteInterface(serverType)
                .setInput(channel.socket().getInputStream())
                .setOutput(channel.socket().getOutputStream())
                .setExecutorService(service)
                .configureGson { configureGson(it) }
                .wrapMessages { LoggingMessageWrapper(it, dapClientLogger) }
                .create()

        return ServerSocketLauncher(launcher) {
            // Shut down the debug adapter before closing the executor service
            if (!childSession) {
                runSafely(adapterConfiguration.debugAdapterShutdown)
            }
            runSafely { service.shutdown() }
        }
    }

    protected open fun createClientExecutor(): ExecutorService =
        AppExecutorUtil.createBoundedApplicationPoolExecutor("DAP executor for $serverSupport", 1)
}
