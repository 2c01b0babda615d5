// Host stand-in (stubs/): the launcher. It does what the IDE would do with the plug-in: reads
// META-INF/plugin.xml, opens the directory of the given file (the nearest one with go.mod above it,
// else the file's own) as a project and runs the registered extensions, printing what the IDE
// would show.
package com.intellij.idea;

import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor;
import com.intellij.codeInsight.daemon.LineMarkerSettings;
import com.intellij.codeInsight.daemon.impl.PsiElementListNavigator;
import com.intellij.codeInsight.hints.InlayInfo;
import com.intellij.codeInsight.hints.InlayParameterHintsProvider;
import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.conversion.CannotConvertException;
import com.intellij.conversion.ConverterProvider;
import com.intellij.conversion.impl.ConversionContextImpl;
import com.intellij.diff.lang.LangDiffIgnoredRangeProvider;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixAsIntentionAdapter;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemDescriptorBase;
import com.intellij.codeInspection.ProblemDescriptorUtil;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.find.findUsages.AbstractFindUsagesDialog;
import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.find.findUsages.FindUsagesHandlerFactory;
import com.intellij.execution.Executor;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.ConfigurationFromContext;
import com.intellij.execution.actions.RunConfigurationProducer;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.ide.plugins.PluginManagerCore.ExtensionBean;
import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.collectors.fus.fileTypes.FileTypeUsageCounterCollector;
import com.intellij.internal.statistic.eventLog.validator.rules.impl.LocalFileCustomWhiteListRule;
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector;
import com.intellij.lang.Language;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolderImpl;
import com.intellij.lang.annotation.AnnotationSession;
import com.intellij.lang.annotation.Annotator;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.lang.refactoring.RefactoringSupportProvider;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.PresetAnswers;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.inline.InlineRefactoringActionHandler;
import com.intellij.refactoring.move.MoveHandler;
import com.intellij.xdebugger.XDebugSessionListener;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;
import com.intellij.xdebugger.impl.XDebugSessionImpl;
import com.intellij.xdebugger.impl.ui.tree.actions.XDebuggerTreeActionBase;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueContainerNode;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;
import com.intellij.xdebugger.settings.DebuggerConfigurableProvider;
import com.intellij.xdebugger.settings.DebuggerSettingsCategory;
import com.intellij.xml.util.XmlStringUtil;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.combobox.GoSdkChooserCombo;
import com.selradex.sdk.combobox.GoSdkList;
import com.selradex.sdk.download.GoDownloadSdkService;
import com.selradex.sdk.download.GoDownloadingSdk;
import com.selradex.sdk.local.GoAddLocalSdkAction;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableModel;
import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

public final class Launcher {
  private static final String USAGE = String.join("\n",
    "usage: launcher COMMAND ARGS",
    "  inspect FILE...              run the annotators and inspections, print each problem",
    "  intentions FILE:LINE:COL     list the intentions available at the caret",
    "  apply FILE:LINE:COL NAME [TEXT...]  apply the intention or quick fix NAME at the caret, TEXTs answering\n" +
    "                               what it asks (a name, an expression...), print the file",
    "  apply-all FILE:LINE:COL NAME [ANSWER...]  apply it like apply, print every file it changed",
    "  statistics PROJECT_DIR       run the usage statistics collectors on the project, print their metrics",
    "  options INSPECTION|CATEGORY [N...]  open the settings of the inspection (its short name) or the debugger's pages of\n" +
    "                               CATEGORY (DATA_VIEWS...), the Ns answering (a combo's choice, then 0 OK, 1 Cancel); print them",
    "  super FILE:LINE:COL          go to super: what the declaration at the caret implements",
    "  implementations FILE:LINE:COL  the implementations of the declaration at the caret",
    "  usages FILE:LINE:COL [ANSWER]  find the usages of the declaration at the caret (ANSWER: 1 No, 2 Cancel to its question)",
    "  markers FILE                 print the gutter marks with their tooltips",
    "  run PATH[:LINE]              run what the run configuration producers make of a file, line or directory",
    "  debug PATH FILE:LINE [EXPR|N...]  debug PATH with a breakpoint; at each stop print frames, variables, EXPRs; the\n" +
    "                               next N chooses a format in View as on the variables, which are printed again",
    "  sdk add PATH                 add the Go SDK at PATH as a local SDK, print the known SDKs",
    "  sdk download VERSION DIR     download Go VERSION into DIR (see serve), print the known SDKs",
    "  serve DIR [PORT]             serve the files of DIR on 127.0.0.1; -Didea.download.mirror=URL sends downloads there",
    "  convert PROJECT_DIR          run the project converters on the project's settings, print the files changed",
    "  hints FILE                   print the parameter name hints, line:col: name",
    "  injections FILE              print the language fragments injected into the file's strings",
    "  diff FILE1 FILE2             print the ranges each diff ignore mode ignores, and whether the files differ elsewhere",
    "  refactor KIND FILE:LINE:COL[-LINE:COL] [ARG...]  run the refactoring KIND (extract-method, introduce-variable,",
    "                               introduce-constant, extract-interface, change-signature, inline, move) on the caret or",
    "                               selection, its dialogs answered by the ARGs (a number chooses, other text is typed); print every changed file");
  private final PrintStream myOut;

  private Launcher(PrintStream out) { myOut = out; }

  public static void main(String[] args) throws ReflectiveOperationException {
    int code = run(args, System.out);
    // as the IDE saves the application's settings when it exits
    PropertiesComponent.getInstance().save();
    ApplicationManager.getApplication().getService(CodeStyleSettings.class).save();
    System.exit(code);
  }

  /** Runs one command; returns the exit code. */
  public static int run(String[] args, PrintStream out) {
    Launcher launcher = new Launcher(out);
    try {
      if (args.length >= 2 && args[0].equals("inspect")) return launcher.inspect(List.of(args).subList(1, args.length));
      if (args.length == 2 && args[0].equals("intentions")) return launcher.intentions(args[1]);
      if (args.length >= 3 && args[0].equals("apply")) return launcher.apply(args[1], args[2], List.of(args).subList(3, args.length));
      if (args.length >= 3 && args[0].equals("apply-all")) return launcher.applyAll(args[1], args[2], List.of(args).subList(3, args.length));
      if (args.length == 2 && args[0].equals("statistics")) return launcher.statistics(args[1]);
      if (args.length >= 2 && args[0].equals("options")) return launcher.options(args[1], List.of(args).subList(2, args.length));
      if (args.length == 2 && args[0].equals("super")) return launcher.gotoSuper(args[1]);
      if (args.length == 2 && args[0].equals("implementations")) return launcher.implementations(args[1]);
      if ((args.length == 2 || args.length == 3) && args[0].equals("usages")) return launcher.usages(args[1], List.of(args).subList(2, args.length));
      if (args.length == 2 && args[0].equals("markers")) return launcher.markers(args[1]);
      if (args.length == 2 && args[0].equals("run")) return launcher.runTarget(args[1]);
      if (args.length >= 3 && args[0].equals("debug")) return launcher.debug(args[1], args[2], List.of(args).subList(3, args.length));
      if (args.length == 3 && args[0].equals("sdk") && args[1].equals("add")) return launcher.sdkAdd(args[2]);
      if (args.length == 4 && args[0].equals("sdk") && args[1].equals("download")) return launcher.sdkDownload(args[2], args[3]);
      if ((args.length == 2 || args.length == 3) && args[0].equals("serve")) return launcher.serve(args[1], args.length == 3 ? args[2] : "0");
      if (args.length == 2 && args[0].equals("convert")) return launcher.convert(args[1]);
      if (args.length == 2 && args[0].equals("hints")) return launcher.hints(args[1]);
      if (args.length == 2 && args[0].equals("injections")) return launcher.injections(args[1]);
      if (args.length == 3 && args[0].equals("diff")) return launcher.diff(args[1], args[2]);
      if (args.length >= 3 && args[0].equals("refactor")) return launcher.refactor(args[1], args[2], List.of(args).subList(3, args.length));
    }
    catch (IllegalArgumentException e) {
      out.println("error: " + e.getMessage());
      return 1;
    }
    out.println(USAGE);
    return 2;
  }

  private static PsiFile openFile(Path path) {
    Path file = path.toAbsolutePath().normalize();
    VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByNioFile(file);
    if (virtualFile == null) throw new IllegalArgumentException("no such file: " + path);
    Project project = ProjectManager.getInstance().openProject(projectRoot(file.getParent()));
    PsiFile psiFile = PsiManager.getInstance(project).findFile(virtualFile);
    if (psiFile == null) throw new IllegalArgumentException("no registered language for " + path);
    return psiFile;
  }

  /** The nearest directory from dir up that holds go.mod, else dir. */
  private static Path projectRoot(Path dir) {
    for (Path root = dir; root != null; root = root.getParent()) {
      if (Files.exists(root.resolve("go.mod"))) return root;
    }
    return dir;
  }

  /** A problem as the editor shows it: a range, a severity, a message and the fixes offered. */
  private static final class Problem {
    final TextRange range;
    final String severity;
    final String message;
    final List<IntentionAction> fixes;

    Problem(TextRange range, String severity, String message, List<IntentionAction> fixes) {
      this.range = range;
      this.severity = severity;
      this.message = message;
      this.fixes = fixes;
    }
  }

  private static boolean forLanguage(ExtensionBean bean, PsiFile file) {
    String language = bean.getAttribute("language");
    // Here a bean counts only when its language attribute is absent or equals the file's language
    // ID exactly. The IDE's language extensions, such as annotators, also take those registered
    // for a base language of the file's language.
    return language == null || language.equals(file.getLanguage().getID());
  }

  private static void walk(PsiFile file, java.util.function.Consumer<PsiElement> action) {
    file.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override public void visitElement(PsiElement element) {
        action.accept(element);
        super.visitElement(element);
      }
    });
  }

  /** reportLoadFailures: say which annotators did not load (inspect does; apply prints only the file). */
  private List<Problem> highlight(PsiFile file, boolean reportLoadFailures) {
    List<Problem> problems = new ArrayList<>();
    for (ExtensionBean bean : PluginManagerCore.getBeans("com.intellij.annotator")) {
      if (!forLanguage(bean, file)) continue;
      Annotator annotator;
      try {
        annotator = (Annotator)bean.getInstance();
      }
      catch (RuntimeException e) {
        Throwable cause = e.getCause() instanceof java.lang.reflect.InvocationTargetException ? e.getCause().getCause() : e;
        if (reportLoadFailures) myOut.println("Annotator " + bean.getClassName() + " did not load: " + cause);
        continue;
      }
      AnnotationHolderImpl holder = new AnnotationHolderImpl(new AnnotationSession(file));
      walk(file, element -> {
        holder.setCurrentElement(element);
        annotator.annotate(element, holder);
      });
      for (Annotation annotation : holder) {
        problems.add(new Problem(annotation.getTextRange(), annotation.getSeverity().getName(), annotation.getMessage(), annotation.getQuickFixes()));
      }
    }
    for (ExtensionBean bean : PluginManagerCore.getBeans("com.intellij.localInspection")) {
      // Here a bean without an enabledByDefault attribute runs, and only an explicit "false" skips
      // it. The IDE's inspection extensions default that attribute to false, so the IDE leaves
      // such an inspection off until the user turns it on.
      if (!forLanguage(bean, file) || "false".equals(bean.getAttribute("enabledByDefault"))) continue;
      LocalInspectionTool tool = (LocalInspectionTool)bean.getInstance();
      ProblemsHolder holder = new ProblemsHolder(InspectionManager.getInstance(file.getProject()), file, true);
      LocalInspectionToolSession session = new LocalInspectionToolSession(file);
      tool.inspectionStarted(session, true);
      PsiElementVisitor visitor = tool.buildVisitor(holder, true, session);
      walk(file, element -> element.accept(visitor));
      tool.inspectionFinished(session, holder);
      String level = bean.getAttribute("level") == null ? "WARNING" : bean.getAttribute("level").replace(' ', '_');
      for (ProblemDescriptor descriptor : holder.getResults()) {
        List<IntentionAction> fixes = new ArrayList<>();
        for (LocalQuickFix fix : descriptor.getFixes()) fixes.add(new LocalQuickFixAsIntentionAdapter(fix, descriptor));
        String severity;
        switch (descriptor.getHighlightType()) {
          case ERROR: case GENERIC_ERROR: severity = "ERROR"; break;
          case WEAK_WARNING: severity = "WEAK_WARNING"; break;
          case INFORMATION: severity = "INFORMATION"; break;
          default: severity = level;
        }
        String message = ProblemDescriptorUtil.renderDescriptionMessage(descriptor, descriptor.getPsiElement());
        // Descriptions are HTML fragments (<code>#ref</code>); whole HTML messages are escaped.
        message = message.startsWith("<html>") ? XmlStringUtil.stripHtml(message) : message.replaceAll("</?code>", "");
        problems.add(new Problem(((ProblemDescriptorBase)descriptor).getTextRange(), severity, message, fixes));
      }
    }
    problems.sort(Comparator.comparingInt(p -> p.range.getStartOffset()));
    return problems;
  }

  private String position(PsiFile file, int offset) {
    Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
    int line = document.getLineNumber(offset);
    return (line + 1) + ":" + (offset - document.getLineStartOffset(line) + 1);
  }

  private int inspect(List<String> paths) {
    for (String path : paths) {
      PsiFile file = openFile(Path.of(path));
      for (Problem problem : highlight(file, true)) {
        // the editor does not show INFORMATION problems; their fixes are offered at the caret
        if (problem.severity.equals("INFORMATION")) continue;
        StringBuilder line = new StringBuilder(path + ":" + position(file, problem.range.getStartOffset()) + ": " + problem.severity + ": " + problem.message);
        if (!problem.fixes.isEmpty()) {
          List<String> names = new ArrayList<>();
          for (IntentionAction fix : problem.fixes) names.add(name(fix));
          line.append(" [fixes: ").append(String.join(", ", names)).append("]");
        }
        myOut.println(line);
      }
    }
    return 0;
  }

  /** The offset of LINE:COL in the file; a column past the end of the line is the line's end. */
  private static int offset(PsiFile file, String lineAndColumn) {
    String[] parts = lineAndColumn.split(":");
    Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
    int line = Integer.parseInt(parts[0]) - 1;
    int offset = document.getLineStartOffset(line) + Integer.parseInt(parts[1]) - 1;
    return Math.min(offset, document.getLineEndOffset(line));
  }

  private static Editor openEditor(PsiFile file, String lineAndColumn) {
    Editor editor = FileEditorManager.getInstance(file.getProject()).openTextEditor(new OpenFileDescriptor(file.getProject(), file.getVirtualFile()), true);
    int offset = offset(file, lineAndColumn);
    editor.getCaretModel().moveToOffset(offset);
    editor.getSelectionModel().setSelection(offset, offset);  // an editor an earlier command opened keeps no selection
    return editor;
  }

  /** The intentions and the fixes of the problems at the caret, by name. */
  private Map<String, IntentionAction> available(PsiFile file, Editor editor) {
    Map<String, IntentionAction> actions = new TreeMap<>();
    for (ExtensionBean bean : PluginManagerCore.getBeans("com.intellij.intentionAction")) {
      IntentionAction action = (IntentionAction)bean.getInstance();
      if (action.isAvailable(file.getProject(), editor, file)) actions.put(name(action), action);
    }
    return actions;
  }

  /** The name of an action as the menu shows it; an HTML name as plain text. */
  private static String name(IntentionAction action) {
    String text = action.getText();
    return text.startsWith("<html>") ? XmlStringUtil.stripHtml(text) : text;
  }

  private static String[] splitLocation(String location) {
    int column = location.lastIndexOf(':');
    int line = location.lastIndexOf(':', column - 1);
    if (line < 0) throw new IllegalArgumentException("expected FILE:LINE:COL, got " + location);
    return new String[]{location.substring(0, line), location.substring(line + 1)};
  }

  private int intentions(String location) {
    String[] parts = splitLocation(location);
    PsiFile file = openFile(Path.of(parts[0]));
    available(file, openEditor(file, parts[1])).keySet().forEach(myOut::println);
    return 0;
  }

  private int apply(String location, String name, List<String> answers) {
    myOut.print(applyAt(location, name, answers).getText());
    return 0;
  }

  /** Queues the answers for the dialogs: a number chooses, other text is typed. */
  private static void presetAnswers(List<String> answers) {
    answers.forEach(answer -> PresetAnswers.preset(answer.matches("-?\\d+") ? Integer.valueOf(answer) : answer));
  }

  /** Applies the intention or quick fix NAME at the caret, the answers preset; the document of the file at the caret. */
  private Document applyAt(String location, String name, List<String> answers) {
    presetAnswers(answers);
    String[] parts = splitLocation(location);
    PsiFile file = openFile(Path.of(parts[0]));
    Editor editor = openEditor(file, parts[1]);
    // The editor has highlighted the file before anyone applies a fix: its references are resolved.
    walk(file, element -> {
      if (element.getReference() != null) element.getReference().resolve();
    });
    IntentionAction action = available(file, editor).get(name);
    if (action == null) {
      for (Problem problem : highlight(file, false)) {
        if (!problem.range.containsOffset(editor.getCaretModel().getOffset())) continue;
        for (IntentionAction fix : problem.fixes) {
          if (name(fix).equals(name) && action == null) action = fix;
        }
      }
    }
    if (action == null) throw new IllegalArgumentException("nothing named '" + name + "' is available at " + location);
    IntentionAction chosen = action;
    Project project = file.getProject();
    printingTargets(true, () -> WriteCommandAction.runWriteCommandAction(project, () -> chosen.invoke(project, editor, file)));
    FileTypeUsageCounterCollector.triggerEdit(project, file.getVirtualFile());
    PsiDocumentManager.getInstance(project).commitAllDocuments();
    FileDocumentManager.getInstance().saveAllDocuments();
    return editor.getDocument();
  }

  /** Each registered project collector's metrics on the directory as a project, as "group event {data}". */
  private int statistics(String directory) {
    Path root = Path.of(directory).toAbsolutePath().normalize();
    if (!Files.isDirectory(root)) throw new IllegalArgumentException("no such directory: " + directory);
    Project project = ProjectManager.getInstance().openProject(root);
    List<LocalFileCustomWhiteListRule> rules = PluginManagerCore.getExtensions("com.intellij.statistics.validation.customWhiteListRule");
    for (ExtensionBean bean : PluginManagerCore.getBeans("com.intellij.statistics.projectUsagesCollector")) {
      ProjectUsagesCollector collector = (ProjectUsagesCollector)bean.getInstance();
      Set<MetricEvent> metrics;
      try {
        metrics = collector.getMetrics(project, new ProgressIndicatorBase()).blockingGet(1, TimeUnit.MINUTES);
      }
      catch (Exception e) {
        throw new IllegalArgumentException(collector.getGroupId() + " failed: " + e, e);
      }
      if (metrics != null) metrics.stream().filter(metric -> valid(metric, rules)).map(metric -> collector.getGroupId() + " " + metric).sorted().forEach(myOut::println);
    }
    return 0;
  }

  /** Whether the registered rules accept each value of the metric's fields, as the event log checks before it records. */
  private static boolean valid(MetricEvent metric, List<LocalFileCustomWhiteListRule> rules) {
    return metric.getData().getData().entrySet().stream()
      .allMatch(field -> rules.stream().noneMatch(rule -> rule.acceptRuleId(field.getKey()) && !rule.validate(String.valueOf(field.getValue()))));
  }

  /** The settings panel of an inspection in a dialog, as the profile editor shows it; then its labels and tables. */
  private int options(String shortName, List<String> answers) {
    answers.forEach(answer -> PresetAnswers.preset(Integer.valueOf(answer)));
    if (Stream.of(DebuggerSettingsCategory.values()).anyMatch(category -> category.name().equals(shortName))) {
      return debuggerSettings(DebuggerSettingsCategory.valueOf(shortName));
    }
    ExtensionBean bean = PluginManagerCore.getBeans("com.intellij.localInspection").stream()
      .filter(b -> shortName.equals(b.getAttribute("shortName"))).findFirst()
      .orElseThrow(() -> new IllegalArgumentException("no inspection named " + shortName));
    JComponent panel = ((LocalInspectionTool)bean.getInstance()).createOptionsPanel();
    if (panel == null) throw new IllegalArgumentException(shortName + " has no settings");
    showDialog(bean.getAttribute("displayName"), panel);
    printComponent(panel);
    return 0;
  }

  /** The registered debugger settings pages of the category in a dialog each, as Settings | Debugger shows them; OK applies and saves them. */
  private int debuggerSettings(DebuggerSettingsCategory category) {
    List<Configurable> pages = new ArrayList<>();
    for (DebuggerConfigurableProvider provider : PluginManagerCore.<DebuggerConfigurableProvider>getExtensions("com.intellij.xdebugger.configurableProvider")) {
      pages.addAll(provider.getConfigurables(category));
    }
    if (pages.isEmpty()) throw new IllegalArgumentException("no debugger settings page of " + category);
    for (Configurable page : pages) {
      JComponent panel = page.createComponent();
      chooseInCombos(panel, page.getDisplayName());
      if (showDialog(page.getDisplayName(), panel)) {
        try {
          page.apply();
        }
        catch (ConfigurationException e) {
          myOut.println("Error: " + e.getMessage());
          return 1;
        }
        ApplicationManager.getApplication().saveSettings();
      }
      printComponent(panel);
    }
    return 0;
  }

  /** Whether the dialog holding the panel closed with OK. */
  private static boolean showDialog(String title, JComponent panel) {
    return new DialogWrapper(null, false) {
      {
        setTitle(title);
        init();
      }

      @Override protected JComponent createCenterPanel() { return panel; }
    }.showAndGet();
  }

  /** Each combo box of the component takes the next answer as its choice, named by the label before it; returns the last label. */
  private static String chooseInCombos(Component component, String label) {
    if (component instanceof JLabel) return ((JLabel)component).getText();
    if (component instanceof JComboBox) {
      JComboBox<?> combo = (JComboBox<?>)component;
      String[] items = new String[combo.getItemCount()];
      for (int i = 0; i < items.length; i++) items[i] = String.valueOf(combo.getItemAt(i));
      combo.setSelectedIndex(PresetAnswers.choose(combo, label, items, Math.max(combo.getSelectedIndex(), 0)));
    }
    else if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) label = chooseInCombos(child, label);
    }
    return label;
  }

  private void printComponent(Component component) {
    if (component instanceof JLabel) myOut.println(((JLabel)component).getText());
    if (component instanceof JTable) {
      TableModel model = ((JTable)component).getModel();
      List<String> cells = new ArrayList<>();
      for (int column = 0; column < model.getColumnCount(); column++) cells.add(model.getColumnName(column));
      myOut.println("[" + String.join(" | ", cells) + "]");
      for (int row = 0; row < model.getRowCount(); row++) {
        cells.clear();
        for (int column = 0; column < model.getColumnCount(); column++) cells.add(String.valueOf(model.getValueAt(row, column)));
        myOut.println(String.join(" | ", cells));
      }
    }
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) printComponent(child);
    }
  }

  /** "path:line:col: text" of an offset in the element's file, the path relative to the project and the text its trimmed line. */
  private void printAt(PsiElement element, int offset) {
    PsiFile file = element.getContainingFile();
    Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
    int line = document.getLineNumber(offset);
    Path path = Path.of(file.getVirtualFile().getPath()), base = Path.of(file.getProject().getBasePath());
    myOut.println((path.startsWith(base) ? base.relativize(path) : path) + ":" + position(file, offset) + ": " +
                  document.getText(new TextRange(document.getLineStartOffset(line), document.getLineEndOffset(line))).trim());
  }

  private void printTarget(PsiElement target) {
    PsiElement identifier = target instanceof PsiNameIdentifierOwner ? ((PsiNameIdentifierOwner)target).getNameIdentifier() : null;
    printAt(target, (identifier != null ? identifier : target).getTextRange().getStartOffset());
  }

  /** The declaration named at the caret, or the one the reference there resolves to. */
  private static PsiElement targetAt(PsiFile file, Editor editor) {
    PsiElement target = TargetElementUtil.findTargetElement(editor, file);
    if (target == null) throw new IllegalArgumentException("no declaration at the caret");
    return target;
  }

  /** Runs what may navigate, the targets it offers printed instead of a chooser (under its title when asked). */
  private void printingTargets(boolean titled, Runnable navigation) {
    // The presenter ignores the renderer it is given. Each target is printed as its
    // project-relative path, line, column and trimmed source line, where the IDE would open a
    // popup for the user to choose from. The title is printed only when titled is true.
    PsiElementListNavigator.Presenter previous = PsiElementListNavigator.setPresenter((title, targets, renderer) -> {
      if (titled) myOut.println(title);
      targets.forEach(this::printTarget);
    });
    try {
      navigation.run();
    }
    finally {
      PsiElementListNavigator.setPresenter(previous);
    }
  }

  private int gotoSuper(String location) {
    return navigate("GotoSuperMethod", location);
  }

  private int implementations(String location) {
    return navigate("GotoImplementation", location);
  }

  /** Performs the host's navigation action with the caret at the location. */
  private int navigate(String actionId, String location) {
    String[] parts = splitLocation(location);
    PsiFile file = openFile(Path.of(parts[0]));
    Editor editor = openEditor(file, parts[1]);
    DataContext context = dataId -> CommonDataKeys.EDITOR.getName().equals(dataId) ? editor : CommonDataKeys.PSI_FILE.getName().equals(dataId) ? file : null;
    printingTargets(false, () -> ActionManager.getInstance().getAction(actionId).actionPerformed(new AnActionEvent(file.getProject(), context)));
    return 0;
  }

  /** Asks the registered factory for a handler and its options dialog, as Find Usages does, and prints the usages. */
  private int usages(String location, List<String> answers) {
    presetAnswers(answers);
    String[] parts = splitLocation(location);
    PsiFile file = openFile(Path.of(parts[0]));
    PsiElement target = targetAt(file, openEditor(file, parts[1]));
    for (FindUsagesHandlerFactory factory : PluginManagerCore.<FindUsagesHandlerFactory>getExtensions("com.intellij.findUsagesHandlerFactory")) {
      if (!factory.canFindUsages(target)) continue;
      FindUsagesHandler handler = factory.createFindUsagesHandler(target, false);
      if (handler == null || handler == FindUsagesHandler.NULL_HANDLER) return 0;
      AbstractFindUsagesDialog dialog = handler.getFindUsagesDialog(false, false, false);
      if (!dialog.showAndGet()) return 0;
      handler.processElementUsages(target, usage -> {
        printAt(usage.getElement(), usage.getNavigationOffset());
        return true;
      }, dialog.getFindUsagesOptions());
      return 0;
    }
    throw new IllegalArgumentException("cannot find usages of " + target);
  }

  /** The marks of the fast pass over each element, then those of the slow pass over all of them, in the order of the file. */
  private int markers(String path) {
    PsiFile file = openFile(Path.of(path));
    List<PsiElement> elements = new ArrayList<>();
    walk(file, elements::add);
    List<LineMarkerInfo> markers = new ArrayList<>();
    for (ExtensionBean bean : PluginManagerCore.getBeans("com.intellij.codeInsight.lineMarkerProvider")) {
      if (!forLanguage(bean, file)) continue;
      LineMarkerProvider provider = (LineMarkerProvider)bean.getInstance();
      if (provider instanceof LineMarkerProviderDescriptor && !LineMarkerSettings.getSettings().isEnabled((LineMarkerProviderDescriptor)provider)) continue;
      for (PsiElement element : elements) {
        LineMarkerInfo<?> marker = provider.getLineMarkerInfo(element);
        if (marker != null) markers.add(marker);
      }
      provider.collectSlowLineMarkers(elements, markers);
    }
    markers.sort(Comparator.comparingInt(LineMarkerInfo::getStartOffset));
    for (LineMarkerInfo<?> marker : markers) {
      String tooltip = XmlStringUtil.stripHtml(marker.getLineMarkerTooltip().replaceFirst("<br>", ": ")).replaceAll("\\s+", " ");
      myOut.println(path + ":" + position(file, marker.getStartOffset()) + ": " + tooltip);
    }
    return 0;
  }

  /** The run configuration the registered producers make of PATH (a directory: its files selected), PATH:LINE (the line). */
  private RunConfiguration configuration(String target) {
    String[] parts = target.split(":(?=\\d+$)");
    Path path = Path.of(parts[0]).toAbsolutePath().normalize();
    PsiElement element;
    VirtualFile[] selection = null;
    if (Files.isDirectory(path)) {
      VirtualFile directory = LocalFileSystem.getInstance().findFileByNioFile(path);
      Project project = ProjectManager.getInstance().openProject(projectRoot(path));
      element = PsiManager.getInstance(project).findDirectory(directory);
      selection = directory.getChildren();
    }
    else {
      PsiFile file = openFile(path);
      element = file;
      if (parts.length > 1) {
        Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
        int start = document.getLineStartOffset(Integer.parseInt(parts[1]) - 1);
        while (Character.isWhitespace(document.getCharsSequence().charAt(start))) start++;
        element = file.findElementAt(start);
      }
    }
    ConfigurationContext context = new ConfigurationContext(element, ModuleUtilCore.findModuleForPsiElement(element), selection);
    // The first producer in registration order that makes a configuration wins. The IDE instead
    // asks every producer and picks the preferred configuration among all the results.
    for (RunConfigurationProducer<?> producer : PluginManagerCore.<RunConfigurationProducer<?>>getExtensions("com.intellij.runConfigurationProducer")) {
      ConfigurationFromContext made = producer.createConfigurationFromContext(context);
      if (made != null) return made.getConfiguration();
    }
    throw new IllegalArgumentException("nothing to run at " + target);
  }

  /** Checks and starts the configuration with the executor; null (the error printed) if it cannot start. */
  private RunContentDescriptor start(RunConfiguration configuration, Executor executor) {
    myOut.println(configuration.getType().getDisplayName() + " '" + configuration.getName() + "'");
    try {
      configuration.checkConfiguration();
    }
    catch (RuntimeConfigurationException e) {
      myOut.println("Error: " + e.getMessage());
      return null;
    }
    ProgramRunner<?> runner = ProgramRunner.getRunner(executor.getId(), configuration);
    if (runner == null) throw new IllegalArgumentException("'" + configuration.getName() + "' cannot run with " + executor);
    ExecutionEnvironment environment = new ExecutionEnvironment(executor, runner, configuration, configuration.getProject());
    CompletableFuture<RunContentDescriptor> started = new CompletableFuture<>();
    environment.setCallback(new ProgramRunner.Callback() {
      @Override public void processStarted(RunContentDescriptor descriptor) { started.complete(descriptor); }
      @Override public void processNotStarted(Throwable error) { started.complete(null); }
    });
    try {
      runner.execute(environment);
      return started.get(5, TimeUnit.MINUTES);
    }
    catch (Exception e) {
      return null;
    }
  }

  private int exitCode(RunContentDescriptor descriptor) {
    ProcessHandler handler = descriptor != null ? descriptor.getProcessHandler() : null;
    if (handler == null || !handler.waitFor(TimeUnit.MINUTES.toMillis(5))) return 1;
    return handler.getExitCode() == null || handler.getExitCode() == 0 ? 0 : 1;
  }

  private int runTarget(String target) {
    return exitCode(start(configuration(target), DefaultRunExecutor.getRunExecutorInstance()));
  }

  private int debug(String target, String breakpoint, List<String> arguments) {
    List<Integer> viewAs = new ArrayList<>();
    List<String> expressions = new ArrayList<>(arguments);
    expressions.removeIf(argument -> argument.matches("-?\\d+") && viewAs.add(Integer.valueOf(argument)));
    RunConfiguration configuration = configuration(target);
    String[] parts = breakpoint.split(":(?=\\d+$)");
    VirtualFile file = openFile(Path.of(parts[0])).getVirtualFile();
    int line = Integer.parseInt(parts[1]) - 1;
    Project project = configuration.getProject();
    XDebuggerManager debugger = XDebuggerManager.getInstance(project);
    for (Object type : PluginManagerCore.getExtensions("com.intellij.xdebugger.breakpointType")) {
      if (type instanceof XLineBreakpointType && ((XLineBreakpointType<?>)type).canPutAt(file, line, project)) {
        addLineBreakpoint(debugger, (XLineBreakpointType<?>)type, file, line);
        break;
      }
    }
    RunContentDescriptor descriptor = start(configuration, DefaultDebugExecutor.getDebugExecutorInstance());
    XDebugSessionImpl session = descriptor != null ? (XDebugSessionImpl)debugger.getCurrentSession() : null;
    if (session == null) return 1;
    Semaphore changed = new Semaphore(0);
    session.addSessionListener(new XDebugSessionListener() {
      @Override public void sessionPaused() { changed.release(); }
      @Override public void sessionStopped() { changed.release(); }
    });
    while (!session.isStopped()) {
      if (session.isPaused()) {
        myOut.println("Frames:");
        session.printFrames();
        myOut.println("Variables:");
        session.printVariables(1);
        for (String expression : expressions) session.printEvaluation(expression, 1);
        if (!viewAs.isEmpty()) viewAs(session, viewAs.remove(0));
        session.resume();
      }
      try {
        changed.tryAcquire(1, TimeUnit.SECONDS);
      }
      catch (InterruptedException e) {
        return 1;
      }
    }
    return exitCode(descriptor);
  }

  /**
   * The registered "View as" group offered on the variables shown that it applies to, as a person selects them in the
   * variables view: the answer chooses one of its actions, then the variables are printed again.
   */
  private void viewAs(XDebugSessionImpl session, int answer) {
    ExtensionBean bean = PluginManagerCore.getBeans("actions.group").stream().filter(b -> "Go.Dlv.ViewAs".equals(b.getAttribute("id")))
      .findFirst().orElseThrow(() -> new IllegalArgumentException("no View as group is registered"));
    ActionGroup group = (ActionGroup)bean.getInstance();
    List<XValueNodeImpl> selected = new ArrayList<>();
    for (XValueNodeImpl node : new XValueContainerNode<>(session.getCurrentStackFrame()).computeChildren()) {
      group.update(selecting(session.getProject(), List.of(node)));
      if (group.getChildren(null).length > 0) selected.add(node);
    }
    AnActionEvent event = selecting(session.getProject(), selected);
    group.update(event);
    AnAction[] actions = group.getChildren(event);
    if (actions.length == 0) return;
    PresetAnswers.preset(answer);
    int chosen = PresetAnswers.choose(null, bean.getAttribute("text"), Stream.of(actions).map(AnAction::getTemplateText).toArray(String[]::new), 0);
    if (chosen >= 0) actions[chosen].actionPerformed(event);
    myOut.println("Variables:");
    session.printVariables(1);
  }

  private static AnActionEvent selecting(Project project, List<XValueNodeImpl> nodes) {
    return new AnActionEvent(project, dataId -> XDebuggerTreeActionBase.SELECTED_NODES.equals(dataId) ? nodes : null);
  }

  private static <P extends XBreakpointProperties> void addLineBreakpoint(XDebuggerManager debugger, XLineBreakpointType<P> type, VirtualFile file, int line) {
    debugger.getBreakpointManager().addLineBreakpoint(type, file.getUrl(), line, type.createBreakpointProperties(file, line));
  }

  private void printSdks() {
    for (GoSdk sdk : GoSdkList.getInstance().getSdks()) myOut.println(sdk.getName() + "  " + sdk.getHomePath());
  }

  /** Runs the Go SDK setting's "Local..." action with the folder preset as the chosen one. */
  private int sdkAdd(String path) {
    PresetAnswers.preset(Path.of(path).toAbsolutePath().normalize().toString());
    new GoAddLocalSdkAction(new GoSdkChooserCombo()).perform();
    printSdks();
    return 0;
  }

  private int sdkDownload(String version, String dir) {
    GoDownloadingSdk sdk = new GoDownloadingSdk(version.startsWith("go") ? version : "go" + version, Path.of(dir).toAbsolutePath().toString());
    GoDownloadSdkService.getInstance().downloadSdk(sdk);
    printSdks();
    return sdk.isDownloaded() ? 0 : 1;
  }

  private int serve(String dir, String port) {
    try {
      DirectoryServer server = new DirectoryServer(Path.of(dir), Integer.parseInt(port));
      myOut.println("serving " + dir + " at " + server.getUrl() + "; Ctrl-C stops");
      Thread.currentThread().join();
      return 0;
    }
    catch (IOException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
    catch (InterruptedException e) {
      return 1;
    }
  }

  /** The project's settings files (.xml, .iml) by path relative to it, with their text. */
  private static Map<String, String> settingsFiles(Path root) throws IOException {
    Map<String, String> files = new TreeMap<>();
    try (Stream<Path> paths = Files.walk(root)) {
      for (Path file : (Iterable<Path>)paths::iterator) {
        String name = file.getFileName().toString();
        if (Files.isRegularFile(file) && (name.endsWith(".xml") || name.endsWith(".iml"))) files.put(root.relativize(file).toString(), Files.readString(file));
      }
    }
    return files;
  }

  private int convert(String dir) {
    Path root = Path.of(dir).toAbsolutePath().normalize();
    try {
      Map<String, String> before = settingsFiles(root);
      ConversionContextImpl context = new ConversionContextImpl(root);
      for (ExtensionBean bean : PluginManagerCore.getBeans("com.intellij.project.converterProvider")) {
        ConverterProvider provider = (ConverterProvider)bean.getInstance();
        if (context.convert(provider)) myOut.println("converted: " + provider.getConversionDescription());
      }
      Map<String, String> after = settingsFiles(root);
      for (String file : before.keySet()) if (!after.containsKey(file)) myOut.println("deleted: " + file);
      for (Map.Entry<String, String> file : after.entrySet()) {
        if (file.getValue().equals(before.get(file.getKey()))) continue;
        myOut.println((before.containsKey(file.getKey()) ? "changed: " : "created: ") + file.getKey());
        myOut.println(file.getValue().stripTrailing());
      }
      return 0;
    }
    catch (IOException | CannotConvertException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  private int hints(String path) {
    PsiFile file = openFile(Path.of(path));
    List<InlayInfo> hints = new ArrayList<>();
    for (ExtensionBean bean : PluginManagerCore.getBeans("com.intellij.codeInsight.parameterNameHints")) {
      if (!forLanguage(bean, file)) continue;
      InlayParameterHintsProvider provider = (InlayParameterHintsProvider)bean.getInstance();
      walk(file, element -> hints.addAll(provider.getParameterHints(element)));
    }
    hints.sort(Comparator.comparingInt(InlayInfo::getOffset));
    for (InlayInfo hint : hints) myOut.println(position(file, hint.getOffset()) + ": " + hint.getText());
    return 0;
  }

  private int injections(String path) {
    PsiFile file = openFile(Path.of(path));
    InjectedLanguageManager manager = InjectedLanguageManager.getInstance(file.getProject());
    walk(file, element -> {
      for (Pair<Language, TextRange> fragment : manager.getInjectedFragments(element)) {
        TextRange range = fragment.second;
        myOut.println(position(file, range.getStartOffset()) + "-" + position(file, range.getEndOffset()) + ": " + fragment.first.getID() + ": " +
                      file.getText().substring(range.getStartOffset(), range.getEndOffset()));
      }
    });
    return 0;
  }

  private int diff(String left, String right) {
    PsiFile[] files = {openFile(Path.of(left)), openFile(Path.of(right))};
    for (LangDiffIgnoredRangeProvider provider : PluginManagerCore.<LangDiffIgnoredRangeProvider>getExtensions("com.intellij.diff.lang.DiffIgnoredRangeProvider")) {
      String[] rest = new String[2];
      for (int i = 0; i < 2; i++) {
        String text = files[i].getText();
        StringBuilder kept = new StringBuilder();
        List<String> ignored = new ArrayList<>();
        int last = 0;
        for (TextRange range : provider.getIgnoredRanges(files[i].getProject(), text, files[i].getLanguage())) {
          kept.append(text, last, range.getStartOffset());
          last = range.getEndOffset();
          ignored.add(position(files[i], range.getStartOffset()) + "-" + position(files[i], range.getEndOffset()));
        }
        rest[i] = kept.append(text.substring(last)).toString();
        myOut.println((i == 0 ? left : right) + ": " + provider.getDescription() + " ignores " + String.join(" ", ignored));
      }
      myOut.println(provider.getDescription() + ": " + (rest[0].equals(rest[1]) ? "no differences" : "the files differ"));
    }
    return 0;
  }

  /** Each Go file of the project with its text. */
  private static Map<Path, String> goFiles(Path root) {
    Map<Path, String> texts = new TreeMap<>();
    try (Stream<Path> files = Files.walk(root)) {
      for (Path file : (Iterable<Path>)files.filter(f -> f.toString().endsWith(".go"))::iterator) texts.put(root.relativize(file), Files.readString(file));
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return texts;
  }

  private int applyAll(String location, String name, List<String> answers) {
    Path root = Path.of(openFile(Path.of(splitLocation(location)[0])).getProject().getBasePath());
    Map<Path, String> before = goFiles(root);
    applyAt(location, name, answers);
    printChanged(root, before);
    return 0;
  }

  /** Each Go file of the project that differs from its text before, after a "--- path" line. */
  private void printChanged(Path root, Map<Path, String> before) {
    goFiles(root).forEach((file, text) -> {
      if (text.equals(before.get(file))) return;
      myOut.println("--- " + file);
      myOut.print(text);
    });
  }

  /** The refactoring's handler: the language's refactoring support gives most, the host's own actions move and inline. */
  private static RefactoringActionHandler refactoringHandler(String kind, Language language) {
    RefactoringSupportProvider support = PluginManagerCore.forLanguage("com.intellij.lang.refactoringSupport", language);
    RefactoringActionHandler handler = switch (kind) {
      case "move" -> new MoveHandler();
      case "inline" -> new InlineRefactoringActionHandler();
      case "extract-method" -> support != null ? support.getExtractMethodHandler() : null;
      case "introduce-variable" -> support != null ? support.getIntroduceVariableHandler() : null;
      case "introduce-constant" -> support != null ? support.getIntroduceConstantHandler() : null;
      case "extract-interface" -> support != null ? support.getExtractInterfaceHandler() : null;
      case "change-signature" -> support != null ? support.getChangeSignatureHandler() : null;
      default -> throw new IllegalArgumentException("no refactoring " + kind);
    };
    if (handler == null) throw new IllegalArgumentException("no " + kind + " for " + language.getID());
    return handler;
  }

  private int refactor(String kind, String location, List<String> answers) {
    String[] range = location.split("-(?=\\d+:\\d+$)");
    String[] parts = splitLocation(range[0]);
    PsiFile file = openFile(Path.of(parts[0]));
    Editor editor = openEditor(file, parts[1]);
    if (range.length > 1) {
      int start = editor.getCaretModel().getOffset();
      editor.getSelectionModel().setSelection(start, offset(file, range[1]));
    }
    RefactoringActionHandler handler = refactoringHandler(kind, file.getLanguage());
    Project project = file.getProject();
    Map<Path, String> before = goFiles(Path.of(project.getBasePath()));
    presetAnswers(answers);
    try {
      handler.invoke(project, editor, file, DataContext.EMPTY_CONTEXT);
    }
    finally {
      PresetAnswers.clear();
    }
    PsiDocumentManager.getInstance(project).commitAllDocuments();
    FileDocumentManager.getInstance().saveAllDocuments();
    printChanged(Path.of(project.getBasePath()), before);
    return 0;
  }
}
