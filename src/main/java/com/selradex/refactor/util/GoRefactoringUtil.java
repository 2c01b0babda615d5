/*
 * Static helpers shared by Go refactorings. They find the occurrences of an element inside its
 * outermost block and choose a statement to insert before. They pick expressions to extract at a
 * selection or caret. They render types and element text with package qualifiers suited to a
 * target file, and build conflict messages about unexported or redeclared names. Text conversion
 * passes through convertToTextImportingReferences, then appendImportQualifier, then
 * importPackageIfNeeded, and that last step can add an import to the target file as it works.
 */
package com.selradex.refactor.util;

import com.selradex.GoLanguage;
import com.selradex.codeInsight.imports.GoImportOptimizer;
import com.selradex.inspections.GoDuplicatesSearch;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoConstSpec;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoParenthesesExpr;
import com.selradex.psi.GoRecursiveVisitor;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoReferenceExpressionBase;
import com.selradex.psi.GoResolvable;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoStatementsHolder;
import com.selradex.psi.GoTopLevelDeclaration;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVarOrConstDeclaration;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.presentation.GoContextAwarePresentationFunction;
import com.selradex.psi.presentation.GoPsiPresentationBuilder;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.selradex.util.GoUtil;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.codeInsight.CodeInsightUtilCore;
import com.intellij.codeInsight.PsiEquivalenceUtil;
import com.intellij.codeInsight.highlighting.HighlightManager;
import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.ide.DataManager;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.ide.fileTemplates.FileTemplateUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.RefactoringActionHandlerFactory;
import com.intellij.refactoring.rename.RenameHandler;
import com.intellij.refactoring.rename.RenameHandlerRegistry;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.usageView.UsageViewUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.text.UniqueNameGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoRefactoringUtil {
  /**
   * Used only by createFile, to report a template that could not be instantiated.
   */
  private static final Logger LOG = Logger.getInstance(GoRefactoringUtil.class);

  private GoRefactoringUtil() {}
  
  /**
   * Searches the outermost GoBlock around element, such as a whole function body rather than a
   * nested if-block, so copies in sibling blocks of the same function are found too. If element is
   * in no block, the context is null and the list is empty.
   */
  @NotNull
  public static List<PsiElement> getLocalOccurrences(@NotNull PsiElement element) {
    GoBlock topmostParentOfType = PsiTreeUtil.getTopmostParentOfType(element, GoBlock.class);
    return getOccurrences(element, topmostParentOfType);
  }

  /**
   * Collects each descendant of context (not context itself, since acceptChildren is used) that
   * PsiEquivalenceUtil finds equivalent to pattern. The depth-first walk follows child order, so
   * the list is in document order. If pattern lies under context, it matches itself. A null
   * context gives an empty list.
   */
  @NotNull
  public static List<PsiElement> getOccurrences(@NotNull final PsiElement pattern, @Nullable PsiElement context) {
    if (context == null) return Collections.emptyList();
    final List<PsiElement> occurrences = new ArrayList<PsiElement>();
    PsiRecursiveElementVisitor visitor = new PsiRecursiveElementVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement element) {
        if (PsiEquivalenceUtil.areElementsEquivalent(element, pattern)) {
          occurrences.add(element);
        }
        else {
          // Recursion happens only on a mismatch, so a match nested inside another match is never
          // reported.
          super.visitElement(element);
        }
      }
    };
    context.acceptChildren(visitor);
    return occurrences;
  }

  /**
   * The common parent of all occurrences is raised to the nearest statements holder, and the
   * anchor is that holder's statement containing the first occurrence. With a list from
   * getOccurrences the first item is the earliest in the text, so code inserted before the anchor
   * precedes every use.
   */
  @Nullable
  public static PsiElement findLocalAnchor(@NotNull List<PsiElement> occurrences) {
    PsiElement commonParent = PsiTreeUtil.findCommonParent(occurrences);
    return findAnchor(occurrences, PsiTreeUtil.getNonStrictParentOfType(commonParent, GoStatementsHolder.class));
  }

  @Nullable
  private static PsiElement findAnchor(@NotNull List<PsiElement> occurrences, @Nullable PsiElement context) {
    PsiElement firstOccurrence = ContainerUtil.getFirstItem(occurrences);
    GoStatement statement = PsiTreeUtil.getNonStrictParentOfType(firstOccurrence, GoStatement.class);
    if (statement != null && PsiTreeUtil.isAncestor(context, statement, true)) {
      while (statement != null) {
        if (statement.getParent() == context) {
          break;
        }
        statement = PsiTreeUtil.getParentOfType(statement, GoStatement.class);
      }
    }
    return statement == null ? GoPsiImplUtil.getTopLevelDeclaration(firstOccurrence) : statement;
  }

  @NotNull
  public static TypeTextWithImports getTypeTextWithImports(@NotNull GoFile file, @Nullable GoType type, boolean multiline) {
    if (type == null) return TypeTextWithImports.INTERFACE;
    GoContextAwarePresentationFunction presentationFunction = new GoContextAwarePresentationFunction(file);
    GoPsiPresentationBuilder typePresentationBuilder = GoPsiPresentationBuilder.create().withPresentationFunction(presentationFunction);
    // Unless multiline output is asked for, the type is forced onto one line.
    if (!multiline) typePresentationBuilder.oneline();
    return new TypeTextWithImports(typePresentationBuilder.build(type), presentationFunction.getPathsToImport().values());
  }

  @NotNull
  public static TypeTextWithImports getTypeTextWithImports(@NotNull GoFile file, @Nullable GoType type) {
    return getTypeTextWithImports(file, type, false);
  }
  
  @NotNull
  public static List<GoExpression> collectExtractableExpressions(@Nullable PsiElement element) {
    if (element == null || PsiTreeUtil.getParentOfType(element, GoStatement.class) == null) {
      return Collections.emptyList();
    }
    return SyntaxTraverser.psiApi().parents(element)
                          .takeWhile(Conditions.notInstanceOf(GoTopLevelDeclaration.class))
                          .filter(GoExpression.class)
                          .filter(Conditions.notInstanceOf(GoParenthesesExpr.class))
                          .toList();
  }

  @Nullable
  public static GoExpression findExpressionInSelection(@NotNull PsiFile file, int selectionStart, int selectionEnd) {
    GoExpression element = CodeInsightUtilCore.findElementInRange(file, selectionStart, selectionEnd, GoExpression.class, GoLanguage.INSTANCE);
    return GoPsiUtil.isExpression(element) ? element : null;
  }

  @Nullable
  public static GoExpression findExpressionAtOffset(@NotNull PsiFile file, int offset) {
    GoExpression expr = PsiTreeUtil.findFirstParent(file.findElementAt(offset), GoPsiUtil::isExpression);
    GoExpression preExpr = PsiTreeUtil.findFirstParent(file.findElementAt(offset - 1), GoPsiUtil::isExpression);
    return expr == null || preExpr != null && PsiTreeUtil.isAncestor(expr, preExpr, false) ? preExpr : expr;
  }

  public static void runRenameRefactoring(@NotNull Project project, @NotNull PsiElement startElement) {
    // The modality is captured when the method is called, so the rename deferred past the async
    // data-context lookup runs in the caller's modal state. Then a rename handler registered for
    // the focused context is used, or the default rename handler if none is registered.
    ModalityState modal = ModalityState.defaultModalityState();
    DataManager.getInstance().getDataContextFromFocusAsync().onSuccess(dataContext -> 
      ApplicationManager.getApplication().invokeLater(() -> {
        RenameHandler renameHandler = RenameHandlerRegistry.getInstance().getRenameHandler(dataContext);
        if (renameHandler != null) {
          renameHandler.invoke(project, new PsiElement[]{startElement}, dataContext);
        }
        else {
          RefactoringActionHandler renameRefactoringHandler = RefactoringActionHandlerFactory.getInstance().createRenameHandler();
          renameRefactoringHandler.invoke(project, new PsiElement[]{startElement}, dataContext);
        }
      }, modal)
    );
  }

  /**
   * Rebuilds element's text leaf by leaf. A reference whose target lies outside elementsToSkip and
   * has both an import path and a package name is written with a qualifier valid in context, and
   * its package may be imported there. Any other text is copied verbatim. References to elements
   * in elementsToSkip keep their text.
   */
  @NotNull
  public static String convertToTextImportingReferences(@NotNull PsiElement element, 
                                                        @NotNull final GoFile context, 
                                                        @NotNull final Collection<? extends PsiElement> elementsToSkip) {
    final StringBuilder newText = new StringBuilder();
    final boolean vendoringEnabled = GoVendoringUtil.isVendoringEnabled(GoUtil.module(element));
    element.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement o) {
        if (o instanceof GoReferenceExpressionBase) {
          final GoReferenceExpressionBase expression = (GoReferenceExpressionBase)o;
          // Chooses the element that decides the package. For p.X it is the qualifier p. For a
          // bare X it is X itself. It is null for a.b.X, where the qualifier is itself qualified,
          // or for a qualified reference whose qualifier cannot be resolved. Such references are
          // copied as they stand.
          GoResolvable resolvable = expression.getResolvableQualifier();
          if (resolvable == null) {
            resolvable = GoPsiUtil.notQualified(expression) ? expression : null;
          }
          else if (resolvable instanceof GoReferenceExpressionBase && ((GoReferenceExpressionBase)resolvable).getResolvableQualifier() != null) {
            resolvable = null;
          }
          final PsiElement resolve = resolvable != null ? resolvable.resolve() : null;
          // ContainerUtil.and is true for an empty elementsToSkip, so then every resolved
          // reference is considered.
          if (resolve != null && ContainerUtil.and(elementsToSkip, e -> !PsiTreeUtil.isAncestor(e, resolve, false))) {
            String path = calcPath(resolve);
            String packageName = calcPackageName(resolve);
            if (path != null && packageName != null) {
              String contextPath = calcPath(context);
              String contextPackageName = context.getPackageName();
              // In the same package an empty path is passed on, so importPackageIfNeeded returns
              // "" and no qualifier is written.
              boolean inSamePackage = path.equals(contextPath) && packageName.equals(contextPackageName);
              appendImportQualifier(newText, expression, context, inSamePackage ? "" : path);
              // When the target is a package or an import spec, the old qualifier is part of
              // expression's text, so only the identifier follows the new qualifier. For example,
              // p.X with p resolving to an import spec becomes q.X. Otherwise the whole text
              // follows, so a bare Foo from another package becomes q.Foo.
              newText.append(resolve instanceof GoPackage.GoPomTargetPsiElement || resolve instanceof GoImportSpec
                             ? expression.getIdentifier().getText()
                             : expression.getText());
              // Returning skips the children of the reference, so its leaves are not appended a
              // second time.
              return;
            }
          }
        }

        // Only leaves add text; composite nodes are visited just to descend.
        if (o instanceof LeafElement) newText.append(o.getText());
        super.visitElement(o);
      }

      @Nullable
      private String calcPath(@Nullable PsiElement resolve) {
        // Null for unresolved targets, fields and builtins, and for targets outside a GoFile. Such
        // references get no qualifier.
        if (resolve instanceof GoImportSpec) {
          return ((GoImportSpec)resolve).getPath();
        }
        else if (resolve instanceof GoPackage.GoPomTargetPsiElement) {
          return ((GoPackage.GoPomTargetPsiElement)resolve).getTarget().getImportPath(vendoringEnabled);
        }
        else if (resolve == null || resolve instanceof GoFieldDefinition || GoPsiImplUtil.builtin(resolve)) {
          return null;
        }
        else {
          return ObjectUtils.doIfCast(resolve.getContainingFile(), GoFile.class, containingFile -> containingFile.getImportPath(vendoringEnabled));
        }
      }

      @Nullable
      private String calcPackageName(@Nullable PsiElement resolve) {
        if (resolve instanceof GoImportSpec) {
          return GoPsiImplUtil.sanitizePackageName(((GoImportSpec)resolve).getPath());
        }
        else if (resolve instanceof GoPackage.GoPomTargetPsiElement) {
          return ((GoPackage.GoPomTargetPsiElement)resolve).getTarget().getName();
        }
        else {
          return resolve == null ? null : ObjectUtils.doIfCast(resolve.getContainingFile(), GoFile.class, containingFile -> containingFile.getPackageName());
        }
      }
    });
    return newText.toString();
  }

  /**
   * @param context - file to append qualifier to
   */
  @NotNull
  public static String convertToTextImportingReferences(@NotNull GoReferenceExpressionBase expression, @NotNull GoFile context,
                                                        @NotNull String importPath) {
    // The expression's own qualifier is dropped: only the new qualifier for importPath and the
    // bare identifier are written.
    StringBuilder builder = new StringBuilder();
    appendImportQualifier(builder, expression, context, importPath);
    builder.append(expression.getIdentifier().getText());
    return builder.toString();
  }

  /** context is a file to append qualifier to */
  private static void appendImportQualifier(@NotNull final StringBuilder builder,
                                            @NotNull final GoReferenceExpressionBase expression, @NotNull GoFile context,
                                            @NotNull String packageName) {
    Collection<String> existingNames = GoNameSuggestionProvider.getNamesInContext(expression);
    GoFile originalFile = ObjectUtils.tryCast(expression.getContainingFile(), GoFile.class);
    if (originalFile != null && originalFile != context) {
      // the text goes into another file: names imported in the original file are not taken there,
      // while the names imported in the target file are added below
      existingNames.removeAll(originalFile.getImportMap().keySet());
    }
    // Names already imported in the target file are taken too, so a new alias cannot shadow them.
    existingNames.addAll(context.getImportMap().keySet());
    String q = importPackageIfNeeded(context, packageName, existingNames);
    if (!q.isEmpty()) {
      builder.append(q).append('.');
    }
  }

  @NotNull
  public static String importPackageIfNeeded(@NotNull GoFile file, @NotNull String path) {
    // Treats every name visible in the file as taken when choosing an alias.
    return importPackageIfNeeded(file, path, GoNameSuggestionProvider.getNamesInContext(file));
  }

  /** @return qualifier name to use to refer to {@code packageName} in context of {@code context} file. */
  @NotNull
  private static String importPackageIfNeeded(@NotNull GoFile context, @NotNull String packageName, Collection<String> existingLocalNames) {
    if (StringUtil.isEmpty(packageName)) return "";
    GoImportSpec alreadyImportedPackage = context.getImportedPackagesMap().get(packageName);
    if (alreadyImportedPackage != null) {
      Collection<String> qualifiersToUseInFile = GoPsiImplUtil.getImportQualifiersToUseInFile(alreadyImportedPackage);
      return ContainerUtil.getFirstItem(qualifiersToUseInFile, packageName);
    }
    else {
      GoImportSpec packageToImport = GoElementFactory.createImportSpec(context, packageName, null);
      Collection<String> qualifiersToUseInFile = GoPsiImplUtil.getImportQualifiersToUseInFile(packageToImport, context);
      String importName = ContainerUtil.getFirstItem(qualifiersToUseInFile);
      // No usable default qualifier means nothing is imported and no qualifier is used.
      if (StringUtil.isEmpty(importName)) return "";
      String localName = UniqueNameGenerator.generateUniqueName(importName, existingLocalNames);
      context.addImport(packageName, importName.equals(localName) ? null : localName);
      return localName;
    }
  }

  @Nullable
  public static String getTypeTextMakingImports(@NotNull GoType type,
                                                @Nullable GoFile currentFile,
                                                boolean allowInterfaceType,
                                                boolean multiline) {
    if (currentFile == null) return null;
    final TypeTextWithImports textWithImports = getTypeTextWithImports(currentFile, type, multiline);
    if (StringUtil.isEmpty(textWithImports.typeText) ||
        (!allowInterfaceType && Comparing.equal(textWithImports.typeText, "interface{}"))) {
      return null;
    }

    WriteCommandAction.runWriteCommandAction(currentFile.getProject(), "Add Import", null, () -> {
      textWithImports.imports.forEach(i -> currentFile.addImport(i.getPath(), i.getAlias()));
    }, currentFile);
    return textWithImports.typeText;
  }

  /**
   * True if any usage that is a reference expression and lies within range (every usage when range
   * is null) is accessed other than as a pure read, as in x = 1 or x++. Other usages are ignored.
   */
  public static boolean hasAssignToVarInRange(@NotNull List<PsiElement> usages, @Nullable TextRange range) {
    return usages.stream()
                 .filter(GoReferenceExpression.class::isInstance)
                 .filter(usage -> range == null || range.contains(usage.getTextRange()))
                 .anyMatch(usage -> ((GoReferenceExpression)usage).getReadWriteAccess() != ReadWriteAccessDetector.Access.Read);
  }

  /**
   * Every reference in the declaration's use scope is rewritten first, while the search still sees
   * the old name, and only then is the declaration itself renamed.
   */
  public static void renameInPsiTree(@NotNull GoNamedElement namedElement, @NotNull String newName) {
    ReferencesSearch.search(namedElement, namedElement.getUseScope()).forEach((Consumer<PsiReference>)reference -> reference.handleElementRename(newName));
    namedElement.setName(newName);
  }

  public static void highlightSearchResults(@Nullable Project project, @Nullable Editor editor, @NotNull List<PsiElement> elements) {
    if (project == null || editor == null) return;
    HighlightManager highlightManager = HighlightManager.getInstance(project);
    EditorColorsScheme scheme = EditorColorsManager.getInstance().getGlobalScheme();
    TextAttributes attributes = scheme.getAttributes(EditorColors.SEARCH_RESULT_ATTRIBUTES);
    for (PsiElement element : elements) {
      TextRange textRange = element.getTextRange();
      // The flags give hideByTextChange false and hideByAnyKey true, so the highlights stay while
      // the text changes and go on the next key press.
      highlightManager.addRangeHighlight(editor, textRange.getStartOffset(), textRange.getEndOffset(), attributes, false, true, null);
    }
  }

  /** 
   * Executes {@code action} and then scrolls the {@code editor} to the previous location.
   */ 
  public static void withVerticalScrollingSaved(@Nullable Editor editor, @NotNull Runnable action) {
    if (editor == null) {
      action.run();
      return;
    }
    // The vertical scroll offset is read before action and restored afterwards, so edits made by
    // action do not leave the view scrolled elsewhere.
    int offset = editor.getScrollingModel().getVerticalScrollOffset();
    action.run();
    editor.getScrollingModel().scrollVertically(offset);
  }
  
  /**
   * Opens the file and focuses it. The document is committed so the PSI matches the editor text
   * before refactoring code reads it. Null when the file has no virtual file or no text editor
   * opens.
   */
  public static @Nullable Editor openEditorForRefactoring(@NotNull PsiFile targetFile) {
    Project project = targetFile.getProject();
    VirtualFile virtualFile = targetFile.getVirtualFile();
    if (virtualFile == null) return null;
    Editor editor = FileEditorManager.getInstance(project)
                                     .openTextEditor(new OpenFileDescriptor(project, virtualFile), true);
    if (editor == null) return null;
    PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
    return editor;
  }

  @NotNull
  public static Collection<GoReferenceExpressionBase> collectReferencesToNamedElements(@NotNull PsiElement element) {
    final List<GoReferenceExpressionBase> references = new SmartList<>();
    element.accept(new GoRecursiveVisitor() {
      @Override
      public void visitCompositeElement(@NotNull GoCompositeElement element) {
        if (element instanceof GoReferenceExpressionBase) {
          GoReferenceExpressionBase reference = (GoReferenceExpressionBase)element;
          PsiElement resolve = reference.resolve();
          if (resolve instanceof GoNamedElement && !(resolve instanceof GoImportSpec)) {
            references.add(reference);
          }
        }
        super.visitCompositeElement(element);
      }
    });
    return references;
  }

  @Nullable
  public static GoFile createFile(@NotNull PsiDirectory targetDirectory, @NotNull String fileName, @Nullable String packageName,
                                  @NotNull Project project) {
    Properties properties = new Properties(FileTemplateManager.getInstance(project).getDefaultProperties());
    if (packageName != null) {
      properties.setProperty("GO_PACKAGE_NAME", packageName);
    }
    FileTemplate template = FileTemplateManager.getInstance(project).getInternalTemplate("Go File");
    GoFile file = null;
    try {
      file = (GoFile)FileTemplateUtil.createFromTemplate(template, fileName, properties, targetDirectory);
    }
    catch (Exception e) {
      LOG.warn("Failed to create a new file from a template", e);
    }
    return file;
  }

  @NotNull
  public static String getUnexportedMessage(@NotNull PsiElement declaration, @NotNull PsiElement usage) {
    StringBuilder builder = new StringBuilder("Unexported ");
    appendDescription(builder, declaration, false);
    builder.append(" will no longer be accessible from ");
    appendDescription(builder, usage, true);
    return builder.toString();
  }

  /**
   * Appends the kind word from UsageViewUtil, pluralized by the number of names, then the names
   * emphasized and joined by commas. So a spec such as var a, b gets a plural kind followed by a
   * and b. Without a declaration, the file name is written only when fallbackToFile is set.
   */
  public static void appendDescription(@NotNull StringBuilder builder, @NotNull PsiElement element, boolean fallbackToFile) {
    GoCompositeElement declaration = findDeclarationForElement(element);
    if (declaration != null) {
      Collection<GoNamedElement> usageNamedElements = collectNamedElements(declaration);
      String usageKind = StringUtil.pluralize(UsageViewUtil.getType(declaration), usageNamedElements.size());
      String usageNames = StringUtil.join(usageNamedElements, GoRefactoringUtil::htmlEmphasize, ", ");
      builder.append(usageKind).append(' ').append(usageNames);
    }
    else if (fallbackToFile) {
      builder.append("file ").append(CommonRefactoringUtil.htmlEmphasize(element.getContainingFile().getName()));
    }
  }

  @Nullable
  public static GoCompositeElement findDeclarationForElement(@NotNull PsiElement element) {
    // The nearest enclosing element of any listed kind, element itself included. For a var or
    // const spec it narrows to the definition whose value expression contains element. With var a,
    // b = f(), g() and element inside g(), the result is the definition of b. If no value contains
    // element, the spec is kept.
    GoCompositeElement declaration = PsiTreeUtil.getNonStrictParentOfType(element, 
                                                                          GoTopLevelDeclaration.class,
                                                                          GoFieldDefinition.class,
                                                                          GoVarOrConstSpec.class,
                                                                          GoVarOrConstDefinition.class,
                                                                          GoTypeSpec.class,
                                                                          GoMethodSpec.class);
    if (declaration instanceof GoVarOrConstSpec) {
      for (GoVarOrConstDefinition definition : ((GoVarOrConstSpec<?>)declaration).getDefinitionList()) {
        if (PsiTreeUtil.isAncestor(definition.findExpression(), element, false)) {
          declaration = definition;
          break;
        }
      }
    }
    return declaration;
  }

  @NotNull
  public static Collection<GoNamedElement> collectNamedElements(@NotNull GoCompositeElement declaration) {
    List<GoNamedElement> namedElements = new SmartList<>();
    if (declaration instanceof GoNamedElement) {
      namedElements.add((GoNamedElement)declaration);
    }
    else if (declaration instanceof GoTypeDeclaration) {
      namedElements.addAll(((GoTypeDeclaration)declaration).getTypeSpecList());
    }
    else if (declaration instanceof GoVarSpec) {
      namedElements.addAll(((GoVarSpec)declaration).getVarDefinitionList());
    }
    else if (declaration instanceof GoConstSpec) {
      namedElements.addAll(((GoConstSpec)declaration).getConstDefinitionList());
    }
    else if (declaration instanceof GoVarOrConstDeclaration) {
      for (GoCompositeElement spec : ((GoVarOrConstDeclaration<?>)declaration).getSpecList()) {
        if (spec instanceof GoVarSpec) {
          namedElements.addAll(((GoVarSpec)spec).getVarDefinitionList());
        }
        else if (spec instanceof GoConstSpec) {
          namedElements.addAll(((GoConstSpec)spec).getConstDefinitionList());
        }
      }
    }
    return namedElements;
  }

  @NotNull
  public static String getRedeclareMessage(@NotNull String declarationType, @NotNull String name, @NotNull GoNamedElement duplicate) {
    // Example shape: "Function <name> will redeclare variable of the same name". The first word is
    // declarationType capitalized.
    return StringUtil.capitalize(declarationType) + " " + CommonRefactoringUtil.htmlEmphasize(name) + 
           " will redeclare " + UsageViewUtil.getType(duplicate) + " of the same name";
  }

  @NotNull
  public static String htmlEmphasize(@NotNull GoNamedElement namedElement) {
    String name = namedElement.getName();
    return StringUtil.isEmpty(name) ? "" : CommonRefactoringUtil.htmlEmphasize(name);
  }

  public static void findDuplicateConflicts(@NotNull GoNamedElement element, @NotNull String name, @NotNull MultiMap<PsiElement, String> conflicts) {
    // Records one conflict for each element named name that clashes with element, keyed by the
    // clashing element; element itself is skipped. Returning true lets the search go on through
    // every duplicate.
    GoDuplicatesSearch.processDuplicates(name, element, holder -> {
      GoNamedElement duplicate = holder.duplicatedElement;
      if (duplicate != element) {
        conflicts.putValue(duplicate, getRedeclareMessage(UsageViewUtil.getType(element), name, duplicate));
      }
      return true;
    });
  }

  public static void optimizeImports(@NotNull Set<GoFile> filesToOptimizeImports) {
    for (GoFile file : filesToOptimizeImports) {
      // Cancellation is checked between files. processFile only prepares the change, and run()
      // applies it.
      ProgressManager.checkCanceled();
      new GoImportOptimizer().processFile(file).run();
    }
  }
  
  /**
   * Rendered type text together with the imports it needs. INTERFACE stands for an unknown type.
   * imports is an unmodifiable view, so holders cannot change it through this object.
   */
  public static class TypeTextWithImports {
    public final static TypeTextWithImports INTERFACE = new TypeTextWithImports("interface{}", ContainerUtil.emptyList());

    @NotNull public final String typeText;
    @NotNull public final Collection<Import> imports;

    TypeTextWithImports(@NotNull String typeText, @NotNull Collection<Import> imports) {
      this.typeText = typeText;
      this.imports = Collections.unmodifiableCollection(imports);
    }
  }
  
  /**
   * Import path as the first item and alias as the second; the alias is null when the import needs
   * none.
   */
  public static class Import extends Couple<String> {
    public Import(@NotNull String path, @Nullable String alias) {
      super(path, alias);
    }

    @NotNull
    public String getPath() {
      return first;
    }

    @Nullable
    public String getAlias() {
      return second;
    }
  }
}
