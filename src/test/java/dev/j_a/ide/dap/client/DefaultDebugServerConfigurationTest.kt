/*
 * Checks how DefaultDebugServerConfiguration shuts down and sends requests, using a fake server
 * proxy that records each terminate and disconnect call and a fake launcher whose shutdown records
 * "launcher" plus the session's name. Both fakes append to the one calls list, so each test reads
 * the order of steps straight from it. The launcher of a session named " child" throws after
 * recording, which lets the nested test show that the parent still shuts down. The request test
 * shows timeouts and thrown errors reaching the caller while the session keeps answering.
 */
package dev.j_a.ide.dap.client

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.intellij.platform.util.coroutines.childScope
import dev.j_a.ide.dap.api.DebugAdapterConfiguration
import dev.j_a.ide.dap.api.DebugServerDebuggeeSettings
import dev.j_a.ide.dap.api.DebugServerLaunchType
import dev.j_a.ide.dap.api.DebugServerLaunchType.*
import dev.j_a.ide.dap.api.IdeDebugProtocolClient
import dev.j_a.ide.dap.kotlin.services.DebugProtocolServerAdapter
import dev.j_a.ide.lsp.lifecycle.LifecycleService
import dev.j_a.ide.lsp4j.jsonrpc.ShutdownAwareLauncher
import example.DebugpyStdioState
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.*
import org.eclipse.lsp4j.debug.*
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

/** Sessions on a server that records the requests it gets. */
class DefaultDebugServerConfigurationTest {
    /**
     * Thread-safe, since the fakes may be called off the test thread; the first test clears it
     * between cases.
     */
    private val calls = CopyOnWriteArrayList<String>()

    private val proxy = object : IDebugProtocolServer {
        override fun terminate(args: TerminateArguments?) = answer("terminate")
        override fun disconnect(args: DisconnectArguments?) = answer("disconnect")
        // Completes at once with null, so nothing awaiting terminate or disconnect ever waits, and
        // records the call by name.
        private fun answer(call: String) = CompletableFuture.completedFuture<Void>(null).also { calls += call }
    }

    private val project = object : Project {}

    /** A session whose scope is made as startDebuggee makes it. */
    private fun session(type: DebugServerLaunchType, name: String = "", terminates: Boolean = true) =
        DefaultDebugServerConfiguration(
            DebugpyStdioState(ExecutionEnvironment(project)),
            DebugProtocolServerAdapter(proxy, LifecycleService.projectScope(project).childScope("DAP"), Dispatchers.IO),
            Capabilities().apply { supportsTerminateRequest = terminates },
            InitializeRequestArguments(),
            IdeDebugProtocolClient(),
            DebugServerDebuggeeSettings(type, emptyMap()),
            object : DebugAdapterConfiguration {
                override val adapterProcessHandler = null
                override val debugAdapterShutdown = {}
            },
            object : ShutdownAwareLauncher<IDebugProtocolServer> {
                // Throws NotImplementedError if reached, so these tests pass only while shutdown
                // and requests never start listening or ask for the endpoint.
                override fun startListening() = TODO()
                override fun getRemoteProxy() = proxy
                override fun getRemoteEndpoint() = TODO()
                override fun shutdown() {
                    calls += "launcher$name"
                    // Records first, then throws IllegalStateException, so the child's entry is
                    // present even though its shutdown fails.
                    check(name != " child") { "connection dropped" }
                }
            },
        )

    @Test
    fun `shutdown ends the debuggee as the launch type says, then always the connection`() = runBlocking {
        for ((session, expected) in listOf(
            session(Launch) to listOf("terminate", "disconnect", "launcher"),
            session(Launch, terminates = false) to listOf("disconnect", "launcher"),
            session(Attach) to listOf("disconnect", "launcher"),
            session(Remote) to listOf("launcher"),
        )) {
            calls.clear()
            session.shutdown()
            assertEquals(expected, calls)
            // The scope made in session() must be ended by shutdown, not just the remote calls.
            assertFalse(session.server.serverScope.isActive)
        }
    }

    @Test
    fun `shutdown ends nested sessions first, and only once`() = runBlocking {
        val main = session(Attach, " main")
        main.addNestedSession(session(Remote, " child"))
        main.shutdown()
        // The second call adds nothing, since the expected list holds each step once.
        main.shutdown()
        // Attach sends disconnect but no terminate; the Remote child only closes its launcher, and
        // it goes before the parent.
        assertEquals(listOf("launcher child", "disconnect", "launcher main"), calls)
    }

    @Test
    fun `a request that fails or runs past its timeout fails its caller, not the session`() = runBlocking {
        val session = session(Launch)
        // awaitCancellation never returns, so the 100 ms limit runs out and the timeout reaches
        // the caller.
        assertThrows<TimeoutCancellationException> { session.sendRequestSync(100.milliseconds) { awaitCancellation() } }
        assertThrows<IllegalStateException> { session.sendRequestSync(100.milliseconds) { error("refused") } }
        assertThrows<IllegalStateException> { runBlocking { session.sendRequestAsync { error("refused") } } }
        // After three failed requests the same session still returns a block's result.
        assertEquals(2, session.sendRequestAsync { 2 })
    }
}
