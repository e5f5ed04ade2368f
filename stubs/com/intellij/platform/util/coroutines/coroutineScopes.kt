// Stand-in for the IDE (IntelliJ Platform).
package com.intellij.platform.util.coroutines

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** A scope whose supervisor job is a child of this scope's job: it ends with this scope, but its children's failures don't end it. */
fun CoroutineScope.childScope(name: String, context: CoroutineContext = EmptyCoroutineContext): CoroutineScope =
    CoroutineScope(coroutineContext + context + CoroutineName(name) + SupervisorJob(coroutineContext.job))
