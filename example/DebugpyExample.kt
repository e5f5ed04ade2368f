/*
 * Runs debugpy's debug adapter twice, once over its standard streams and once on a local TCP port,
 * and drives a session of a Python program through each. DebugpySupport names the adapter and its
 * language. The two state classes say how the adapter process is started and reached, and the
 * socket state also installs DebugpyClientAdapter, which turns debugpy's debugpyAttach event into
 * a child session. startSession launches the debuggee and sends configurationDone; debug then asks
 * for threads blocking and suspending, and waits for PrintingClient's ended before waiting on the
 * adapter process. main registers DebugpySupport in the registry before either session runs.
 */
package example

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.google.gson.ToNumberPolicy
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugSession
import dev.j_a.ide.dap.api.*
import dev.j_a.ide.dap.api.xdebug.XDebugProtocolProcess
import dev.j_a.ide.dap.kotlin.services.DebugProtocolClientAdapter
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.*
import kotlinx.coroutines.future.await
import org.eclipse.lsp4j.debug.*
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification

/** Debian's python3, which python3-debugpy is installed for. */
const val PYTHON = "/usr/bin/python3"

/** LSP4J logs closed streams and unserved events, which are no errors here. */
val lsp4jLogger: Logger = Logger.getLogger("org.eclipse.lsp4j.jsonrpc").apply { level = Level.SEVERE }

/**
 * The language that DebugpySupport reports for evaluated expressions; the settings test looks for
 * it among the expression editors' supported languages.
 */
object PythonLanguage : Language("Python")

/**
 * Its id, "debugpy", is also the adapterID that both states put into the initialize arguments.
 */
object DebugpySupport : BaseDebugServerSupport("debugpy") {
    override val language: Language = PythonLanguage
}

/** debugpy's adapter, spoken to over its standard streams. */
class DebugpyStdioState(environment: ExecutionEnvironment) :
    StdioDebugServerRunProfileState<IDebugProtocolServer>(DebugpySupport, environment, IDebugProtocolServer::class.java) {
    /**
     * Run with no port, the adapter talks DAP over this process's stdin and stdout.
     */
    override fun createCommandLine() = GeneralCommandLine(PYTHON, "-m", "debugpy.adapter")

    /**
     * startSession calls this on fresh InitializeRequestArguments before passing them to
     * startDebuggee.
     */
    override fun customize(capabilities: InitializeRequestArguments) {
        capabilities.adapterID = serverSupport.id
    }
}

/** debugpy's adapter on a free local port, which it writes to its endpoints file once it listens. */
open class DebugpySocketState(environment: ExecutionEnvironment) :
    ServerSocketDebugServerRunProfileState<IDebugProtocolServer>(DebugpySupport, environment, IDebugProtocolServer::class.java) {
    override fun launchDebugAdapter(): ServerSocketConfiguration {
        // Reserves a unique temp path and deletes the file, so the file exists again only once the
        // adapter writes it.
        val endpoints = Files.createTempFile("debugpy", ".json").also(Files::delete)
        // With --port 0 the OS picks a free port, and the environment variable tells the adapter
        // where to write its endpoints.
        val handler = OSProcessHandler(
            GeneralCommandLine(PYTHON, "-m", "debugpy.adapter", "--port", "0")
                .withEnvironment("DEBUGPY_ADAPTER_ENDPOINTS", endpoints.toString())
        )
        handler.startNotify()
        // The port is a Deferred computed on IO threads in the plugin scope, so launchDebugAdapter
        // returns before the adapter listens.
        val port = serverSupport.pluginScope.async(Dispatchers.IO) {
            var text = ""
            // Polls every 50 ms until the text ends with a newline, taken as a complete write; a
            // failed read, such as a file that does not exist yet, counts as empty text and keeps
            // the loop going.
            while (!text.endsWith("\n")) {
                delay(50)
                text = runCatching { Files.readString(endpoints) }.getOrDefault("")
            }
            Files.delete(endpoints)
            // Reads client.port from the JSON, e.g. {"client": {"port": 5678}} gives 5678.
            JsonParser.parseString(text).asJsonObject["client"].asJsonObject["port"].asInt
        }
        // In --port mode the adapter runs until it is stopped
        return ServerSocketConfiguration(port, handler) {
            // Destroys the adapter, then waits up to 5 seconds for it to exit.
            handler.destroyProcess()
            handler.waitFor(5000)
        }
    }

    override fun customize(capabilities: InitializeRequestArguments) {
        capabilities.adapterID = serverSupport.id
    }

    // debugpyAttach's process id goes back to debugpy as an integer, not as a double
    override fun configureGson(gson: GsonBuilder) {
        // LONG_OR_DOUBLE reads a number without a fraction as Long, e.g. 1234 as 1234L rather than
        // 1234.0.
        gson.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
    }

    /**
     * Wraps the IDE client so that debugpy's own notification reaches DebugpyClientAdapter, while
     * standard events still go to the IDE client.
     */
    override fun createLanguageClient(
        lifecycleScope: CoroutineScope,
        dispatcher: CoroutineDispatcher,
        ideClientFactory: () -> IdeDebugProtocolClient,
    ) = DebugpyClientAdapter(this, ideClientFactory(), lifecycleScope, dispatcher)
}

/** Serves debugpy's own `debugpyAttach` event: a child session, attached to the subprocess that its body names. */
class DebugpyClientAdapter(
    private val state: DebugpySocketState,
    delegate: IdeDebugProtocolClient,
    scope: CoroutineScope,
    dispatcher: CoroutineDispatcher,
) : DebugProtocolClientAdapter<IdeDebugProtocolClient>(delegate, scope, dispatcher) {
    /**
     * Does nothing until init has joined the IDE client to its session, since configuration and
     * debugProcess are null before that. The event body becomes the arguments of the child's
     * attach request. Starting the child in a coroutine lets the handler return without waiting
     * for the child's setup.
     */
    @JsonNotification("debugpyAttach")
    fun debugpyAttach(body: Map<String, @JvmSuppressWildcards Any>) {
        val configuration = delegate.configuration ?: return
        val process = delegate.debugProcess ?: return
        val settings = DebugServerDebuggeeSettings(DebugServerLaunchType.Attach, body)
        scope.launch(dispatcher) {
            // The child gets its own PrintingClient named "child" and shares the parent's state
            // and debug process.
            state.startNewSession(configuration, { PrintingClient("child") }, process, settings)
        }
    }
}

/** Prints the debuggee's standard output line by line, and keeps it in [lines]; [ended] completes at the session's end. */
open class PrintingClient(private val name: String) : IdeDebugProtocolClient() {
    val ended = CompletableDeferred<Unit>()
    val lines = CopyOnWriteArrayList<String>()
    /**
     * Holds output after the last newline until a later event completes the line.
     */
    private val pending = StringBuilder()

    /**
     * Only stdout counts, and text is split on newlines across events: "a\nb" then "c\n" yield the
     * lines "a" and "bc".
     */
    override fun output(args: OutputEventArguments) {
        if (args.category != "stdout") return
        pending.append(args.output)
        while ('\n' in pending) {
            lines += pending.substring(0, pending.indexOf("\n"))
            println("[$name] ${lines.last()}")
            pending.delete(0, pending.indexOf("\n") + 1)
        }
    }

    /**
     * super.terminated only starts the session's shutdown in the plugin scope, so ended completes
     * without waiting for that shutdown.
     */
    override fun terminated(args: TerminatedEventArguments?) {
        super.terminated(args)
        ended.complete(Unit)
    }
}

/** Starts a session of the program that [parameters] launch, through [state], and lets it run. */
suspend fun startSession(
    state: DebugServerRunProfileState<IDebugProtocolServer>,
    client: IdeDebugProtocolClient,
    parameters: Map<String, Any>,
): DebugServerConfiguration<IDebugProtocolServer> {
    // The client is joined by init before configurationDone; terminated returns early on a client
    // without a configuration, which would skip the shutdown.
    val adapter = state.startDebugAdapter()
    val arguments = InitializeRequestArguments().apply { state.customize(this) }
    val settings = DebugServerDebuggeeSettings(DebugServerLaunchType.Launch, parameters)
    val configuration = state.startDebuggee(adapter, settings, arguments, { client }, false)
    // The XDebugProtocolProcess built here is what DebugpyClientAdapter later passes to child
    // sessions.
    client.init(XDebugProtocolProcess(object : XDebugSession {}, configuration), configuration)
    configuration.sendRequestAsync { it.configurationDone(ConfigurationDoneArguments()) }
    return configuration
}

/**
 * The path is made absolute, and redirectOutput set to true, so the debuggee's output arrives as
 * output events that PrintingClient collects.
 */
fun launchParameters(program: String, subProcess: Boolean) = mapOf(
    "program" to File(program).absolutePath, "console" to "internalConsole",
    "redirectOutput" to true, "subProcess" to subProcess,
)

/** Debugs [program] through [state], asks for its threads both ways, and returns once the session has ended. */
suspend fun debug(state: DebugServerRunProfileState<IDebugProtocolServer>, program: String, subProcess: Boolean) {
    val client = PrintingClient(File(program).name)
    val configuration = startSession(state, client, launchParameters(program, subProcess))
    // sendRequestSync blocks its thread, so it runs on an IO thread and keeps the runBlocking
    // thread free; it waits at most 10 seconds.
    val threads = withContext(Dispatchers.IO) {
        configuration.sendRequestSync(10.seconds) { it.remoteProxy.threads().await() }
    }
    println("threads (sendRequestSync): ${threads.threads.joinToString { it.name }}")
    // sendRequestAsync suspends instead and returns Any?, here the thread count.
    val count = configuration.sendRequestAsync { it.remoteProxy.threads().await().threads.size }
    println("thread count (sendRequestAsync): $count")
    // Waits up to 60 seconds for the terminated event, then up to 15 seconds for the adapter
    // process to exit; a null handler skips that wait.
    withTimeout(60.seconds) { client.ended.await() }
    withContext(Dispatchers.IO) { configuration.adapterSettings.adapterProcessHandler?.waitFor(15_000) }
}

/**
 * The sessions run one after the other, since debug returns only after its session has ended.
 */
fun main() = runBlocking {
    DebugServerSupportRegistry.instance.registered += DebugpySupport
    val environment = ExecutionEnvironment(object : Project {})
    println("== stdio session")
    debug(DebugpyStdioState(environment), "example/hello.py", false)
    println("== TCP session")
    debug(DebugpySocketState(environment), "example/parent.py", true)
    println("== done")
}
