package dev.j_a.ide.dap.api

import java.util.concurrent.ExecutorService

/** Runs this, logging what it throws. */
internal fun (() -> Unit).runSafely() = dev.j_a.ide.lsp4j.runSafely(this)

/** Shuts this executor down without waiting for its tasks, logging what that throws. */
internal fun ExecutorService.runSafely() = dev.j_a.ide.lsp4j.runSafely { shutdown() }
