package dev.j_a.ide.dap.client

import java.util.logging.Logger

/** The DAP client's log: the messages exchanged with adapters, at level FINE, and adapters that fail. */
val dapClientLogger: Logger = Logger.getLogger("dev.j_a.ide.dap.client")
