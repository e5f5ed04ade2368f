/*
 * Exposes two compile-time constants, an integer baseline and a version string.
 */
package dev.j_a.dap

object DebugServerBuildConfig {
    const val IDE_BASELINE: Int = 242
    const val VERSION: String = "0.2.0.242"
}
