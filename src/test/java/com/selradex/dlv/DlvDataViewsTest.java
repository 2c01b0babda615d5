/*
 * Exercises the integer display formats of the Delve integration in two ways. The first is
 * in-process: a debug session is built around a DlvDebugProcess that is paused by hand, and
 * DlvViewAsGroup and the settings page are then driven directly. The second runs the launcher's
 * debug and options commands against DlvDebuggerTest.program. Each test that changes
 * DlvSettings.integerFormat sets it back to "Decimal" in finally, because the settings instance is
 * shared by every test in the JVM.
 */
package com.selradex.dlv;

import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.impl.ui.tree.actions.XDebuggerTreeActionBase;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;
import com.intellij.xdebugger.settings.DebuggerSettingsCategory;
import com.selradex.dlv.protocol.DlvApi;
import com.selradex.execution.application.GoApplicationRunConfigurationType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import static com.selradex.execution.GoRunConfigurationsTest.launch;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** How integers are shown: View as in the variables view, the default format on the settings page. */
class DlvDataViewsTest {
  /**
   * 255 is 0xFF in hex and 0b11111111 in binary, the strings asserted below.
   */
  private static DlvApi.Variable integer() {
    DlvApi.Variable var = new DlvApi.Variable();
    var.kind = 2;
    var.type = "int";
    var.value = "255";
    return var;
  }

  @Test
  void viewAsOffersTheIntegerFormatsAndShowsTheChosenOne(@TempDir Path dir) throws Exception {
    Project project = ProjectManager.getInstance().openProject(dir);
    // The first factory's template configuration is only needed to build the ExecutionEnvironment
    // for the session.
    var configuration = GoApplicationRunConfigurationType.getInstance().getConfigurationFactories()[0].createTemplateConfiguration(project);
    XDebugSession session = XDebuggerManager.getInstance(project).startSession(
      new ExecutionEnvironment(DefaultDebugExecutor.getDebugExecutorInstance(), ProgramRunner.getRunner("Debug", configuration), configuration, project),
      new XDebugProcessStarter() {
        @Override
        public XDebugProcess start(XDebugSession s) { return new DlvDebugProcess(s, new DlvRemoteVmConnection(DlvDisconnectOption.KILL), null, false, false); }
      });
    DlvDebugProcess process = (DlvDebugProcess)session.getDebugProcess();
    DlvApi.Goroutine goroutine = new DlvApi.Goroutine();
    goroutine.currentLoc = new DlvApi.Location();
    goroutine.currentLoc.function = new DlvApi.Function();
    goroutine.currentLoc.function.name = "main.main";
    // A suspend context with one goroutine at main.main pauses the session as if a breakpoint had
    // been hit.
    session.positionReached(new DlvSuspendContext(process, 0, List.of(goroutine), null));
    XValueNodeImpl node = new XValueNodeImpl("n", new DlvXValue(process, "n", integer(), 0, 1));
    // The data context answers only SELECTED_NODES, with the node under test; every other key
    // gives null.
    AnActionEvent event = new AnActionEvent(project, id -> XDebuggerTreeActionBase.SELECTED_NODES.equals(id) ? List.of(node) : null);
    try {
      DlvViewAsGroup group = new DlvViewAsGroup();
      // update runs before getChildren, in the same order the platform uses before it shows a
      // group.
      group.update(event);
      AnAction[] formats = group.getChildren(event);
      assertEquals(List.of("Binary", "Decimal", "Hex"), Arrays.stream(formats).map(AnAction::getTemplateText).toList());
      ((ToggleAction)formats[2]).setSelected(event, true);
      assertTrue(((ToggleAction)formats[2]).isSelected(event));
      node.computePresentation();
      // With Hex chosen, 255 is rendered as 0xFF.
      assertEquals("n = {int} 0xFF", node.getText());
    }
    finally {
      // Stops the session even when an assertion fails, so it does not outlive the test.
      session.stop();
    }
  }

  @Test
  void settingsPageSetsTheDefaultIntegerFormat() throws Exception {
    // The first configurable for the DATA_VIEWS category is the page under test.
    Configurable page = new DlvSettings.DlvConfigurableProvider().getConfigurables(DebuggerSettingsCategory.DATA_VIEWS).iterator().next();
    try {
      // Component index 1 and combo index 0 follow the page's layout, so changing that layout
      // breaks these lookups.
      JComponent panel = (JComponent)page.createComponent().getComponent(1);
      ((JComboBox<?>)panel.getComponent(0)).setSelectedItem("Binary");
      // Binary differs from the stored Decimal, so the page reports a change before apply.
      assertTrue(page.isModified());
      page.apply();
      // After apply the default renderer turns 255 into binary.
      assertEquals("0b11111111", DlvSettings.getInstance().getDefaultIntegerRenderer().render(integer()));
    }
    finally {
      DlvSettings.getInstance().integerFormat = "Decimal";
    }
  }

  @Test
  void debugTakesTheViewAsChoiceAtAStop(@TempDir Path dir) throws Throwable {
    String out = launch("debug", dir.toString(), DlvDebuggerTest.program(dir) + ":15", "2");
    assertTrue(out.contains("""
      [View as] Binary | Decimal | Hex -> Hex
      Variables:
        t = {time.Time} 2021-03-04 05:06:07 +0000
      """), out);
    // d is 1500 ms, which is 1,500,000,000 ns or 0x59682F00, so the Duration is shown in hex as
    // well.
    assertTrue(out.contains("\n  d = {time.Duration} 0x59682F00\n  n = {int} 0xFF\n"), out);
  }

  @Test
  void optionsSavesTheDataViewsPageAndDebugShowsIntegersSo(@TempDir Path dir) throws Throwable {
    // Points the config path into the temp dir, so the saved options file can be read back at
    // dir/config/options/dlv.xml.
    System.setProperty("idea.config.path", dir.resolve("config").toString());
    try {
      // The answer "0" picks Binary, the first entry.
      String options = launch("options", "DATA_VIEWS", "0");
      assertTrue(options.startsWith("[Default integer format:] Binary | Decimal | Hex -> Binary\n[Go] OK\n"), options);
      assertTrue(Files.readString(dir.resolve("config/options/dlv.xml")).contains("<option name=\"integerFormat\" value=\"Binary\" />"));
      // No answer is given this time, so n appears in the saved Binary format.
      String out = launch("debug", dir.toString(), DlvDebuggerTest.program(dir) + ":15");
      assertTrue(out.contains("\n  n = {int} 0b11111111\n"), out);
    }
    finally {
      // Both the property and the in-memory setting are restored, even when an assertion fails.
      System.clearProperty("idea.config.path");
      DlvSettings.getInstance().integerFormat = "Decimal";
    }
  }
}
