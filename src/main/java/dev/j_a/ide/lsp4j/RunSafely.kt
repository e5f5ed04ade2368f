package dev.j_a.ide.lsp4j

import java.util.logging.Level
import java.util.logging.Logger

/** Runs [block], logging what it throws instead of passing it on; inline, so [block] may suspend where its caller can. */
inline fun runSafely(block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        Logger.getLogger("dev.j_a.ide.lsp4j").log(Level.WARNING, "Ignored failure", e)
    }
}
