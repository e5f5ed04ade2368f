/*
 * Starts a debug adapter for an IDE run configuration and connects to it over the Debug Adapter
 * Protocol. A subclass supplies the adapter through startDebugAdapter and the connection through
 * createServerLauncher. startDebuggee then starts listening, sends initialize, then launch or
 * attach, and waits for the IDE client to report initialization before bundling everything into a
 * server configuration. startNewSession reuses a parent session's settings to open a child
 * session. Each connection lives in its own child coroutine scope, which is cancelled, along with
 * a launcher shutdown, if any startup step fails.
 */
package dev.j_a.ide.dap.api

import com.google.gson.GsonBuilder
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.platform.util.coroutines.childScope
import dev.j_a.ide.dap.api.xdebug.XDebugProtocolProcess
import dev.j_a.ide.dap.client.DefaultDebugServerConfiguration
import dev.j_a.ide.dap.kotlin.services.DebugProtocolClientAdapter
import dev.j_a.ide.dap.kotlin.services.DebugProtocolServerAdapter
import dev.j_a.ide.lsp.lifecycle.LifecycleService
import dev.j_a.ide.lsp4j.jsonrpc.ShutdownAwareLauncher
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.eclipse.lsp4j.debug.ConfigurationDoneArguments
import org.eclipse.lsp4j.debug.InitializeRequestArguments
import org.eclipse.lsp4j.debug.services.IDebugProtocolClient
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

/**
 * Sealed, so subclasses must share this module and package; T is the server interface that the
 * launcher's remote proxy implements.
 */
sealed class DebugServerRunProfileState<out T : IDebugProtocolServer>(
    val serverSupport: DebugServerSupport,
    val environment: ExecutionEnvironment,
    val serverType: Class<out T>
) : RunProfileState {
    abstract suspend fun startDebugAdapter(): DebugAdapterConfiguration

    open val debuggerSettings: ClientDebuggerSettings
        get() = ClientDebuggerSettings.Default

    open fun customize(capabilities: InitializeRequestArguments) = Unit

    open fun configureGson(gson: GsonBuilder) = Unit

    /**
     * The default calls ideClientFactory exactly once; startDebuggee later reads the IDE client
     * back through delegate, so an override must keep that client as the delegate.
     */
    open fun createLanguageClient(
        lifecycleScope: CoroutineScope,
        dispatcher: CoroutineDispatcher,
        ideClientFactory: () -> IdeDebugProtocolClient
    ): DebugProtocolClientAdapter<out IdeDebugProtocolClient> = DebugProtocolClientAdapter(
        ideClientFactory(),
        lifecycleScope,
        dispatcher
    )

    open suspend fun startDebuggee(
        adapterConfiguration: DebugAdapterConfiguration,
        debuggeeConfiguration: DebugServerDebuggeeSettings,
        initializeParameters: InitializeRequestArguments,
        ideClientFactory: () -> IdeDebugProtocolClient,
        childSession: Boolean
    ): DebugServerConfiguration<@UnsafeVariance T> {
        val ioDispatcher = Dispatchers.IO
        // A child of the project scope, so it ends with the project; it is also cancelled directly
        // if startup fails.
        val lifecycleScope = LifecycleService
            .projectScope(environment.project)
            .childScope("DAP scope for ${this.serverSupport.id}", ioDispatcher)
        val debugClient = createLanguageClient(lifecycleScope, ioDispatcher, ideClientFactory)
        val ideClient = debugClient.delegate
        val launcher = createServerLauncher(adapterConfiguration, debugClient, childSession)
        try {
            // Listening and proxy creation run on the IO dispatcher rather than the caller's
            // context.
            val server = withContext(ioDispatcher) {
                launcher.startListening()
                DebugProtocolServerAdapter(
                    launcher.remoteProxy,
                    lifecycleScope,
                    ioDispatcher
                )
            }

            // If initialize takes longer than 30 seconds, withTimeout throws and the catch below
            // cleans up as for any other failure.
            val capabilities = withTimeout(30.seconds) { server.initialize(initializeParameters) }

            // Launch types other than Launch and Attach send neither request.
            when (debuggeeConfiguration.type) {
                DebugServerLaunchType.Launch -> server.launch(debuggeeConfiguration.parameters)
                DebugServerLaunchType.Attach -> server.attach(debuggeeConfiguration.parameters)
                else -> Unit
            }

            // Waits at most 15 seconds, after launch or attach was sent, for the IDE client's
            // initialized signal.
            withTimeout(15.seconds) {
                ideClient.waitForInitialized()
            }

            return DefaultDebugServerConfiguration(
                this,
                server,
                capabilities,
                initializeParameters,
                ideClient,
                debuggeeConfiguration,
                adapterConfiguration,
                launcher
            )
        } catch (e: Exception) {
            // Shuts the connection down and cancels the session scope before rethrowing, so a
            // failed start leaves neither running.
            launcher.shutdown()
            lifecycleScope.cancel()
            throw e
        }
    }

    protected abstract fun createServerLauncher(
        adapterConfiguration: DebugAdapterConfiguration,
        debugClient: IDebugProtocolClient,
        childSession: Boolean
    ): ShutdownAwareLauncher<@UnsafeVariance T>

    open suspend fun startNewSession(
        configuration: DebugServerConfiguration<*>,
        ideClientFactory: () -> IdeDebugProtocolClient,
        debugProcess: XDebugProtocolProcess,
        debuggeeSettings: DebugServerDebuggeeSettings
    ): DebugServerConfiguration<@UnsafeVariance T> {
        // Passes true for childSession and reuses the parent's adapter settings and client
        // capabilities, so the child is initialized with the same arguments.
        val serverConfiguration = startDebuggee(
            configuration.adapterSettings,
            debuggeeSettings,
            configuration.clientCapabilities,
            ideClientFactory,
            true
        )

        debugProcess.initializeNewSession(serverConfiguration)

        // A null capability counts as unsupported, so configurationDone is sent only when the
        // adapter reported true.
        if (serverConfiguration.serverCapabilities.supportsConfigurationDoneRequest == true) {
            serverConfiguration.sendRequest {
                it.configurationDone(ConfigurationDoneArguments())
            }
        }

        // The IDE client is bound to the process only after the configurationDone step.
        serverConfiguration.ideClient.init(debugProcess, serverConfiguration)
        return serverConfiguration
    }

    /**
     * Debug adapters are started through [startDebugAdapter] and [startDebuggee] instead, so this must not be called.
     */
    final override fun execute(executor: Executor, runner: ProgramRunner<*>): ExecutionResult? {
        throw IllegalStateException("Must not be called")
    }
}
