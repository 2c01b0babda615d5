// Host stand-in (stubs/): the launcher. It does what the IDE would do with the plug-in: reads
// META-INF/plugin.xml, opens the directory of the given file (the nearest one with go.mod above it,
// else the file's own) as a project and runs the registered extensions, printing what the IDE
// would show.
package com.intellij.idea;

import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.codeInsight.daemon.impl.PsiElementListNavigator;
import com.intellij.codeInsight.intention.IntentionAction;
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
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.ide.plugins.PluginManagerCore.ExtensionBean;
import com.intellij.lang.LanguageCodeInsightActionHandler;
import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.collectors.fus.fileTypes.FileTypeUsageCounterCollector;
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolderImpl;
import com.intellij.lang.annotation.AnnotationSession;
import com.intellij.lang.annotation.Annotator;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.DialogWrapper;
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
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.DefinitionsScopedSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.xml.util.XmlStringUtil;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableModel;
import java.awt.Component;
import java.awt.Container;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public final class Launcher {
  private static final String USAGE = String.join("\n",
    "usage: launcher COMMAND ARGS",
    "  inspect FILE...              run the annotators and inspections, print each problem",
    "  intentions FILE:LINE:COL     list the intentions available at the caret",
    "  apply FILE:LINE:COL NAME     apply the intention or quick fix NAME at the caret, print the file",
    "  statistics PROJECT_DIR       run the usage statistics collectors on the project, print their metrics",
    "  options INSPECTION           open the settings of the inspection (its short name), print them when closed",
    "  super FILE:LINE:COL          go to super: what the declaration at the caret implements",
    "  implementations FILE:LINE:COL  the implementations of the declaration at the caret",
    "  usages FILE:LINE:COL         find the usages of the declaration at the caret",
    "  markers FILE                 print the gutter marks with their tooltips");
  private final PrintStream myOut;

  private Launcher(PrintStream out) { myOut = out; }

  public static void main(String[] args) { System.exit(run(args, System.out)); }

  /** Runs one command; returns the exit code. */
  public static int run(String[] args, PrintStream out) {
    Launcher launcher = new Launcher(out);
    try {
      if (args.length >= 2 && args[0].equals("inspect")) return launcher.inspect(List.of(args).subList(1, args.length));
      if (args.length == 2 && args[0].equals("intentions")) return launcher.intentions(args[1]);
      if (args.length == 3 && args[0].equals("apply")) return launcher.apply(args[1], args[2]);
      if (args.length == 2 && args[0].equals("statistics")) return launcher.statistics(args[1]);
      if (args.length == 2 && args[0].equals("options")) return launcher.options(args[1]);
      if (args.length == 2 && args[0].equals("super")) return launcher.gotoSuper(args[1]);
      if (args.length == 2 && args[0].equals("implementations")) return launcher.implementations(args[1]);
      if (args.length == 2 && args[0].equals("usages")) return launcher.usages(args[1]);
      if (args.length == 2 && args[0].equals("markers")) return launcher.markers(args[1]);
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
    Path root = file.getParent();
    for (Path dir = root; dir != null; dir = dir.getParent()) {
      if (Files.exists(dir.resolve("go.mod"))) {
        root = dir;
        break;
      }
    }
    Project project = ProjectManager.getInstance().openProject(root);
    PsiFile psiFile = PsiManager.getInstance(project).findFile(virtualFile);
    if (psiFile == null) throw new IllegalArgumentException("no registered language for " + path);
    return psiFile;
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

  private List<Problem> highlight(PsiFile file) {
    List<Problem> problems = new ArrayList<>();
    for (ExtensionBean bean : PluginManagerCore.getBeans("com.intellij.annotator")) {
      if (!forLanguage(bean, file)) continue;
      Annotator annotator;
      try {
        annotator = (Annotator)bean.getInstance();
      }
      catch (RuntimeException e) {
        Throwable cause = e.getCause() instanceof java.lang.reflect.InvocationTargetException ? e.getCause().getCause() : e;
        myOut.println("Annotator " + bean.getClassName() + " did not load: " + cause);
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
      for (Problem problem : highlight(file)) {
        // the editor does not show INFORMATION problems; their fixes are offered at the caret
        if (problem.severity.equals("INFORMATION")) continue;
        StringBuilder line = new StringBuilder(path + ":" + position(file, problem.range.getStartOffset()) + ": " + problem.severity + ": " + problem.message);
        if (!problem.fixes.isEmpty()) {
          List<String> names = new ArrayList<>();
          for (IntentionAction fix : problem.fixes) names.add(fix.getText());
          line.append(" [fixes: ").append(String.join(", ", names)).append("]");
        }
        myOut.println(line);
      }
    }
    return 0;
  }

  private static Editor openEditor(PsiFile file, String lineAndColumn) {
    String[] parts = lineAndColumn.split(":");
    Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
    int line = Integer.parseInt(parts[0]) - 1;
    int offset = document.getLineStartOffset(line) + Integer.parseInt(parts[1]) - 1;
    return new EditorImpl(document, file.getProject(), Math.min(offset, document.getLineEndOffset(line)));
  }

  /** The intentions and the fixes of the problems at the caret, by name. */
  private Map<String, IntentionAction> available(PsiFile file, Editor editor) {
    Map<String, IntentionAction> actions = new TreeMap<>();
    for (ExtensionBean bean : PluginManagerCore.getBeans("com.intellij.intentionAction")) {
      IntentionAction action = (IntentionAction)bean.getInstance();
      if (action.isAvailable(file.getProject(), editor, file)) actions.put(action.getText(), action);
    }
    return actions;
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

  private int apply(String location, String name) {
    String[] parts = splitLocation(location);
    PsiFile file = openFile(Path.of(parts[0]));
    Editor editor = openEditor(file, parts[1]);
    IntentionAction action = available(file, editor).get(name);
    if (action == null) {
      for (Problem problem : highlight(file)) {
        if (!problem.range.containsOffset(editor.getCaretModel().getOffset())) continue;
        for (IntentionAction fix : problem.fixes) {
          if (fix.getText().equals(name) && action == null) action = fix;
        }
      }
    }
    if (action == null) throw new IllegalArgumentException("nothing named '" + name + "' is available at " + location);
    IntentionAction chosen = action;
    Project project = file.getProject();
    WriteCommandAction.runWriteCommandAction(project, () -> chosen.invoke(project, editor, file));
    FileTypeUsageCounterCollector.triggerEdit(project, editor, file.getVirtualFile());
    PsiDocumentManager.getInstance(project).commitAllDocuments();
    FileDocumentManager.getInstance().saveAllDocuments();
    myOut.print(editor.getDocument().getText());
    return 0;
  }

  /** Each registered project collector's metrics on the directory as a project, as "group event {data}". */
  private int statistics(String directory) {
    Path root = Path.of(directory).toAbsolutePath().normalize();
    if (!Files.isDirectory(root)) throw new IllegalArgumentException("no such directory: " + directory);
    Project project = ProjectManager.getInstance().openProject(root);
    for (ExtensionBean bean : PluginManagerCore.getBeans("com.intellij.statistics.projectUsagesCollector")) {
      ProjectUsagesCollector collector = (ProjectUsagesCollector)bean.getInstance();
      Set<MetricEvent> metrics;
      try {
        metrics = collector.getMetrics(project, new ProgressIndicatorBase()).blockingGet(1, TimeUnit.MINUTES);
      }
      catch (Exception e) {
        throw new IllegalArgumentException(collector.getGroupId() + " failed: " + e, e);
      }
      if (metrics != null) metrics.stream().map(metric -> collector.getGroupId() + " " + metric).sorted().forEach(myOut::println);
    }
    return 0;
  }

  /** The settings panel of an inspection in a dialog, as the profile editor shows it; then its labels and tables. */
  private int options(String shortName) {
    ExtensionBean bean = PluginManagerCore.getBeans("com.intellij.localInspection").stream()
      .filter(b -> shortName.equals(b.getAttribute("shortName"))).findFirst()
      .orElseThrow(() -> new IllegalArgumentException("no inspection named " + shortName));
    JComponent panel = ((LocalInspectionTool)bean.getInstance()).createOptionsPanel();
    if (panel == null) throw new IllegalArgumentException(shortName + " has no settings");
    new DialogWrapper(null, false) {
      {
        setTitle(bean.getAttribute("displayName"));
        init();
      }

      @Override protected JComponent createCenterPanel() { return panel; }
    }.show();
    printComponent(panel);
    return 0;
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
    PsiElement leaf = file.findElementAt(editor.getCaretModel().getOffset());
    PsiElement parent = leaf != null ? leaf.getParent() : null;
    PsiNameIdentifierOwner owner = PsiTreeUtil.getParentOfType(leaf, PsiNameIdentifierOwner.class);
    if (owner != null && owner.getNameIdentifier() == leaf) return owner;
    PsiReference reference = parent != null ? parent.getReference() : null;
    PsiElement target = reference != null ? reference.resolve() : null;
    if (target == null) throw new IllegalArgumentException("no declaration at the caret");
    return target;
  }

  private int gotoSuper(String location) {
    String[] parts = splitLocation(location);
    PsiFile file = openFile(Path.of(parts[0]));
    Editor editor = openEditor(file, parts[1]);
    LanguageCodeInsightActionHandler handler = PluginManagerCore.forLanguage("com.intellij.codeInsight.gotoSuper", file.getLanguage());
    if (handler == null || !handler.isValidFor(editor, file)) throw new IllegalArgumentException("no go to super for " + parts[0]);
    PsiElementListNavigator.Presenter previous = PsiElementListNavigator.setPresenter((title, targets, renderer) -> targets.forEach(this::printTarget));
    try {
      handler.invoke(file.getProject(), editor, file);
    }
    finally {
      PsiElementListNavigator.setPresenter(previous);
    }
    return 0;
  }

  private int implementations(String location) {
    String[] parts = splitLocation(location);
    PsiFile file = openFile(Path.of(parts[0]));
    List<PsiElement> targets = new ArrayList<>(DefinitionsScopedSearch.search(targetAt(file, openEditor(file, parts[1]))).findAll());
    targets.sort(Comparator.comparing((PsiElement target) -> target.getContainingFile().getVirtualFile().getPath())
                   .thenComparingInt(target -> target.getTextRange().getStartOffset()));
    targets.forEach(this::printTarget);
    return 0;
  }

  /** Asks the registered factory for a handler and its options dialog, as Find Usages does, and prints the usages. */
  private int usages(String location) {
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
}
