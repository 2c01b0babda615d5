/*
 * Helpers that start a debug session for an execution environment, where a lambda builds the
 * XDebugProcess for the session the platform creates.
 */
@file:JvmName("DebuggableProgramRunnerKt")

package com.selradex.execution

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager

/**
 * crossinline is required because the inlined lambda is called from the anonymous object's start
 * method rather than the caller's frame.
 */
inline fun xDebugProcessStarter(crossinline starter: (XDebugSession) -> XDebugProcess): XDebugProcessStarter = object : XDebugProcessStarter() {
  override fun start(session: XDebugSession) = starter(session)
}

inline fun startSession(environment: ExecutionEnvironment, crossinline starter: (XDebugSession) -> XDebugProcess): XDebugSession
  = XDebuggerManager.getInstance(environment.project).startSession(environment, xDebugProcessStarter(starter))
