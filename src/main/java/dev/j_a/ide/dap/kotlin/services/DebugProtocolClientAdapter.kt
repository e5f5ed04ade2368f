package dev.j_a.ide.dap.kotlin.services

import dev.j_a.ide.dap.api.IdeDebugProtocolClient
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import org.eclipse.lsp4j.debug.*
import org.eclipse.lsp4j.debug.services.IDebugProtocolClient

/**
 * The client that a session's launcher serves: it hands the adapter's events to [delegate] as they arrive.
 * A subclass serves an adapter's own events, running their work in [scope] on [dispatcher].
 */
open class DebugProtocolClientAdapter<T : IdeDebugProtocolClient>(
    val delegate: T,
    val scope: CoroutineScope,
    val dispatcher: CoroutineDispatcher,
) : IDebugProtocolClient {
    // Kotlin's `by` delegation leaves out Java's default methods, which all of these are.
    override fun initialized() = delegate.initialized()
    override fun stopped(args: StoppedEventArguments) = delegate.stopped(args)
    override fun continued(args: ContinuedEventArguments) = delegate.continued(args)
    override fun exited(args: ExitedEventArguments) = delegate.exited(args)
    override fun terminated(args: TerminatedEventArguments?) = delegate.terminated(args)
    override fun thread(args: ThreadEventArguments) = delegate.thread(args)
    override fun output(args: OutputEventArguments) = delegate.output(args)
    override fun breakpoint(args: BreakpointEventArguments) = delegate.breakpoint(args)
    override fun module(args: ModuleEventArguments) = delegate.module(args)
    override fun loadedSource(args: LoadedSourceEventArguments) = delegate.loadedSource(args)
    override fun process(args: ProcessEventArguments) = delegate.process(args)
    override fun capabilities(args: CapabilitiesEventArguments) = delegate.capabilities(args)
    override fun progressStart(args: ProgressStartEventArguments) = delegate.progressStart(args)
    override fun progressUpdate(args: ProgressUpdateEventArguments) = delegate.progressUpdate(args)
    override fun progressEnd(args: ProgressEndEventArguments) = delegate.progressEnd(args)
    override fun invalidated(args: InvalidatedEventArguments) = delegate.invalidated(args)
    override fun memory(args: MemoryEventArguments) = delegate.memory(args)
    override fun runInTerminal(args: RunInTerminalRequestArguments) = delegate.runInTerminal(args)
    override fun startDebugging(args: StartDebuggingRequestArguments) = delegate.startDebugging(args)
}
