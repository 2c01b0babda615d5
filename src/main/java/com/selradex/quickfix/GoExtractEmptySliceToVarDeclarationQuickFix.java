/*
 * Rewrites a variable spec so that one of its names is declared with the type of its assigned
 * expression and no initializer, which in Go gives the variable its zero value. invoke finds the
 * spec and the definition paired with the chosen expression. extractVar reads the name and type
 * text and places the caret. extract edits the tree. The edit depends on the declaration's shape:
 * a parenthesized var block gains a spec, a lone name-value spec is replaced, and otherwise a new
 * var declaration is placed before the old one and the name is removed from it.
 */
package com.selradex.quickfix;

import com.selradex.GoTypes;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPsiUtil;
import com.intellij.codeInsight.intention.HighPriorityAction;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementing HighPriorityAction puts this fix near the top of the intention list.
 */
public class GoExtractEmptySliceToVarDeclarationQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement implements HighPriorityAction {
  public static final String NAME = "Replace with nil slice declaration (changes semantics)";

  public GoExtractEmptySliceToVarDeclarationQuickFix(@NotNull PsiElement element) {
    super(element);
  }

  @NotNull
  @Override
  public String getText() {
    return NAME;
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return NAME;
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable Editor editor,
                     @NotNull PsiElement startElement, 
                     @NotNull PsiElement endElement) {
    // The fix can run after the tree has changed, so an invalid or non-expression start element
    // ends it quietly.
    if (!(startElement instanceof GoExpression) || !startElement.isValid()) return;
    GoExpression assignedExpr = (GoExpression)startElement;
    // Only an expression that is a direct child of a var spec qualifies; an expression nested
    // deeper inside the value yields null here.
    GoVarSpec varSpec = ObjectUtils.tryCast(assignedExpr.getParent(), GoVarSpec.class);
    if (varSpec == null) return;

    List<GoExpression> assignedExprs = varSpec.getRightExpressionsList();
    List<GoVarDefinition> targetDefs = varSpec.getVarDefinitionList();
    // The definition on the left that pairs with this expression is the one that gets redeclared;
    // without a match there is nothing to extract.
    GoVarDefinition targetDef = GoPsiUtil.getCorrespondingLeftExpr(assignedExpr, assignedExprs, targetDefs);
    if (targetDef == null) return;

    extractVar(project, editor, varSpec, targetDef, assignedExpr);
  }

  private static void extractVar(@NotNull Project project, @Nullable Editor editor,
                                 @NotNull GoVarSpec varSpec,
                                 @NotNull GoVarDefinition targetDef,
                                 @NotNull GoExpression assignedExpr) {
    String varNameText = targetDef.getName();
    // The type comes from the expression itself, so the new declaration keeps the type the value
    // had.
    GoType type = assignedExpr.getGoType(null);
    String typeText = type != null ? type.getText() : null;
    // Missing name or type text, for example when the type cannot be inferred, aborts before any
    // tree change.
    if (StringUtil.isEmpty(varNameText) || StringUtil.isEmpty(typeText)) return;

    PsiElement extracted = extract(project, varSpec, targetDef, varNameText, typeText);
    if (editor != null && extracted != null) {
      // The caret goes to the end of the inserted spec or declaration.
      editor.getCaretModel().moveToOffset(extracted.getTextRange().getEndOffset());
    }
  }

  @Nullable
  private static PsiElement extract(@NotNull Project project, 
                                    @NotNull GoVarSpec varSpec,
                                    @NotNull GoVarDefinition targetDef,
                                    @NotNull String varNameText,
                                    @NotNull String typeText) {
    // Accepts either a long var declaration or a ':=' declaration, starting the search at varSpec
    // itself.
    PsiElement enclosingDecl = PsiTreeUtil.getNonStrictParentOfType(varSpec, GoVarDeclaration.class, GoShortVarDeclaration.class);
    if (enclosingDecl == null) return null;

    // a parenthesized var block gets the new spec added inside it
    if (enclosingDecl instanceof GoVarDeclaration && ((GoVarDeclaration)enclosingDecl).getLparen() != null) {
      // Inside parentheses a new spec is added to the same block, with the current spec passed
      // along, and the old definition is dropped from that spec.
      PsiElement newSpec = ((GoVarDeclaration)enclosingDecl).addSpec(varNameText, typeText, null, varSpec);
      varSpec.deleteDefinition(targetDef);
      return newSpec;
    }

    PsiElement newDecl = GoElementFactory.createVarDeclaration(project, varNameText + " " + typeText);
    GoStatement newDeclarationStatement = ObjectUtils.tryCast(newDecl.getParent(), GoStatement.class);
    LOG.assertTrue(newDeclarationStatement != null, "Create declaration is not in statement: " + newDecl.getText());


    // With exactly one name and one expression, nothing else in the spec survives, so the whole
    // declaration is swapped instead of edited.
    boolean isSingleVarSpec = varSpec.getVarDefinitionList().size() == 1 &&
                              varSpec.getVarDefinitionList().size() == varSpec.getExpressionList().size();
    PsiElement parent = enclosingDecl.getParent();
    if (isSingleVarSpec) {
      // When the declaration sits in a statement, the statement is replaced by the created
      // statement; otherwise only the declaration element is replaced.
      return parent instanceof GoStatement ? parent.replace(newDeclarationStatement) : enclosingDecl.replace(newDecl);
    }

    if (parent == null) return null;
    // The new declaration is placed before the original so the name is declared before any later
    // use; the statement form inserts into the statement's own parent.
    PsiElement extracted = parent instanceof GoStatement
                           ? parent.getParent().addBefore(newDeclarationStatement, parent)
                           : parent.addBefore(newDecl, enclosingDecl);

    // Removing the name only after insertion keeps varSpec valid while the new declaration is
    // added.
    varSpec.deleteDefinition(targetDef);

    // After a name is removed, the remaining ':=' may declare nothing new, which Go rejects.
    if (enclosingDecl instanceof GoShortVarDeclaration) replaceWithAssignmentIfNeeded((GoShortVarDeclaration)enclosingDecl);
    return extracted;
  }

  // turns ":=" into "=" once the declaration introduces no new variables
  private static void replaceWithAssignmentIfNeeded(@NotNull GoShortVarDeclaration shortVarDeclaration) {
    List<GoVarDefinition> defs = shortVarDeclaration.getVarDefinitionList();
    // When every remaining name already exists, the ':=' leaf is replaced by an '=' leaf inserted
    // just before it, turning the line into a plain assignment.
    if (GoInspectionUtil.hasNoNewVariables(defs)) {
      PsiElement varAssign = shortVarDeclaration.getVarAssign();
      PsiElement parent = varAssign.getParent();
      ASTNode parentNode = parent != null ? parent.getNode() : null;
      if (parentNode == null) return;
      //noinspection ConstantConditions
      parentNode.addLeaf(GoTypes.ASSIGN, "=", varAssign.getNode());
      varAssign.delete();
    }
  }
}
