/*
 * Gives debug server supports an id taken from the constructor and a coroutine scope obtained from
 * LifecycleService.
 */
package dev.j_a.ide.dap.api

import dev.j_a.ide.lsp.lifecycle.LifecycleService
import kotlinx.coroutines.CoroutineScope

/**
 * Base class for debug server support, which uses the application-wide lifecycle scope as [pluginScope].
 */
abstract class BaseDebugServerSupport(override val id: String) : DebugServerSupport {

  /**
   * The lookup is deferred until first access and then cached, so every later read returns the
   * same scope.
   */
  override val pluginScope: CoroutineScope by lazy { LifecycleService.applicationScope() }

}
