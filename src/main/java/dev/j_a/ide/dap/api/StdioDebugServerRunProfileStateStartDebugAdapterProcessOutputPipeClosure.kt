package dev.j_a.ide.dap.api

import java.io.PipedInputStream
import java.io.PipedOutputStream
import kotlinx.coroutines.CoroutineScope

/**
 * Gives the [PipedOutputStream] connected to [outPipedInputStream], into which the adapter's output is written.
 */
class StdioDebugServerRunProfileStateStartDebugAdapterProcessOutputPipeClosure(
    private val outPipedInputStream: PipedInputStream,
) : suspend (CoroutineScope) -> PipedOutputStream {
    override suspend fun invoke(scope: CoroutineScope) = PipedOutputStream(outPipedInputStream)
}
