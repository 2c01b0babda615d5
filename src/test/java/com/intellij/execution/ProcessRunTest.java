package com.intellij.execution;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.KillableProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.psi.search.GlobalSearchScope;
import com.selradex.Printed;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class ProcessRunTest {
  @Test
  void runnerStartsProcessAndConsolePrintsItsOutputAndExitCode(@TempDir Path dir) throws Throwable {
    ProjectImpl project = new ProjectImpl(dir);
    ConsoleViewImpl console = new ConsoleViewImpl(project, GlobalSearchScope.allScope(project), false, true);
    console.addMessageFilter((line, end) -> line.contains("bar") ? new Filter.Result(end - line.length() + line.indexOf("bar"), end - line.length() + line.indexOf("bar") + 3, null) : null);
    RunProfile profile = new RunProfile() {
      @Override
      public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) {
        return (e, runner) -> {
          GeneralCommandLine commandLine = new GeneralCommandLine("/bin/sh", "-c", "printf '\\033[31mred\\033[0m\\n'; echo \"$FOO in $(pwd)\"; echo oops >&2; exit 3")
            .withWorkDirectory(dir.toFile()).withEnvironment("FOO", "bar");
          ProcessHandler handler = new KillableColoredProcessHandler(commandLine);
          ProcessTerminatedListener.attach(handler, project, "\nProcess finished with exit code $EXIT_CODE$\n");
          console.attachToProcess(handler);
          return new DefaultExecutionResult(console, handler);
        };
      }

      @NotNull @Override public String getName() { return "sh"; }
    };
    ProgramRunner<?> runner = ProgramRunner.getRunner(DefaultRunExecutor.EXECUTOR_ID, profile);
    ExecutionEnvironment environment = new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, profile, project);
    CompletableFuture<RunContentDescriptor> started = new CompletableFuture<>();
    environment.setCallback(started::complete);
    String out = Printed.by(() -> {
      runner.execute(environment);
      assertTrue(started.get(10, TimeUnit.SECONDS).getProcessHandler().waitFor(10_000));
    });
    ProcessHandler handler = started.get().getProcessHandler();
    String text = console.getText();
    assertEquals(text, out);
    assertTrue(text.contains("red\n") && text.contains("oops\n") && text.contains("bar in " + dir.toRealPath() + "\n"), text);
    assertTrue(text.endsWith("\nProcess finished with exit code 3\n"), text);
    assertEquals(3, handler.getExitCode());
    Filter.ResultItem link = console.getHyperlinks().get(0);
    assertEquals("bar", text.substring(link.getHighlightStartOffset(), link.getHighlightEndOffset()));
  }

  @Test
  void destroyInterruptsTheProcess() throws Exception {
    KillableProcessHandler handler = new KillableProcessHandler(new GeneralCommandLine("sleep", "30"));
    handler.startNotify();
    handler.destroyProcess();
    assertTrue(handler.waitFor(10_000));
    assertEquals(128 + 2, handler.getExitCode());
  }

  @Test
  void missingWorkDirectoryFailsBeforeStart(@TempDir Path dir) {
    GeneralCommandLine commandLine = new GeneralCommandLine("go", "version").withWorkDirectory(dir.resolve("gone").toFile());
    ExecutionException e = assertThrows(ExecutionException.class, commandLine::createProcess);
    assertTrue(e.getMessage().contains("gone"), e.getMessage());
  }

  @Test
  void parametersStringSplitsOnBlanksOutsideQuotes() {
    ParametersList list = new ParametersList();
    list.addParametersString(" -testify.m  ^Test(A|B)$ \"a b\" x\\\"y \"\" ");
    assertEquals(List.of("-testify.m", "^Test(A|B)$", "a b", "x\"y", ""), list.getList());
    ParametersList again = new ParametersList();
    again.addParametersString(list.getParametersString());
    assertEquals(list.getList(), again.getList());
  }
}
