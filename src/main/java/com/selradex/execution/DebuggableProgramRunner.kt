/*
 * Runs a debuggable run configuration under the debugger. It saves all documents and asks the
 * configuration for a debug socket address. If the state can launch on that port, the process is
 * started first. The configuration then builds the debug process for the new session, and the
 * promise resolves with the session's run content descriptor.
 */
package com.selradex.execution

import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.ExecutionResult
import com.intellij.execution.runners.AsyncProgramRunner
import com.intellij.execution.runners.DebuggableRunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.fileEditor.FileDocumentManager

import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.DebuggableRunConfiguration

open class DebuggableProgramRunner : AsyncProgramRunner<RunnerSettings>() {
  override fun execute(environment: ExecutionEnvironment, state: RunProfileState): Promise<RunContentDescriptor> {
    FileDocumentManager.getInstance().saveAllDocuments()
    // canRun admits only DebuggableRunConfiguration profiles, so this cast matches what the runner
    // accepts.
    val configuration = environment.runProfile as DebuggableRunConfiguration
    val socketAddress = configuration.computeDebugAddress(state)
    // Both branches share this; the receiver is the launched process's result, or null when
    // nothing was launched.
    fun ExecutionResult?.start(): RunContentDescriptor {
      return startSession(environment) { xSession ->
        configuration.createDebugProcess(socketAddress, xSession, this, environment)
      }.runContentDescriptor
    }
    return if (state is DebuggableRunProfileState) state.execute(socketAddress.port).then { it.start() } else Promises.resolvedPromise(null.start())
  }

  override fun getRunnerId() = "goDebuggableProgram"

  override fun canRun(executorId: String, profile: RunProfile): Boolean {
    return "Debug" == executorId && profile is DebuggableRunConfiguration && profile.canRun(executorId, profile)
  }
}
