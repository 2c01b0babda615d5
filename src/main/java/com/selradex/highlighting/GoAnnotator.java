/*
 * Reports Go language errors in the editor: the platform hands each element to annotate, which
 * skips anything other than valid Go composite elements and comments and runs a new MyGoVisitor
 * over the rest, with the platform holder wrapped in a GoAnnotationHolder. Each visit method
 * checks one kind of construct. Some checks run inline, such as break/continue placement,
 * unexported references, make/new arguments, if-statement syntax, fallthrough placement and array
 * bounds. Others are handed to spec checker classes that write to the same wrapped holder. The
 * only state shared between calls is the cached per-directory flag saying whether the package has
 * assembler files.
 */
package com.selradex.highlighting;

import com.selradex.GoParserDefinition;
import com.selradex.GoTypes;
import com.selradex.highlighting.errors.GoAssignmentStatementSpecChecker;
import com.selradex.highlighting.errors.GoCallExpressionSpecChecker;
import com.selradex.highlighting.errors.GoConstDeclarationSpecChecker;
import com.selradex.highlighting.errors.GoDeferGoStatementSpecChecker;
import com.selradex.highlighting.errors.GoExpressionStatementSpecChecker;
import com.selradex.highlighting.errors.GoExpressionSwitchStatementSpecChecker;
import com.selradex.highlighting.errors.GoForStatementSpecChecker;
import com.selradex.highlighting.errors.GoFunctionTypeSpecChecker;
import com.selradex.highlighting.errors.GoIncDecStatementSpecChecker;
import com.selradex.highlighting.errors.GoInterfaceTypeSpecChecker;
import com.selradex.highlighting.errors.GoNumericLiteralSpecChecker;
import com.selradex.highlighting.errors.GoRuneLiteralSpecChecker;
import com.selradex.highlighting.errors.GoSelectStatementSpecChecker;
import com.selradex.highlighting.errors.GoShortVariableDeclarationSpecChecker;
import com.selradex.highlighting.errors.GoStringLiteralSpecChecker;
import com.selradex.highlighting.errors.GoStructTypeSpecChecker;
import com.selradex.highlighting.errors.GoTypeSwitchStatementSpecChecker;
import com.selradex.highlighting.errors.GoVariableDeclarationSpecChecker;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.inspections.GoInvalidExpressionConversionInspection;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.inspections.unresolved.GoExportQuickFix;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoBreakStatement;
import com.selradex.psi.GoBuiltinArgumentList;
import com.selradex.psi.GoBuiltinCallExpr;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCaseClause;
import com.selradex.psi.GoChannelType;
import com.selradex.psi.GoCodeFragment;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoConstDeclaration;
import com.selradex.psi.GoContinueStatement;
import com.selradex.psi.GoDeferStatement;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoElseStatement;
import com.selradex.psi.GoExprCaseClause;
import com.selradex.psi.GoExprSwitchStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFallthroughStatement;
import com.selradex.psi.GoFieldName;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoForStatement;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoGoStatement;
import com.selradex.psi.GoIfStatement;
import com.selradex.psi.GoIncDecStatement;
import com.selradex.psi.GoIndexOrSliceExpr;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoLabeledStatement;
import com.selradex.psi.GoLeftHandExprList;
import com.selradex.psi.GoLiteral;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoMapType;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoPackageClause;
import com.selradex.psi.GoParType;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoParenthesesExpr;
import com.selradex.psi.GoPsiTreeChangeProcessor;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoSelectStatement;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSimpleStatement;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoStatementsHolder;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeAssertionExpr;
import com.selradex.psi.GoTypeCaseClause;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeList;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoTypeSwitchGuard;
import com.selradex.psi.GoTypeSwitchStatement;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.GoVarOrConstDeclaration;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoCType;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.quickfix.GoAddFunctionBlockQuickFix;
import com.selradex.quickfix.GoDeleteRangeQuickFix;
import com.selradex.quickfix.GoEmptySignatureQuickFix;
import com.selradex.quickfix.GoReplaceWithReturnStatementQuickFix;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.ultimate.PluginVerifier;
import com.selradex.util.GoUtil;
import com.selradex.util.Value;
import com.intellij.codeInsight.daemon.impl.HighlightRangeExtension;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.usageView.UsageViewUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;
import com.plan9.intel.AsmIntelFileType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The annotator also implements HighlightRangeExtension, so it can ask the platform to re-annotate
 * the parents of a changed range, not just the changed elements.
 */
public class GoAnnotator implements Annotator, HighlightRangeExtension {
  public GoAnnotator() {
    // The verification runs each time an annotator instance is constructed, before any element is
    // annotated.
    PluginVerifier.verifyUltimatePlugin();
  }

  @Override
  public void annotate(@NotNull PsiElement element, @NotNull AnnotationHolder holder) {
    // Elements of any other kind, or elements already invalidated by an edit, get no annotations.
    // Each call builds its own visitor, so no results leak from one element to the next.
    if ((element instanceof GoCompositeElement || element instanceof PsiComment) && element.isValid()) element.accept(new MyGoVisitor(new GoAnnotationHolder(holder)));
  }

  @Override
  public boolean isForceHighlightParents(@NotNull PsiFile file) {
    // Parent re-highlighting is requested for Go files only; every other file type answers false.
    return file instanceof GoFile;
  }

  /**
   * accept() dispatches to the visit method matching the element's PSI type, and every error found
   * goes through myHolder.
   */
  private static class MyGoVisitor extends GoVisitor {
    @NotNull private final GoAnnotationHolder myHolder;

    private MyGoVisitor(@NotNull GoAnnotationHolder holder) {
      myHolder = holder;
    }

    @Override
    public void visitPackageClause(@NotNull GoPackageClause o) {
      PsiElement id = o.getIdentifier();
      // The blank identifier is not a legal package name, so `package _` is reported on the
      // identifier. A clause without an identifier is left alone.
      if (id != null && id.textMatches("_")) myHolder.newErrorAnnotation(id, GoInspectionMessageWithI18n.message("go.error.annotator.invalid.package.name")).create();
    }

    @Override
    public void visitContinueStatement(@NotNull GoContinueStatement o) {
      // A null owner means no enclosing for loop was found. The quick fix offers to replace the
      // statement with a return.
      if (GoPsiUtil.getContinueStatementOwner(o) == null) {
        GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.error.annotator.continue.statement.not.inside.a.for.loop");
        myHolder.newErrorAnnotation(o, message)
                .withFix(new GoReplaceWithReturnStatementQuickFix(o))
                .create();
      }
    }

    @Override
    public void visitBreakStatement(@NotNull GoBreakStatement o) {
      // Same rule as continue, except that break may also be owned by a select or switch
      // statement.
      if (GoPsiUtil.getBreakStatementOwner(o) == null) {
        GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.error.annotator.break.statement.not.inside.a.for.loop.select.or.switch");
        myHolder.newErrorAnnotation(o, message)
                .withFix(new GoReplaceWithReturnStatementQuickFix(o))
                .create();
      }
    }

    @Override
    public void visitFieldName(@NotNull GoFieldName field) {
      // Field names are the keys in struct literals. In `pkg.T{secret: 1}`, `secret` resolves to a
      // field of another package that is not exported, so it is reported, and the fix offers to
      // export it.
      PsiElement resolve = field.resolve();
      if (resolve != null && GoPsiUtil.isUnexportedAndFromOtherPackage(resolve, field)) {
        PsiElement id = field.getIdentifier();
        GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.error.annotator.unexported.field.usage.in.struct.literal", id.getText());
        myHolder.newErrorAnnotation(id, message).withFix(new GoExportQuickFix(field)).create();
      }
    }

    @Override
    public void visitReferenceExpression(@NotNull GoReferenceExpression ref) {
      PsiElement resolve = ref.resolve();
      // The branches form one else-if chain, so a reference flagged as unexported is not also
      // checked for package-name, type-as-value or self-reference misuse.
      if (resolve != null && GoPsiUtil.isUnexportedAndFromOtherPackage(resolve, ref) && !isUnexportedAllowed(ref, resolve)) {
        PsiElement id = ref.getIdentifier();
        GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.error.annotator.unexported.reference.usage", UsageViewUtil.getType(resolve), id.getText());
        myHolder.newErrorAnnotation(id, message).withFix(new GoExportQuickFix(ref)).create();
      }
      else if (GoPsiUtil.isImportSpecOrPackage(resolve)) {
        // A package name is legal only as the qualifier of a selector (its parent is another
        // reference expression), as in `fmt.Println`, or inside the package clause. A bare `fmt`
        // used as a value is reported.
        if (!(ref.getParent() instanceof GoReferenceExpression) && PsiTreeUtil.getParentOfType(ref, GoPackageClause.class) == null) {
          myHolder.newErrorAnnotation(ref, useOfPackageNameWithoutSelectorMessage(ref)).create();
        }
      }
      else if (resolve instanceof GoTypeSpec && isIllegalUseOfTypeAsExpression(ref)) {
        myHolder.newErrorAnnotation(ref, GoInspectionMessageWithI18n.message("go.error.annotator.type.is.not.an.expression", ref.getText())).create();
      }
      else if (resolve instanceof GoVarOrConstDefinition && resolve.getContainingFile() == ref.getContainingFile() && resolve.getParent() instanceof GoVarOrConstSpec) {
        if (PsiTreeUtil.getParentOfType(ref, GoVarOrConstDeclaration.class) != null) {
          checkSelfReference(ref, (GoVarOrConstDefinition)resolve);
        }
      }
    }

    /**
     * Returns true only inside a code fragment whose isIgnoreVisibilityRules flag is set, and then
     * only for fields and vars/consts. Unexported types and functions are still reported there.
     */
    private static boolean isUnexportedAllowed(@NotNull PsiElement usage, @NotNull PsiElement resolve) {
      GoCodeFragment codeFragment = ObjectUtils.tryCast(usage.getContainingFile(), GoCodeFragment.class);
      return codeFragment != null && codeFragment.isIgnoreVisibilityRules() &&
             (GoPsiImplUtil.isFieldDefinition(resolve) || resolve instanceof GoVarOrConstDefinition);
    }

    @Override
    public void visitTypeReferenceExpression(@NotNull GoTypeReferenceExpression ref) {
      super.visitTypeReferenceExpression(ref);
      PsiElement type = ref.resolve();
      if (type != null && GoPsiUtil.isUnexportedAndFromOtherPackage(type, ref)) {
        PsiElement id = ref.getIdentifier();
        GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.error.annotator.unexported.type.usage", id.getText());
        myHolder.newErrorAnnotation(id, message).withFix(new GoExportQuickFix(ref)).create();
      }
      PsiElement parent = ref.getParent();
      // When the type is an argument of a builtin-looking call whose isTrulyBuiltin() is false,
      // the package and not-a-type checks below are skipped for it. The unexported check above has
      // already run.
      if (parent instanceof GoType && parent.getParent() instanceof GoBuiltinArgumentList) {
        PsiElement callExpression = parent.getParent().getParent();
        if (callExpression instanceof GoBuiltinCallExpr && !((GoBuiltinCallExpr)callExpression).isTrulyBuiltin()) return;
      }

      // In `pkg.T` the qualifier `pkg` is itself a type reference whose parent is the full
      // reference. Resolving to a package is expected there, so qualifiers skip the checks below.
      boolean isQualifier = parent instanceof GoTypeReferenceExpression;
      if (type != null && !isQualifier) {
        if (GoPsiUtil.isImportSpecOrPackage(type)) {
          myHolder.newErrorAnnotation(ref, useOfPackageNameWithoutSelectorMessage(ref)).create();
        }
        else if (!(type instanceof GoTypeSpec) && !(type instanceof GoTypeReferenceExpression) && !isNilCaseOfTypeSwitch(ref, type)) {
          myHolder.newErrorAnnotation(ref, GoInspectionMessageWithI18n.message("go.error.annotator.reference.is.not.a.type", ref.getIdentifier().getText())).create();
        }
      }
    }

    @Override
    public void visitExprSwitchStatement(@NotNull GoExprSwitchStatement o) {
      super.visitExprSwitchStatement(o);
      // The switch checker runs after the default visit, and all its errors go to the same holder.
      new GoExpressionSwitchStatementSpecChecker(myHolder).check(o);
    }

    @Override
    public void visitTypeSwitchStatement(@NotNull GoTypeSwitchStatement o) {
      super.visitTypeSwitchStatement(o);
      new GoTypeSwitchStatementSpecChecker(myHolder).check(o);
    }

    @Override
    public void visitForStatement(@NotNull GoForStatement o) {
      super.visitForStatement(o);
      // Loop-header rules are checked by the dedicated checker, not inline here.
      new GoForStatementSpecChecker(myHolder).check(o);
    }

    @Override
    public void visitSelectStatement(@NotNull GoSelectStatement o) {
      super.visitSelectStatement(o);
      new GoSelectStatementSpecChecker(myHolder).check(o);
    }

    private static boolean isNilCaseOfTypeSwitch(@NotNull GoTypeReferenceExpression ref, @NotNull PsiElement resolve) {
      PsiElement parent = ref.getParent();
      // The walk climbs past parenthesized types and type lists. For `case nil, int:` the `nil`
      // reference sits in a GoType inside a GoTypeList, so the first ancestor of any other kind is
      // the GoTypeCaseClause.
      return parent instanceof GoType &&
             PsiTreeUtil.skipParentsOfType(parent, GoParType.class, GoTypeList.class) instanceof GoTypeCaseClause &&
             GoExpressionUtil.isNil(resolve);
    }

    @Override
    public void visitCompositeLit(@NotNull GoCompositeLit o) {
      // Only map literals are checked. Every element without a key is reported, so
      // `map[string]int{1, 2}` gets two errors.
      if (!(o.getType() instanceof GoMapType)) return;
      GoLiteralValue literalValue = o.getLiteralValue();
      if (literalValue == null) return;
      for (GoElement element : literalValue.getElementList()) {
        if (element.getKey() != null) continue;
        myHolder.newErrorAnnotation(element, GoInspectionMessageWithI18n.message("go.error.annotator.missing.key.in.map.literal")).create();
      }
    }

    @Override
    public void visitTypeAssertionExpr(@NotNull GoTypeAssertionExpr o) {
      // A non-null getType_() means the `x.(type)` form, which is legal only as a type switch
      // guard. When it is a guard, the guard element is passed on so the message names the guard
      // text.
      if (o.getType_() != null) {
        PsiElement parent = o.getParent();
        if (!(parent instanceof GoTypeSwitchGuard)) {
          myHolder.newErrorAnnotation(o, GoInspectionMessageWithI18n.message("go.error.annotator.use.of.type.outside.type.switch")).create();
        }
        else {
          checkTypeAssertionExpression(o.getExpression(), parent);
        }
      }
      else {
        checkTypeAssertionExpression(o.getExpression(), o);
      }
    }

    private void checkTypeAssertionExpression(@NotNull GoExpression expression, @NotNull PsiElement typeAssertionOrGuard) {
      // An operand with unknown type is not reported. The operand must have an interface
      // underlying type; a GoCType underlying type is accepted as well.
      GoType type = expression.getGoType(null);
      if (type == null) return;
      GoType underlyingType = type.getUnderlyingType(expression);
      if (underlyingType instanceof GoInterfaceType || underlyingType instanceof GoCType) return;

      // The message kind follows the second argument: an assertion expression gets the assertion
      // wording, and a switch guard gets the guard wording.
      GoInspectionMessage message = typeAssertionOrGuard instanceof GoTypeAssertionExpr
                                    ? GoInspectionMessageWithI18n.message("go.error.annotator.invalid.type.assertion", typeAssertionOrGuard.getText(), type.getPresentationText())
                                    : GoInspectionMessageWithI18n.message("go.error.annotator.invalid.type.switch.guard", typeAssertionOrGuard.getText(), type.getPresentationText());
      myHolder.newErrorAnnotation(expression, message).create();
    }

    @Override
    public void visitMapType(@NotNull GoMapType o) {
      super.visitMapType(o);
      GoType keyType = o.getKeyType();
      // The key type is tested with a null context. A slice key as in `map[[]int]string` fails and
      // is reported on the key type.
      if (keyType != null && !GoTypeUtil.isComparable(keyType, null)) {
        myHolder.newErrorAnnotation(keyType, GoInspectionMessageWithI18n.message("go.error.annotator.map.key.type.is.not.comparable")).create();
      }
    }

    @Override
    public void visitBuiltinCallExpr(@NotNull GoBuiltinCallExpr o) {
      // Calls whose isTrulyBuiltin() is false are ignored. Of the builtins, only make and new are
      // checked here, matched by callee text.
      if (!o.isTrulyBuiltin()) return;
      if (o.getExpression().textMatches("make")) {
        checkMakeCall(o);
      }
      else if (o.getExpression().textMatches("new")) {
        checkNewCall(o);
      }
    }

    @Override
    public void visitCallExpr(@NotNull GoCallExpr o) {
      // A call that returns nothing is allowed only as an expression statement (a left-hand list
      // inside a simple statement) or directly under defer/go. skipParens makes `(f())` count as
      // the call itself when the parent is looked up.
      int resultCount = GoInspectionUtil.getExpressionResultCount(o);
      if (resultCount == 0) {
        PsiElement parent = GoPsiUtil.skipParens(o).getParent();
        boolean simpleStatement = parent instanceof GoLeftHandExprList && parent.getParent() instanceof GoSimpleStatement;
        boolean inDeferOrGo = parent instanceof GoDeferStatement || parent instanceof GoGoStatement;
        if (!simpleStatement && !inDeferOrGo) {
          myHolder.newErrorAnnotation(o, GoInspectionMessageWithI18n.message("go.error.annotator.call.used.as.value.but.it.returns.nothing", o.getText())).create();
        }
      }
      // For calls with several results, the only single-value context tested here is an expression
      // switch tag.
      if (resultCount > 1 && isMultipleValueInSingleValueContext(o)) {
        myHolder.newErrorAnnotation(o, multipleValueInSingleValueContextMessage(o)).create();
      }
      if (GoPsiUtil.isBuiltinFunctionCall(o, "cap", "len")) checkCapOrLenCall(o);
      new GoCallExpressionSpecChecker(myHolder).check(o);
    }

    private static boolean isMultipleValueInSingleValueContext(@NotNull GoCallExpr callExpression) {
      // The nearest ancestor of the three kinds wins. If a statements holder or function literal
      // is closer than a switch, the call is not in a tag. For `switch pair() {`, the unwrapped
      // condition is the call, so the result is true.
      PsiElement parent = PsiTreeUtil.getParentOfType(callExpression, GoExprSwitchStatement.class, GoStatementsHolder.class, GoFunctionLit.class);
      GoExprSwitchStatement switchStatement = ObjectUtils.tryCast(parent, GoExprSwitchStatement.class);
      GoExpression condition = switchStatement != null ? switchStatement.getCondition() : null;
      return condition != null && condition.unwrapParentheses() == callExpression;
    }

    @NotNull
    public static GoInspectionMessage multipleValueInSingleValueContextMessage(@NotNull GoCallExpr call) {
      // The call is shown as `f()` when it has no arguments and as `f(...)` otherwise, followed by
      // a space and the type's presentation text when that is known. For example, `pair(1)` with
      // type text `(int, int)` becomes `pair(...) (int, int)`.
      String callExpressionText = call.getExpression().getText();
      String callText = call.getArgumentList().getExpressionList().isEmpty() ? callExpressionText + "()" : callExpressionText + "(...)";
      GoType type = call.getGoType(null);
      String typeText = type != null ? type.getPresentationText() : "";
      String text = typeText.isEmpty() ? callText : callText + " " + typeText;
      return GoInspectionMessageWithI18n.message("go.error.annotator.multiple.value.in.single.value.context", text);
    }

    @Override
    public void visitTypeDeclaration(@NotNull GoTypeDeclaration o) {
      // Only top-level type declarations are checked. Every spec is tested for the reserved name
      // init, and alias specs are also tested against the module SDK; without a module the alias
      // check is skipped.
      if (!(o.getParent() instanceof GoFile)) return;
      Module module = GoUtil.module(o);
      for (GoTypeSpec spec : o.getTypeSpecList()) {
        checkInitTextMatches(spec, spec);
        if (module != null && spec.isTypeAlias() && !GoSdkService.getInstance(module.getProject()).getSdk(module).supportsTypeAliases()) {
          myHolder.newErrorAnnotation(spec.getSpecType(), GoInspectionMessageWithI18n.message("go.error.annotator.type.aliases.are.available.since.go.1.9")).create();
        }
      }
    }

    @Override
    public void visitConstDeclaration(@NotNull GoConstDeclaration o) {
      super.visitConstDeclaration(o);
      new GoConstDeclarationSpecChecker(myHolder).check(o);
    }

    @Override
    public void visitVarDeclaration(@NotNull GoVarDeclaration o) {
      super.visitVarDeclaration(o);
      new GoVariableDeclarationSpecChecker(myHolder).check(o);
    }

    @Override
    public void visitShortVarDeclaration(@NotNull GoShortVarDeclaration o) {
      super.visitShortVarDeclaration(o);
      new GoShortVariableDeclarationSpecChecker(myHolder).check(o);
    }

    @Override
    public void visitVarOrConstDeclaration(@NotNull GoVarOrConstDeclaration o) {
      // Only top-level var and const declarations are checked. The callback returns true so
      // processing continues through every definition, and a definition named init is reported on
      // its parent spec.
      if (!(o.getParent() instanceof GoFile)) return;
      GoPsiUtil.processDefinitions(o, definition -> {
        GoNamedElement named = (GoNamedElement)definition;
        checkInitTextMatches(named.getParent(), named);
        return true;
      });
    }

    @Override
    public void visitFunctionOrMethodDeclaration(@NotNull GoFunctionOrMethodDeclaration o) {
      super.visitFunctionOrMethodDeclaration(o);
      GoFile containingFile = o.getContainingFile();
      PsiDirectory directory = containingFile.getParent();
      // Body-less declarations are not reported in the builtin file, in SDK directories, in files
      // with no directory, or in packages that contain Intel assembler files, where Go allows the
      // body to live in assembly.
      if (directory == null || GoPsiImplUtil.builtin(containingFile) || GoSdkUtil.isInSdk(directory) || hasAssemblerFiles(directory)) return;
      if (o.getBlock() == null) {
        String elementDescription = UsageViewUtil.getType(o);
        GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.error.annotator.missing.function.body", elementDescription);
        myHolder.newErrorAnnotation(o, message)
                .withFix(new GoAddFunctionBlockQuickFix(o))
                .create();
      }
    }

    // cached per directory until the package changes
    private static Boolean hasAssemblerFiles(@NotNull PsiDirectory directory) {
      // Only the directory's immediate children are scanned. Both outcomes are cached against the
      // same package modification tracker.
      return CachedValuesManager.getCachedValue(directory, () -> {
        FileTypeRegistry fileTypeRegistry = FileTypeRegistry.getInstance();
        for (VirtualFile file : directory.getVirtualFile().getChildren()) {
          if (fileTypeRegistry.isFileOfType(file, AsmIntelFileType.INSTANCE)) {
            return CachedValueProvider.Result.create(true, GoPsiTreeChangeProcessor.packageModificationTracker(directory));
          }
        }
        return CachedValueProvider.Result.create(false, GoPsiTreeChangeProcessor.packageModificationTracker(directory));
      });
    }

    @Override
    public void visitFunctionDeclaration(@NotNull GoFunctionDeclaration o) {
      super.visitFunctionDeclaration(o);
      // Only top-level functions are checked. init and main must take no parameters and return
      // nothing, and each offending part (result, parameters) is reported separately with the same
      // empty-signature fix.
      if (!(o.getParent() instanceof GoFile)) return;
      if (isInitOrMainFunction(o)) {
        GoSignature signature = o.getSignature();
        if (signature == null) return;
        GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.error.annotator.main.or.init.has.invalid.signature", o.getName());
        GoEmptySignatureQuickFix action = new GoEmptySignatureQuickFix(o);
        GoResult result = signature.getResult();
        if (result != null && !result.isVoid()) myHolder.newErrorAnnotation(result, message).withFix(action).create();
        GoParameters parameters = signature.getParameters();
        if (!parameters.getParameterDeclarationList().isEmpty()) {
          myHolder.newErrorAnnotation(parameters, message).withFix(action).create();
        }
      }
    }

    @Override
    public void visitIndexOrSliceExpr(@NotNull GoIndexOrSliceExpr o) {
      GoExpression expr = o.getExpression();
      GoExpression thirdIndex = o.getIndices().third;
      // Only three-index slices of a string type are checked, e.g. `s[1:2:3]`. Slices with no
      // third index, with an unknown operand, or of non-string type return early.
      if (expr == null || thirdIndex == null || !GoTypeUtil.isString(expr.getGoType(null), o)) return;
      ASTNode[] colons = o.getNode().getChildren(TokenSet.create(GoTypes.COLON));
      if (colons.length != 2) return;
      PsiElement secondColon = colons[1].getPsi();
      // The range runs from the second colon to the end of the third index, so in `s[1:2:3]` it
      // covers `:3`. The quick fix deletes exactly that range.
      TextRange range = TextRange.create(secondColon.getTextRange().getStartOffset(), thirdIndex.getTextRange().getEndOffset());
      myHolder.newErrorAnnotation(range, GoInspectionMessageWithI18n.message("go.error.annotator.invalid.index.or.slice.operation", o.getText()))
              .withFix(new GoDeleteRangeQuickFix(secondColon, thirdIndex, "Delete third index"))
              .create();
    }

    @Override
    public void visitLeftHandExprList(@NotNull GoLeftHandExprList leftHandExprList) {
      PsiElement parent = leftHandExprList.getParent();
      // Assignments are handled by their own checker, so only expression-style statements continue
      // here.
      if (parent instanceof GoAssignmentStatement) return;
      PsiElement grand = parent.getParent();
      // Syntax-only mode applies in two cases: the list is the lone statement of an expression
      // switch that has no tag and no semicolon, or the statement of an if that has no condition.
      // In these cases the semantic checker is skipped below.
      boolean checkSyntaxOnly = grand instanceof GoExprSwitchStatement && ((GoExprSwitchStatement)grand).getExpression() == null &&
                                ((GoExprSwitchStatement)grand).getSemicolon() == null ||
                                grand instanceof GoIfStatement && ((GoIfStatement)grand).getExpression() == null;
      List<GoExpression> list = leftHandExprList.getExpressionList();
      GoExpression last = ContainerUtil.getLastItem(list);
      if (last == null) return;
      // A statement made of several expressions, such as `a, b`, is reported once on the last
      // expression, and no further checks run.
      if (list.size() > 1) {
        GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.error.annotator.unexpected.end.of.statement");
        myHolder.newErrorAnnotation(last.getTextRange(), message).create();
        return;
      }
      if (checkSyntaxOnly) return;
      new GoExpressionStatementSpecChecker(myHolder).check(last);
    }

    @Override
    public void visitIfStatement(@NotNull GoIfStatement o) {
      GoExpression expression = o.getExpression();
      GoStatement statement = o.getStatement();
      PsiElement semicolon = o.getSemicolon();
      boolean hasNewLineAfterStatement = GoPsiUtil.hasNewLineAfter(statement);
      boolean hasSeparator = semicolon != null || hasNewLineAfterStatement;
      // Three cases are errors: a header statement followed by a separator but with no condition,
      // a header with neither statement nor condition, or an else statement parsed in the header
      // position.
      if ((expression == null && statement != null && hasSeparator) || statement == null && expression == null || statement instanceof GoElseStatement) {
        if (hasNewLineAfterStatement && !(statement instanceof GoElseStatement)) {
          // A line break after the header is reported on the next leaf if that leaf is still
          // inside the if. Otherwise it is reported on the header statement, or on the `if`
          // keyword when there is no statement.
          PsiElement anchor = ObjectUtils.notNull(statement, o.getIf());
          PsiElement leafAfterAnchor = PsiTreeUtil.nextLeaf(anchor, true);
          PsiElement elementToReport = leafAfterAnchor != null && PsiTreeUtil.isAncestor(o, leafAfterAnchor, true) ? leafAfterAnchor : anchor;
          GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.error.annotator.unexpected.newline.after.if");
          // A lone newline has no visible width, so the marker is placed after the end of the line
          // instead.
          if (elementToReport.textMatches("\n")) {
            myHolder.newErrorAnnotation(elementToReport, message).afterEndOfLine().create();
          }
          else {
            myHolder.newErrorAnnotation(elementToReport, message).create();
          }
        }
        else {
          myHolder.newErrorAnnotation(o.getIf(), GoInspectionMessageWithI18n.message("go.error.annotator.missing.condition.in.if.statement")).create();
        }
      }
      // A header statement followed by a condition with no semicolon or newline between them is
      // reported on the gap between the two elements.
      if (statement != null && expression != null && !hasSeparator) {
        TextRange range = TextRange.create(statement.getTextRange().getEndOffset(), expression.getTextRange().getStartOffset());
        myHolder.newErrorAnnotation(range, GoInspectionMessageWithI18n.message("go.error.annotator.semicolon.is.missing")).create();
      }
    }

    @Override
    public void visitIncDecStatement(@NotNull GoIncDecStatement o) {
      super.visitIncDecStatement(o);
      new GoIncDecStatementSpecChecker(myHolder).check(o);
    }

    @Override
    public void visitAssignmentStatement(@NotNull GoAssignmentStatement o) {
      super.visitAssignmentStatement(o);
      new GoAssignmentStatementSpecChecker(myHolder).check(o);
    }

    @Override
    public void visitFallthroughStatement(@NotNull GoFallthroughStatement o) {
      super.visitFallthroughStatement(o);
      PsiElement parent = o.getParent();
      // A labeled fallthrough is looked through, so its case clause is the label's parent.
      if (parent instanceof GoLabeledStatement) parent = parent.getParent();
      GoCaseClause caseClause = ObjectUtils.tryCast(parent, GoCaseClause.class);
      // In an expression switch, fallthrough must be the clause's last statement, and the last
      // clause of the switch may not fall through at all. It is never allowed in a type switch
      // case or outside a case clause.
      if (caseClause instanceof GoExprCaseClause) {
        GoStatement lastStatement = ContainerUtil.getLastItem(caseClause.getStatementList());
        if (lastStatement instanceof GoLabeledStatement) lastStatement = ((GoLabeledStatement)lastStatement).getStatement();
        if (lastStatement == null || lastStatement.equals(o)) {
          GoExprSwitchStatement switchStatement = PsiTreeUtil.getParentOfType(caseClause, GoExprSwitchStatement.class);
          if (switchStatement != null) {
            GoExprCaseClause lastCase = ContainerUtil.getLastItem(switchStatement.getExprCaseClauseList());
            if (caseClause.equals(lastCase)) {
              myHolder.newErrorAnnotation(o, GoInspectionMessageWithI18n.message("go.error.annotator.cannot.fallthrough.final.case.in.switch")).create();
            }
          }
        }
        else {
          myHolder.newErrorAnnotation(o, GoInspectionMessageWithI18n.message("go.error.annotator.fallthrough.statement.out.of.place")).create();
        }
      }
      else if (caseClause instanceof GoTypeCaseClause) {
        myHolder.newErrorAnnotation(o, GoInspectionMessageWithI18n.message("go.error.annotator.cannot.fallthrough.in.type.switch")).create();
      }
      else {
        myHolder.newErrorAnnotation(o, GoInspectionMessageWithI18n.message("go.error.annotator.fallthrough.statement.out.of.place")).create();
      }
    }

    @Override
    public void visitComment(@NotNull PsiComment comment) {
      super.visitComment(comment);
      if (comment.getTokenType() == GoParserDefinition.Lazy.MULTILINE_COMMENT && !comment.getText().endsWith("*/")) {
        int errorStart = StringUtil.trimTrailing(comment.getText(), '\n').length() - 1;
        TextRange errorRange = TextRange.from(errorStart + comment.getTextRange().getStartOffset(), 1);
        myHolder.newErrorAnnotation(errorRange, GoInspectionMessageWithI18n.message("go.error.annotator.end.of.file.in.comment")).create();
      }
    }

    @Override
    public void visitArrayOrSliceType(@NotNull GoArrayOrSliceType arrayOrSliceType) {
      super.visitArrayOrSliceType(arrayOrSliceType);
      // Slices and arrays written without a length expression have nothing to check. The bound
      // checks run in order (constant, non-negative, representable by int), and the first failure
      // is the only one reported.
      if (!arrayOrSliceType.isArray()) return;
      GoExpression arrayLengthExpression = arrayOrSliceType.getExpression();
      if (arrayLengthExpression == null) return;
      if (!arrayLengthExpression.isConstant()) {
        GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.error.annotator.array.bound.must.be.a.constant.expression", arrayLengthExpression.getText());
        myHolder.newErrorAnnotation(arrayLengthExpression, message).create();
        return;
      }
      Value<?> value = arrayLengthExpression.getValue();
      if (value == null) return;
      // getInteger() is null for values that are not integers, and those skip the sign check.
      Long integer = value.getInteger();
      if (integer != null && integer < 0) {
        GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.error.annotator.array.bound.must.be.non.negative", arrayLengthExpression.getText());
        myHolder.newErrorAnnotation(arrayLengthExpression, message).create();
        return;
      }
      GoType type = arrayLengthExpression.getGoType(null);
      // isRepresentable returns a ThreeState, and only a definite NO is reported, so an uncertain
      // answer passes. For example, a constant bound above the int range of the target fails here.
      if (type != null &&
          GoInvalidExpressionConversionInspection.isRepresentable(arrayLengthExpression, value, type, GoLightType.getIntType(arrayOrSliceType), false) == ThreeState.NO) {
        GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.error.annotator.array.bound.must.be.representable.by.int.type", arrayLengthExpression.getText());
        myHolder.newErrorAnnotation(arrayLengthExpression, message).create();
      }
    }

    private static boolean isInitOrMainFunction(@NotNull GoFunctionDeclaration o) {
      // init is matched by name alone. Whether a function is main is decided by
      // GoPsiUtil.isMainFunction.
      return "init".equals(o.getName()) || GoPsiUtil.isMainFunction(o);
    }

    private void checkCapOrLenCall(@NotNull GoCallExpr call) {
      List<GoExpression> exprs = call.getArgumentList().getExpressionList();
      // Calls without exactly one argument are not checked here.
      if (exprs.size() != 1) return;
      GoExpression first = ContainerUtil.getFirstItem(exprs);
      GoType exprType = first != null ? first.getGoType(null) : null;
      if (exprType == null) return; // unknown type, not our concern
      boolean isLen = call.getExpression().textMatches("len");
      // The test uses the argument's underlying type. Types accepted by isCapAvailableTo pass for
      // both cap and len, and len also accepts strings and maps. So `len(3)` is reported, while
      // `len("abc")` and `cap(ch)` are not.
      GoType baseType = exprType.getUnderlyingType(first);
      if (baseType instanceof GoCType) return;
      if (GoTypeUtil.isCapAvailableTo(baseType, first)) return;
      if (isLen && (GoTypeUtil.isString(baseType, first) || baseType instanceof GoMapType)) return;
      GoInspectionMessage message = isLen ? GoInspectionMessageWithI18n.message("go.error.annotator.invalid.argument.for.len")
                                          : GoInspectionMessageWithI18n.message("go.error.annotator.invalid.argument.for.cap");
      myHolder.newErrorAnnotation(first, message).create();
    }

    private void checkInitTextMatches(@NotNull PsiElement spec, @NotNull GoNamedElement definition) {
      //noinspection ConstantConditions
      if ("init".equals(definition.getName())) {
        myHolder.newErrorAnnotation(spec, GoInspectionMessageWithI18n.message("go.error.annotator.cannot.declare.init.must.be.a.function")).create();
      }
    }

    private void checkNewCall(@NotNull GoBuiltinCallExpr call) {
      // `new` needs a type argument and nothing else, so `new(T, 1)` is reported as too many
      // arguments.
      GoBuiltinArgumentList args = call.getBuiltinArgumentList();
      GoType type = args.getType();
      if (type == null) {
        reportMissingBuiltinCallType(call);
        return;
      }
      if (!args.getExpressionList().isEmpty()) {
        myHolder.newErrorAnnotation(args, GoInspectionMessageWithI18n.message("go.error.annotator.too.many.arguments.to.new")).create();
      }
    }

    private void checkMakeCall(@NotNull GoBuiltinCallExpr call) {
      GoBuiltinArgumentList args = call.getBuiltinArgumentList();
      GoType type = args.getType();
      if (type == null) {
        reportMissingBuiltinCallType(call);
        return;
      }
      // Only slices (no length expression), channels and maps can be made. An array such as
      // `make([3]int)` is reported on the type.
      GoType baseType = type.getContextlessUnderlyingType();
      if (canMakeType(baseType)) {
        checkMakeArguments(call, args.getExpressionList(), baseType);
      }
      else {
        myHolder.newErrorAnnotation(type, GoInspectionMessageWithI18n.message("go.error.annotator.cannot.make.type", type.getPresentationText())).create();
      }
    }

    private void reportMissingBuiltinCallType(@NotNull GoBuiltinCallExpr call) {
      GoBuiltinArgumentList args = call.getBuiltinArgumentList();
      GoExpression first = ContainerUtil.getFirstItem(args.getExpressionList());
      // When no type was parsed, the first expression argument is shown as not being a type, e.g.
      // a variable passed to make. With no arguments at all, the missing-argument message is
      // reported on the argument list.
      if (first != null) {
        myHolder.newErrorAnnotation(first, GoInspectionMessageWithI18n.message("go.error.annotator.argument.is.not.a.type", first.getText())).create();
      }
      else {
        myHolder.newErrorAnnotation(args, GoInspectionMessageWithI18n.message("go.error.annotator.missing.argument.to.make")).create();
      }
    }

    private static boolean canMakeType(@Nullable GoType type) {
      if (type instanceof GoArrayOrSliceType) {
        // An array-or-slice type with a length expression is an array, which make rejects. Without
        // one it is a slice.
        return ((GoArrayOrSliceType)type).getExpression() == null;
      }
      return type instanceof GoChannelType || type instanceof GoMapType;
    }

    private void checkMakeArguments(@NotNull GoBuiltinCallExpr call, @NotNull List<GoExpression> list, @Nullable GoType baseType) {
      // If the argument count is wrong, the argument types are not examined at all.
      if (!processMakeArgumentsCount(call, list, baseType)) return;
      for (int i = 0; i < list.size(); i++) {
        GoExpression expression = list.get(i);
        GoType type = expression.getGoUnderlyingType(null);
        // The argument at index 0 is the size and any later one is the capacity. An argument of
        // unknown or GoCType type is not reported.
        if (type != null && !(type instanceof GoCType) && !GoTypeUtil.isNumericType(type, expression)) {
          GoInspectionMessage message = i == 0 ? GoInspectionMessageWithI18n.message("go.error.annotator.non.integer.size.argument.to.make")
                                               : GoInspectionMessageWithI18n.message("go.error.annotator.non.integer.capacity.argument.to.make");
          myHolder.newErrorAnnotation(expression, message).create();
        }
      }
    }

    private boolean processMakeArgumentsCount(@NotNull GoBuiltinCallExpr call, @NotNull List<GoExpression> list, @Nullable GoType baseType) {
      // A slice takes one or two arguments after the type, so `make([]int)` is missing its length
      // and `make([]int, 1, 2, 3)` has too many.
      if (baseType instanceof GoArrayOrSliceType) {
        if (list.isEmpty()) {
          myHolder.newErrorAnnotation(call, GoInspectionMessageWithI18n.message("go.error.annotator.missing.len.argument.to.make")).create();
          return false;
        }
        if (list.size() > 2) {
          myHolder.newErrorAnnotation(call, GoInspectionMessageWithI18n.message("go.error.annotator.too.many.arguments.to.make")).create();
          return false;
        }
      }
      // Channels and maps take at most one extra argument, so `make(map[string]int, 1, 2)` is
      // reported.
      if ((baseType instanceof GoChannelType || baseType instanceof GoMapType) && list.size() > 1) {
        myHolder.newErrorAnnotation(call, GoInspectionMessageWithI18n.message("go.error.annotator.too.many.arguments.to.make")).create();
        return false;
      }
      return true;
    }

    private void checkSelfReference(@NotNull GoReferenceExpression o, @NotNull GoVarOrConstDefinition definition) {
      GoExpression value = definition.findExpression();
      // A cycle means the outermost expression holding the reference is the definition's own
      // initializer. In `var x = x + 1`, the reference `x` has `x + 1` as its topmost expression,
      // which equals the value of x.
      if (value != null && value.equals(GoPsiImplUtil.getNonStrictTopmostParentOfType(o, GoExpression.class))) {
        myHolder.newErrorAnnotation(o, GoInspectionMessageWithI18n.message("go.error.annotator.cyclic.definition.detected")).create();
      }
    }

    private static boolean isIllegalUseOfTypeAsExpression(@NotNull PsiElement e) {
      // The walk climbs past parentheses and unary operators. A reference parent (a selector such
      // as a method expression `T.M`) is legal, and so is a call or builtin call, which covers
      // conversions like `(*T)(p)`.
      PsiElement parent = PsiTreeUtil.skipParentsOfType(e, GoParenthesesExpr.class, GoUnaryExpr.class);
      if (parent instanceof GoReferenceExpression) {
        return false;
      }
      else {
        return !(parent instanceof GoCallExpr || parent instanceof GoBuiltinCallExpr);
      }
    }

    @Override
    public void visitLiteral(@NotNull GoLiteral o) {
      super.visitLiteral(o);
      // Both the numeric and the rune checker are run on every literal.
      new GoNumericLiteralSpecChecker(myHolder).check(o);
      new GoRuneLiteralSpecChecker(myHolder).check(o);
    }

    @Override
    public void visitStringLiteral(@NotNull GoStringLiteral o) {
      super.visitStringLiteral(o);
      new GoStringLiteralSpecChecker(myHolder).check(o);
    }

    @Override
    public void visitInterfaceType(@NotNull GoInterfaceType o) {
      super.visitInterfaceType(o);
      new GoInterfaceTypeSpecChecker(myHolder).check(o);
    }

    @Override
    public void visitTypeSpec(@NotNull GoTypeSpec o) {
      super.visitTypeSpec(o);
      // A type spec whose type is an interface is checked a second time at the spec level, in
      // addition to the check on the interface type itself.
      GoType type = o.getSpecType().getType();
      if (type instanceof GoInterfaceType) {
        new GoInterfaceTypeSpecChecker(myHolder).check(o);
      }
    }

    @Override
    public void visitNamedSignatureOwner(@NotNull GoNamedSignatureOwner o) {
      super.visitNamedSignatureOwner(o);
      // Named signature owners, function literals and function types all go through the same
      // function-type checker.
      new GoFunctionTypeSpecChecker(myHolder).check(o);
    }

    @Override
    public void visitFunctionLit(@NotNull GoFunctionLit o) {
      super.visitFunctionLit(o);
      new GoFunctionTypeSpecChecker(myHolder).check(o);
    }

    @Override
    public void visitFunctionType(@NotNull GoFunctionType o) {
      super.visitFunctionType(o);
      new GoFunctionTypeSpecChecker(myHolder).check(o);
    }

    @Override
    public void visitGoStatement(@NotNull GoGoStatement o) {
      super.visitGoStatement(o);
      // go and defer statements share one checker.
      new GoDeferGoStatementSpecChecker(myHolder).check(o);
    }

    @Override
    public void visitDeferStatement(@NotNull GoDeferStatement o) {
      super.visitDeferStatement(o);
      new GoDeferGoStatementSpecChecker(myHolder).check(o);
    }

    @Override
    public void visitStructType(@NotNull GoStructType o) {
      super.visitStructType(o);
      new GoStructTypeSpecChecker(myHolder).check(o);
    }
  }

  @NotNull
  private static GoInspectionMessage useOfPackageNameWithoutSelectorMessage(@NotNull PsiElement ref) {
    // When the reference text is empty, the message says "name" instead.
    return GoInspectionMessageWithI18n.message("go.error.annotator.use.of.package.without.selector", StringUtil.defaultIfEmpty(ref.getText(), "name"));
  }
}
