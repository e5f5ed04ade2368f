package dev.j_a.ide.lsp.api.descriptor

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler

/**
 * The process of a server that is spoken to over its standard input and output.
 */
open class CommandLineServerProcessHandler(commandLine: GeneralCommandLine) : OSProcessHandler(commandLine)
