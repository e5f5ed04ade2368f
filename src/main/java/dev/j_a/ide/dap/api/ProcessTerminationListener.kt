package dev.j_a.ide.dap.api

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.project.Project
import dev.j_a.ide.dap.client.dapClientLogger

/**
 * Reports in the log a debug adapter that ends with a non-zero exit code.
 */
class ProcessTerminationListener(private val project: Project) : ProcessListener {
    override fun processTerminated(event: ProcessEvent) {
        if (event.exitCode != 0) {
            dapClientLogger.warning("Debug adapter of $project ended with exit code ${event.exitCode}")
        }
    }
}
