/*
 * Runs a debug adapter as a local process and speaks the Debug Adapter Protocol over its standard
 * input and output. startDebugAdapter starts the process, copies its output into a pipe through a
 * process listener, and returns the process input, the pipe's read end and a shutdown callback.
 * createServerLauncher then connects those streams to an lsp4j DebugLauncher, so startDebugAdapter
 * must run first. The shutdown callback removes the listeners, closes the pipe, and stops the
 * process if it has not exited.
 */
package dev.j_a.ide.dap.api

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessTerminatedListener
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.util.concurrency.AppExecutorUtil
import dev.j_a.ide.dap.client.dapClientLogger
import dev.j_a.ide.lsp.api.descriptor.CommandLineServerProcessHandler
import dev.j_a.ide.lsp.api.descriptor.ProcessLauncher
import dev.j_a.ide.lsp.api.descriptor.ServerOutputStreamProcessListener
import dev.j_a.ide.lsp4j.runSafely
import dev.j_a.ide.lsp4j.jsonrpc.LoggingMessageWrapper
import dev.j_a.ide.lsp4j.jsonrpc.ShutdownAwareLauncher
import java.io.InputStream
import java.io.OutputStream
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.nio.charset.StandardCharsets
import java.util.concurrent.ExecutorService
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.eclipse.lsp4j.debug.services.IDebugProtocolClient
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer
import org.eclipse.lsp4j.jsonrpc.debug.DebugLauncher
import com.intellij.execution.KillableProcess

abstract class StdioDebugServerRunProfileState<T: IDebugProtocolServer>(
    serverSupport: DebugServerSupport,
    environment: ExecutionEnvironment,
    serverType: Class<out T>,
) : DebugServerRunProfileState<T>(serverSupport, environment, serverType) {

    /**
     * Subclasses give the adapter's command line; the default createServerProcess wraps it in a
     * CommandLineServerProcessHandler.
     */
    abstract fun createCommandLine(): GeneralCommandLine

    open fun createServerProcess(): OSProcessHandler {
        return CommandLineServerProcessHandler(createCommandLine())
    }

    /**
     * Carries the streams from startDebugAdapter to createServerLauncher: serverInput is the
     * process stdin, and serverOutput is the pipe end that the launcher reads.
     */
    private data class StdioAdapterConfiguration(
        override val adapterProcessHandler: ProcessHandler,
        val serverInput: OutputStream,
        val serverOutput: InputStream,
        override val debugAdapterShutdown: () -> Unit,
    ) : DebugAdapterConfiguration

    override suspend fun startDebugAdapter(): DebugAdapterConfiguration {
        val outPipedInputStream = PipedInputStream()
        // Constructing the writer with outPipedInputStream connects the two ends, so bytes written
        // here become readable from outPipedInputStream.
        val outputStream = withContext(Dispatchers.IO) { PipedOutputStream(outPipedInputStream) }
        val processHandler = createServerProcess()

        ProcessTerminatedListener.attach(processHandler, environment.project)

        // Writes the process's output into the pipe, decoding with the handler's charset or UTF-8
        // when that is null.
        val serverOutputStreamProcessListener =
            ServerOutputStreamProcessListener(outputStream, processHandler.charset ?: StandardCharsets.UTF_8)
        processHandler.addProcessListener(serverOutputStreamProcessListener)

        val processTerminationListener = ProcessTerminationListener(environment.project)
        processHandler.addProcessListener(processTerminationListener)

        return StdioAdapterConfiguration(
            processHandler,
            processHandler.processInput,
            outPipedInputStream
        ) {
            // The listeners are removed before the pipe is closed, so the output listener no
            // longer writes into a closed stream.
            runSafely { processHandler.removeProcessListener(serverOutputStreamProcessListener) }
            runSafely { processHandler.removeProcessListener(processTerminationListener) }

            runSafely { outputStream.close() }
            runSafely { outPipedInputStream.close() }

            // Gives the process 5000 ms to exit on its own. If it is still running, it is killed
            // when the handler supports killing, and destroyed otherwise.
            if (!processHandler.isProcessTerminated) {
                // wait for process termination before killing it
                processHandler.waitFor(5.seconds.inWholeMilliseconds)
                if (!processHandler.isProcessTerminated) {
                    runSafely {
                        if (processHandler is KillableProcess && processHandler.canKillProcess()) {
                            processHandler.killProcess()
                        } else {
                            processHandler.destroyProcess()
                        }
                    }
                }
            }
        }
    }

    override fun createServerLauncher(
        adapterConfiguration: DebugAdapterConfiguration,
        debugClient: IDebugProtocolClient,
        childSession: Boolean,
    ): ShutdownAwareLauncher<T> {
        // Throws ClassCastException if the configuration did not come from this class's
        // startDebugAdapter.
        adapterConfiguration as StdioAdapterConfiguration

        val clientExecutorService = createClientExecutor()
        val launcher = DebugLauncher.Builder<T>()
            .setClassLoader(javaClass.classLoader)
            .setLocalService(debugClient)
            .setRemoteInterface(serverType)
            .setInput(adapterConfiguration.serverOutput)
            .setOutput(adapterConfiguration.serverInput)
            .setExecutorService(clientExecutorService)
            .configureGson { configureGson(it) }
            .wrapMessages { LoggingMessageWrapper(it, dapClientLogger) }
            .create()

        // A child session closes only its own executor and leaves the adapter process and its
        // streams running. Any other session also runs the adapter shutdown.
        return ProcessLauncher(adapterConfiguration.adapterProcessHandler, launcher) {
            if (!childSession) {
                runSafely(adapterConfiguration.debugAdapterShutdown)
            }
            runSafely { clientExecutorService.close() }
        }
    }

    /**
     * A bound of 1 means the client's incoming messages are handled one at a time.
     */
    protected open fun createClientExecutor(): ExecutorService = AppExecutorUtil.createBoundedApplicationPoolExecutor(
        "LSP command line client executor for $serverSupport", 1
    )
}
