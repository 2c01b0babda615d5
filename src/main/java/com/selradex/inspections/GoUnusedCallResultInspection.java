/*
 * Flags Go calls whose non-void result is thrown away, either as a bare statement or under
 * go/defer. For each call the visitor first checks that the result is dropped. It then resolves
 * the callee and matches it against two configurable lists: functions, matched by import path and
 * name, and no-argument string methods, matched by name. A match gets a warning with quick fixes;
 * any other dropped result gets only an information-level hint while editing. Both lists are saved
 * and loaded as XML settings, edited through Swing tables, and restored to defaults when a
 * registered disposable is disposed.
 */
package com.selradex.inspections;

import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoDeferStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoGoStatement;
import com.selradex.psi.GoLeftHandExprList;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoSimpleStatement;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoStatementsHolder;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.quickfix.GoAddLocalVarForExpressionQuickFix;
import com.selradex.quickfix.GoIgnoreExplicitlyQuickFix;
import com.selradex.quickfix.GoIgnoreUnusedCallResultQuickFix;
import com.selradex.util.GoStdlibUtil;
import com.selradex.util.GoUtil;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ui.ListTable;
import com.intellij.codeInspection.ui.ListWrappingTableModel;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.psi.PsiElement;
import com.intellij.ui.TableUtil;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoUnusedCallResultInspection extends GoInspectionBase {

  /**
   * Seeds myFunctions and is used again by resetStateOnDispose to restore it.
   */
  @SuppressWarnings("ConstantConditions") private static final Set<String> DEFAULT_FUNCTIONS = ContainerUtil.set(
    "errors.New",
    "fmt.Errorf",
    "fmt.Sprintf",
    "fmt.Sprint",
    "sort.Reverse"
    );

  /**
   * Method names are compared alone, with no receiver type, so any method with one of these names
   * counts if it passes the no-argument string check in shouldReportWarning.
   */
  private static final ArrayList<String> DEFAULT_METHODS = ContainerUtil.newArrayList("Error", "String");
  private final GoFunctionDescriptors myFunctions = new GoFunctionDescriptors(DEFAULT_FUNCTIONS);
  /**
   * Copied so that edits never change DEFAULT_METHODS; writeSettings compares this list against a
   * fresh instance's copy to decide whether to save it.
   */
  private final List<String> myMethods = new ArrayList<>(DEFAULT_METHODS);

  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitCallExpr(@NotNull GoCallExpr o) {
        super.visitCallExpr(o);
        if (isCallWithUnusedResult(o)) {
          GoInspectionMessage description = message("go.inspection.problem.unused.result", REF);
          // Configured callees get a warning. Any other dropped result is shown at information
          // level, and only on the fly and only when the call could be assigned, so go/defer calls
          // of unlisted callees produce nothing.
          if (shouldReportWarning(o)) {
            holder.registerProblem(o, description, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, fixes(o));
          }
          else if (holder.isOnTheFly() && canBeAssigned(o)) {
            holder.registerProblem(o, description, ProblemHighlightType.INFORMATION, new GoAddLocalVarForExpressionQuickFix(o));
          }
        }
      }
    };
  }

  /**
   * Returns false when the callee is not a plain reference or resolves to neither a function nor a
   * method declaration.
   */
  private boolean shouldReportWarning(@NotNull GoCallExpr callExpr) {
    GoReferenceExpression ref = GoPsiUtil.getCallReference(callExpr);
    if (ref == null) {
      return false;
    }
    PsiElement resolve = ref.resolve();

    GoFunctionDeclaration functionDeclaration = ObjectUtils.tryCast(resolve, GoFunctionDeclaration.class);
    if (functionDeclaration != null) {
      // Both the import path and the name must match, so a same-named function from another
      // package is not reported.
      return myFunctions.contains(getImportPath(callExpr, functionDeclaration), functionDeclaration.getName());
    }

    GoMethodDeclaration methodDeclaration = ObjectUtils.tryCast(resolve, GoMethodDeclaration.class);
    // A method is checked against myMethods only after this check passes; the lookup then uses the
    // method name alone.
    if (GoStdlibUtil.isNoArgStringReturningMethod(methodDeclaration, callExpr)) {
      return myMethods.contains(methodDeclaration.getName());
    }
    return false;
  }

  @Nullable
  public static String getImportPath(@NotNull GoExpression moduleContext, @NotNull GoNamedElement declaration) {
    boolean vendoringEnabled = GoVendoringUtil.isVendoringEnabled(GoUtil.module(moduleContext));
    return declaration.getContainingFile().getImportPath(vendoringEnabled);
  }

  public static boolean isCallWithUnusedResult(@NotNull GoCallExpr callExpr) {
    PsiElement parent = callExpr.getParent();
    // A call under go or defer can never hand back its result, so only the void check remains.
    if (parent instanceof GoGoStatement || parent instanceof GoDeferStatement) {
      return isNonVoidResult(callExpr);
    }
    if (parent instanceof GoLeftHandExprList) {
      // a call used as a standalone statement, not as the right side of an assignment
      GoStatement statement = ObjectUtils.tryCast(parent.getParent(), GoStatement.class);
      // Example: a bare f() line inside a block, or f() as the init of an if/for/switch, yields
      // true if f returns something; a = f() is an assignment and yields false.
      return statement != null &&
             !(statement instanceof GoAssignmentStatement) &&
             (statement.getParent() instanceof GoStatementsHolder ||
              statement instanceof GoSimpleStatement && GoPsiUtil.isSimpleStatementFromIfForSwitch(((GoSimpleStatement)statement))) &&
             isNonVoidResult(callExpr);
    }
    // Any other parent, such as an argument or operand, consumes the result.
    return false;
  }

  private static boolean isNonVoidResult(@NotNull GoCallExpr callExpr) {
    // A null type is not an instance of LightVoidType, so a call whose type cannot be computed is
    // treated as non-void.
    return !(callExpr.getGoType(null) instanceof GoLightType.LightVoidType);
  }

  /**
   * Calls under go/defer cannot be assigned, so they get only the ignore fix; every other call
   * also gets the explicit-ignore and local-variable fixes.
   */
  private static LocalQuickFix @NotNull [] fixes(@NotNull GoCallExpr callExpression) {
    if (!canBeAssigned(callExpression)) {
      return fixes(new GoIgnoreUnusedCallResultQuickFix(callExpression));
    }
    return fixes(new GoIgnoreExplicitlyQuickFix(callExpression),
                 new GoIgnoreUnusedCallResultQuickFix(callExpression),
                 new GoAddLocalVarForExpressionQuickFix(callExpression));
  }

  public static boolean canBeAssigned(@NotNull GoCallExpr callExpression) {
    PsiElement parent = callExpression.getParent();
    return !(parent instanceof GoGoStatement) && !(parent instanceof GoDeferStatement);
  }

  /**
   * Each list is replaced only when its XML element is present; otherwise the current entries
   * stay.
   */
  public void readSettings(@NotNull Element node) throws InvalidDataException {
    GoFunctionDescriptors.readList(node, myFunctions);
    readList(node, myMethods);
  }

  public void writeSettings(@NotNull Element node) throws WriteExternalException {
    myFunctions.writeList(node);
    // An unchanged method list writes nothing, and readList then keeps the defaults on the next
    // load.
    writeList(node, myMethods, new GoUnusedCallResultInspection().myMethods);
  }

  private static void readList(@NotNull Element node, @NotNull List<String> dst) {
    Element items = node.getChild("methods");
    if (items == null) return;
    // Clearing first makes the stored list replace the defaults instead of adding to them.
    dst.clear();
    // Entries without a name attribute are skipped.
    for (Element item : (List<Element>)items.getChildren("method")) {
      String name = item.getAttributeValue("name");
      if (name != null) {
        dst.add(name);
      }
    }
  }

  private static void writeList(@NotNull Element node, @NotNull List<String> list, @NotNull List<String> defaultList) {
    // List equality depends on order, so the default names in another order are still written out.
    if (!list.equals(defaultList)) {
      Element itemsElement = new Element("methods");
      for (String item : list) {
        Element element = new Element("method");
        element.setAttribute("name", item);
        itemsElement.addContent(element);
      }
      node.addContent(itemsElement);
    }
  }

  /**
   * Removing the callee stops future warnings for it. Functions are removed by the import path
   * computed from the usage's module, which must equal the path used when the function was
   * matched.
   */
  public void exclude(@NotNull GoCallExpr usage, @NotNull GoFunctionOrMethodDeclaration declaration) {
    if (declaration instanceof GoFunctionDeclaration) {
      myFunctions.remove(getImportPath(usage, declaration), declaration.getName());
    }
    else if (declaration instanceof GoMethodDeclaration) {
      myMethods.remove(declaration.getName());
    }
  }

  public void addFunctionNames(String... names) {
    for (String name : names) {
      myFunctions.add(name);
    }
  }
  
  @Nullable
  public JComponent createOptionsPanel() {
    // The two lists become the two columns of one table, so row i pairs the import path at index i
    // with the function name at index i.
    ListWrappingTableModel functionTableModel =
      new ListWrappingTableModel(Arrays.asList(myFunctions.getImportPaths(), myFunctions.getFunctionNames()),
                                 "Import Path", "Function Name");
    JPanel functionPanel = createAddRemovePanel(new ListTable(functionTableModel));

    ListWrappingTableModel methodTableModel = new ListWrappingTableModel(myMethods, "String Methods");
    JPanel methodPanel = createAddRemovePanel(new ListTable(methodTableModel));
    
    return createOptionsPanel(functionPanel, methodPanel, "Reported functions/methods:");
  }

  public static JPanel createAddRemovePanel(ListTable table) {
    JPanel panel = ToolbarDecorator.createDecorator(table)
      .setAddAction(button -> {
        ListWrappingTableModel tableModel = (ListWrappingTableModel)table.getModel();
        tableModel.addRow();
        // Deferred so the table handles the newly added row before editing begins on it.
        EventQueue.invokeLater(() -> editLastRow(table));
      })
      .setRemoveAction(button -> TableUtil.removeSelectedItems(table))
      .disableUpDownActions()
      .createPanel();
    panel.setPreferredSize(JBUI.size(150, 100));
    return panel;
  }

  private static void editLastRow(ListTable table) {
    ListWrappingTableModel tableModel = (ListWrappingTableModel)table.getModel();
    // The row added by the add action is the last one.
    int row = tableModel.getRowCount() - 1;

    ListSelectionModel selectionModel = table.getSelectionModel();
    selectionModel.setSelectionInterval(row, row);
    // Focus is requested only after pending focus changes settle, so an earlier request cannot
    // override it.
    IdeFocusManager.getGlobalInstance().doWhenFocusSettlesDown(() -> IdeFocusManager.getGlobalInstance().requestFocus(table, true));
    Rectangle rectangle = table.getCellRect(row, 0, true);
    table.scrollRectToVisible(rectangle);
    // Starting the edit creates the cell editor that the next line reads; without it getCellEditor
    // would have no active editor to return.
    table.editCellAt(row, 0);
    TableCellEditor editor = table.getCellEditor();
    Component component = editor.getTableCellEditorComponent(table, tableModel.getValueAt(row, 0), true, row, 0);
    // Focus moves into the editor component so the user can type the new entry right away.
    IdeFocusManager.getGlobalInstance().doWhenFocusSettlesDown(() -> IdeFocusManager.getGlobalInstance().requestFocus(component, true));
  }

  @SuppressWarnings("WeakerAccess")
  @NotNull
  public static JComponent createOptionsPanel(@NotNull JPanel functionPanel, @NotNull JPanel methodPanel, @NotNull String title) {
    // The function table sits above the method table, with the title label above both.
    JPanel panel = new JPanel();
    BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.Y_AXIS);
    panel.setLayout(boxLayout);
    panel.add(functionPanel);
    panel.add(methodPanel);

    JPanel withTitle = new JPanel(new BorderLayout());
    withTitle.add(new JLabel(title), BorderLayout.NORTH);
    withTitle.add(panel, BorderLayout.CENTER);
    return withTitle;
  }

  public void resetStateOnDispose(@NotNull Disposable disposable) {
    // On disposal both lists go back to their defaults, discarding edits, exclusions and loaded
    // settings.
    Disposer.register(disposable, () -> {
      myMethods.clear();
      myMethods.addAll(DEFAULT_METHODS);
      myFunctions.clear();
      myFunctions.addAll(DEFAULT_FUNCTIONS);
    });
  }
}
