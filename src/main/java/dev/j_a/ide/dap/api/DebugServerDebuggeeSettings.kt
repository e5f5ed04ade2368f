package dev.j_a.ide.dap.api

/**
 * @property type How the session reaches its debuggee.
 * @property parameters The arguments of the `launch` or `attach` request.
 */
data class DebugServerDebuggeeSettings(
    val type: DebugServerLaunchType,
    val parameters: Map<String, Any>,
)
