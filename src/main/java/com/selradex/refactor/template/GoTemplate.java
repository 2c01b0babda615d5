package com.selradex.refactor.template;

import com.selradex.psi.GoFile;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A live template of Go code for a file: text, variables the user may edit (their defaults written
 * out), and the imports the type names in it need, added when it starts.
 */
public class GoTemplate {
  @NotNull private final GoFile myFile;
  @NotNull private final Template myTemplate;
  @NotNull private final Set<GoRefactoringUtil.Import> myImports = new LinkedHashSet<>();
  private int myVariableCount;

  public GoTemplate(@NotNull PsiFile file) {
    myFile = (GoFile)file;
    myTemplate = TemplateManager.getInstance(file.getProject()).createTemplate("", "");
    myTemplate.setToReformat(true);
  }

  @NotNull
  public GoFile getFile() {
    return myFile;
  }

  public void addTextSegment(@NotNull String text) {
    myTemplate.addTextSegment(text);
  }

  /** A variable of its own with the text as its default. */
  public void addVariable(@NotNull String defaultText, boolean alwaysStopAt) {
    ConstantNode value = new ConstantNode(defaultText);
    myTemplate.addVariable("VAR" + myVariableCount++, value, value, alwaysStopAt);
  }

  /** A variable that later segments repeat by its name (see addSecondaryVariable). */
  public void addPrimaryVariable(@NotNull String name, @NotNull Expression defaultValue) {
    myTemplate.addVariable(name, defaultValue, defaultValue, true);
  }

  public void addSecondaryVariable(@NotNull String name) {
    myTemplate.addVariableSegment(name);
  }

  public void addEndVariable() {
    myTemplate.addEndVariable();
  }

  /**
   * The type as the file can name it, importing its package when needed; an unnamable type (shown
   * as interface{}) gives nil unless interface{} is allowed.
   */
  public void addTypeVariable(@NotNull GoType type, boolean alwaysStopAt, boolean multiline, boolean allowInterfaceType) {
    addVariable(typeText(type, multiline, allowInterfaceType), alwaysStopAt);
  }

  /** "T{}" for the type T. */
  public void addEmptyCompositeLiteral(@NotNull GoType type, boolean alwaysStopAt, boolean multiline, boolean allowInterfaceType) {
    String text = typeText(type, multiline, allowInterfaceType);
    addVariable(text.equals("nil") ? text : text + "{}", alwaysStopAt);
  }

  @NotNull
  private String typeText(@NotNull GoType type, boolean multiline, boolean allowInterfaceType) {
    GoRefactoringUtil.TypeTextWithImports text = GoRefactoringUtil.getTypeTextWithImports(myFile, type, multiline);
    if (!allowInterfaceType && text == GoRefactoringUtil.TypeTextWithImports.INTERFACE) return "nil";
    myImports.addAll(text.imports);
    return text.typeText;
  }

  /**
   * "(r T) " for a method of the type, the receiver's name and type being variables: the name the
   * type's other methods give their receivers (else its first letter), the type a pointer if asked.
   */
  public void setupMethodReceiver(@NotNull GoTypeSpec typeSpec, @NotNull String nameVariable, @NotNull String typeVariable,
                                  boolean pointer) {
    String typeName = StringUtil.notNullize(typeSpec.getName());
    GoMethodDeclaration method = ContainerUtil.getFirstItem(GoPsiImplUtil.getMethodDeclarations(typeSpec));
    String name = method != null && method.getReceiver() != null ? method.getReceiver().getName() : null;
    addTextSegment("(");
    addPrimaryVariable(nameVariable, new ConstantNode(StringUtil.isEmpty(name) ? StringUtil.toLowerCase(typeName.substring(0, 1)) : name));
    addTextSegment(" ");
    addPrimaryVariable(typeVariable, new ConstantNode((pointer ? "*" : "") + typeName));
    addTextSegment(") ");
  }

  /** The receiver of an earlier method of the template, repeated. */
  public void setupSecondaryMethodReceiver(@NotNull String nameVariable, @NotNull String typeVariable) {
    addTextSegment("(");
    addSecondaryVariable(nameVariable);
    addTextSegment(" ");
    addSecondaryVariable(typeVariable);
    addTextSegment(") ");
  }

  /**
   * Puts the template in at the offset (in place of the range, if any); a declaration put after code
   * on its line gets an empty line before it. Then the imports go in.
   */
  public void startTemplate(@NotNull Editor editor, int offset, @NotNull String commandName, @Nullable TextRange range) {
    WriteCommandAction.runWriteCommandAction(myFile.getProject(), commandName, null, () -> {
      Document document = editor.getDocument();
      int start = offset;
      if (range != null) {
        document.deleteString(range.getStartOffset(), range.getEndOffset());
        start = range.getStartOffset();
      }
      else if (!document.getText().substring(document.getLineStartOffset(document.getLineNumber(offset)), offset).isBlank()) {
        document.insertString(offset, "\n\n");
        start += 2;
      }
      editor.getCaretModel().moveToOffset(start);
      TemplateManager.getInstance(myFile.getProject()).startTemplate(editor, myTemplate);
      PsiDocumentManager.getInstance(myFile.getProject()).commitDocument(document);
      for (GoRefactoringUtil.Import anImport : myImports) {
        if (!myFile.getImportedPackagesMap().containsKey(anImport.getPath())) myFile.addImport(anImport.getPath(), anImport.getAlias());
      }
    }, myFile);
  }

  /** Places a variable defined elsewhere in the template (a dependant one, say). */
  public void addVariableSegment(@NotNull String name) {
    myTemplate.addVariableSegment(name);
  }

  /** A variable whose value follows the master's; addVariableSegment places it. */
  public void addDependantVariable(@NotNull String name, @NotNull String masterName) {
    myTemplate.addVariable(name, masterName, masterName, false);
  }

  public void addWhiteSpace() {
    addTextSegment(" ");
  }

  /** "(a int, b string)": the elements' names with their types. */
  public void setupParameters(@NotNull Set<? extends GoNamedElement> parameters) {
    addTextSegment("(");
    boolean first = true;
    for (GoNamedElement parameter : parameters) {
      addTextSegment((first ? "" : ", ") + parameter.getName() + " ");
      addTypeVariable(GoTypeUtil.getInterfaceIfNull(parameter.getGoType(null), parameter), false, false, true);
      first = false;
    }
    addTextSegment(")");
  }

  /** " T" for one result type, " (T1, T2)" for several, nothing for none. */
  public void setupFunctionResult(@NotNull List<? extends GoType> types, boolean alwaysStopAt) {
    if (types.isEmpty()) return;
    addTextSegment(types.size() > 1 ? " (" : " ");
    for (int i = 0; i < types.size(); i++) {
      if (i > 0) addTextSegment(", ");
      addTypeVariable(types.get(i), alwaysStopAt, false, true);
    }
    if (types.size() > 1) addTextSegment(")");
  }

  /** The results of a function of the type (a type list gives several). */
  public void setupFunctionResult(@Nullable GoType type, boolean alwaysStopAt) {
    setupFunctionResult(GoTypeUtil.getListOfTypesFromTypeList(type), alwaysStopAt);
  }
}
