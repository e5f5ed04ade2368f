package dev.j_a.ide.dap.client

import java.text.MessageFormat
import java.util.ResourceBundle

/**
 * The DAP client's messages, from the bundle messages/DapClientMessages.properties.
 */
object DapClientMessages {
    private val bundle = ResourceBundle.getBundle("messages.DapClientMessages")

    fun i18n(key: String, vararg params: Any): String = MessageFormat.format(bundle.getString(key), *params)
}
