package dev.j_a.ide.dap.api

import java.util.concurrent.CopyOnWriteArraySet

/**
 * The debug server supports that plugins registered by adding them to [registered].
 */
class DebugServerSupportRegistry {
    val registered: MutableSet<DebugServerSupport> = CopyOnWriteArraySet()

    companion object {
        val instance = DebugServerSupportRegistry()
    }
}
