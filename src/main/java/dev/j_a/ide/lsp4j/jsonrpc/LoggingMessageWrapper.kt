package dev.j_a.ide.lsp4j.jsonrpc

import java.util.logging.Logger
import org.eclipse.lsp4j.jsonrpc.MessageConsumer
import org.eclipse.lsp4j.jsonrpc.messages.Message

/**
 * Logs each message at level FINE, then passes it on to [consumer].
 */
class LoggingMessageWrapper(private val consumer: MessageConsumer, private val logger: Logger) : MessageConsumer {
    override fun consume(message: Message) {
        logger.fine { message.toString() }
        consumer.consume(message)
    }
}
