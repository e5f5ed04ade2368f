package dev.j_a.ide.lsp.api.descriptor

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.openapi.util.Key
import java.io.OutputStream
import java.nio.charset.Charset

/**
 * Writes the process's standard output into [outputStream], from which the launcher reads the server's messages.
 */
class ServerOutputStreamProcessListener(
    private val outputStream: OutputStream,
    private val charset: Charset,
) : ProcessListener {
    override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        if (outputType == ProcessOutputTypes.STDOUT) {
            outputStream.write(event.text.toByteArray(charset))
            outputStream.flush()
        }
    }
}
