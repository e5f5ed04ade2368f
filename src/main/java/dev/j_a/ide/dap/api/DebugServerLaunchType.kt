package dev.j_a.ide.dap.api

/**
 * How a session reaches its debuggee: `launch`, `attach`, or neither (Remote). It also decides how it ends.
 */
enum class DebugServerLaunchType {
    Launch,
    Attach,
    Remote,
}
