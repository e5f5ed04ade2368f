/*
 * Keeps one application scope, whose SupervisorJob leaves its other coroutines running when one
 * fails, and a child scope per project created on first request and cached by project.
 * computeIfAbsent makes concurrent first calls for one project share one scope.
 */
package dev.j_a.ide.lsp.lifecycle

import com.intellij.openapi.project.Project
import com.intellij.platform.util.coroutines.childScope
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * Long-lived coroutine scopes: the application's, and inside it one for each project.
 */
object LifecycleService {
    private val application = CoroutineScope(SupervisorJob() + CoroutineName("application"))
    private val projects = ConcurrentHashMap<Project, CoroutineScope>()

    fun applicationScope(): CoroutineScope = application

    fun projectScope(project: Project): CoroutineScope =
        projects.computeIfAbsent(project) { application.childScope("project $it") }
}
