/*
 * Runs real debugpy sessions through the example's state classes. The stdio test stops the
 * debuggee at a breakpoint and reads its thread, frame, scope and variables over the remote proxy.
 * It applies the default settings to them, then continues and checks the output lines and the
 * adapter's exit. The TCP test subclasses the socket state to capture the child session that
 * debugpyAttach starts and waits for that session's scope to end. It then checks that the shared
 * adapter still serves the main session until main.shutdown stops it and the parent program.
 */
package dev.j_a.ide.dap.api

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import dev.j_a.ide.dap.api.xdebug.XDebugProtocolProcess
import dev.j_a.ide.dap.kotlin.services.DebugProtocolServerAdapter
import example.*
import java.io.File
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.*
import kotlinx.coroutines.future.await
import org.eclipse.lsp4j.debug.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

/** Sessions with debugpy's real adapter, through the example's plugin classes. */
class DebugSessionsTest {
    private val environment = ExecutionEnvironment(object : Project {})

    /**
     * Writes the text, with its common indent removed, to a temporary Python file that is deleted
     * when the JVM exits.
     */
    private fun program(text: String) = File.createTempFile("debuggee", ".py").apply { deleteOnExit(); writeText(text.trimIndent()) }

    @Test
    fun `stdio session runs the debuggee, answers requests, shows its variables and hands its output on`() = runBlocking {
        val stopped = CompletableDeferred<Int>()
        val client = object : PrintingClient("stdio") {
            // stopped keeps the first thread id it is completed with; any later stop leaves it
            // unchanged.
            override fun stopped(args: StoppedEventArguments) {
                stopped.complete(args.threadId)
            }
        }
        val debuggee = program(
            """
            def f():
                n = 1
                s = "a"
                import debugpy; debugpy.breakpoint()
                return n
            print("before")
            f()
            print("after")
            """
        )
        val session = startSession(DebugpyStdioState(environment), client, launchParameters(debuggee.path, false))
        // The stop comes from debugpy.breakpoint() inside f, after n and s are set.
        val threadId = withTimeout(30.seconds) { stopped.await() }
        val threads = withContext(Dispatchers.IO) { session.sendRequestSync(10.seconds) { it.remoteProxy.threads().await() } }
        // single() also checks that the debuggee has just one thread.
        assertEquals(threadId, threads.threads.single().id)

        // The settings' rules, on the scopes and variables that debugpy reports
        val proxy = session.server.remoteProxy
        // Frame 0 is the innermost, f, and the assertions below expect its first scope to be the
        // one the default view expands.
        val frame = proxy.stackTrace(StackTraceArguments().apply { this.threadId = threadId }).await().stackFrames[0]
        val scope = proxy.scopes(ScopesArguments().apply { frameId = frame.id }).await().scopes[0]
        val variables = proxy.variables(VariablesArguments().apply { variablesReference = scope.variablesReference })
            .await().variables.associateBy { it.name }
        with(ClientDebuggerSettings.Default.frameView) {
            // Expected: not hidden, expanded, and no comment, the same result the unit test gets
            // for a scope without counts.
            assertEquals(listOf(false, true, null), listOf(hideScope(scope), showScopeExpandedByDefault(scope), getScopeComment(scope)))
        }
        val (n, s) = listOf(variables.getValue("n"), variables.getValue("s"))
        with(ClientDebuggerSettings.Default.variableRendering) {
            // n is numeric, s's type is not matched as a string type by the default rules, and n
            // gets no icon.
            assertEquals(listOf(true, false, null), listOf(isNumericVariableType(n), isStringVariableType(s), getIcon(n)))
            assertSame(AllIcons.Nodes.Variable, getIcon(s)) // hinted with attributes only
        }

        // The continue answer is not awaited; the session's end is awaited instead.
        proxy.continue_(ContinueArguments().apply { this.threadId = threadId })
        withTimeout(30.seconds) { client.ended.await() }
        // Both prints arrive in order, split into lines by PrintingClient.
        assertEquals(listOf("before", "after"), client.lines)
        // The stdio adapter exits by itself after the session, within 15 seconds.
        assertTrue(session.adapterSettings.adapterProcessHandler!!.waitFor(15_000))
    }

    @Test
    fun `TCP session opens a child session on its adapter, whose end leaves the adapter running`() = runBlocking {
        val child = CompletableDeferred<DebugServerConfiguration<*>>()
        // Overrides startNewSession only to hand the child configuration to the test.
        val state = object : DebugpySocketState(environment) {
            override suspend fun startNewSession(
                configuration: DebugServerConfiguration<*>,
                ideClientFactory: () -> IdeDebugProtocolClient,
                debugProcess: XDebugProtocolProcess,
                debuggeeSettings: DebugServerDebuggeeSettings,
            ) = super.startNewSession(configuration, ideClientFactory, debugProcess, debuggeeSettings)
                .also { child.complete(it) }
        }
        // The parent runs the child script with its stdout discarded, then sleeps, so it is still
        // running when the child session ends.
        val parent = program(
            """
            import subprocess, sys, time
            subprocess.run([sys.executable, "${File("example/child.py").absolutePath}"], stdout=subprocess.DEVNULL)
            time.sleep(60)
            """
        )
        val main = startSession(state, PrintingClient("parent"), launchParameters(parent.path, true))
        val session = withTimeout(30.seconds) { child.await() }
        assertTrue(session.debuggeeSettings.parameters["subProcessId"] is Long) // the state's Gson read it
        // The child's session shuts down when its process ends
        withTimeout(30.seconds) { (session.server as DebugProtocolServerAdapter).serverScope.coroutineContext.job.join() }
        // Exactly one stdout line reached the child session's client.
        assertTrue((session.ideClient as PrintingClient).lines.single().startsWith("child: hello from process"))
        val adapter = main.adapterSettings.adapterProcessHandler!!
        // The child's end leaves the shared adapter running, and it still answers the main
        // session.
        assertFalse(adapter.isProcessTerminated)
        assertEquals("MainThread", main.sendRequestAsync { it.remoteProxy.threads().await().threads[0].name })

        // Shutting the main session down ends the adapter within the 10 seconds allowed.
        main.shutdown()
        assertTrue(adapter.waitFor(10_000))
        withTimeout(10.seconds) {
            // Polls every 100 ms, for up to 10 seconds, until no process's command line contains
            // the parent's temp file name, which is unique to this run.
            while (ProcessHandle.allProcesses().anyMatch { parent.name in it.info().commandLine().orElse("") }) delay(100)
        }
    }
}
