/*
 * Provides "go to super" navigation for Go code. From the caret or a gutter icon, it finds the
 * interfaces a type spec satisfies, or the interface method specs a method declaration implements,
 * and lists them in a popup. The editor action resolves the caret element to an enclosing type
 * spec, falling back to an enclosing method declaration, and hands popup building to GoGotoUtil
 * together with a search executor. GoSuperSearch picks a search scope from the methods' visibility
 * and keeps only candidate interfaces the spec actually implements. The nested marker provider
 * runs the same searches with a find-first processor to decide whether to show a gutter icon, and
 * also marks methods that shadow other same-named method declarations of their receiver type.
 */
package com.selradex.go;

import com.selradex.GoLanguage;
import com.selradex.GoTypes;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.util.GoUtil;
import com.intellij.codeInsight.daemon.GutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor;
import com.intellij.codeInsight.daemon.NavigateAction;
import com.intellij.codeInsight.daemon.impl.PsiElementListNavigator;
import com.intellij.icons.AllIcons;
import com.intellij.lang.LanguageCodeInsightActionHandler;
import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.DefinitionsScopedSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.FunctionUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoGotoSuperHandler implements LanguageCodeInsightActionHandler {
  /**
   * Used for the super-type and super-method markers, and returned as the provider's own icon.
   */
  public static final Icon GO_TO_SUPER_ICON = AllIcons.Gutter.ImplementingMethod;
  /**
   * Used only by the shadowed-method marker built in getLineMarkerInfo.
   */
  public static final Icon GO_TO_SHADOWED_ICON = AllIcons.Gutter.OverridingMethod;

  @Override
  public void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    // findElementAt can yield null, for example at the end of the file; the overload below then
    // finds no parent and shows nothing.
    @Nullable PsiElement at = file.findElementAt(editor.getCaretModel().getOffset());
    showPopup(editor, at);
  }

  /**
   * An enclosing type spec takes precedence over a method declaration, and if neither encloses the
   * element no popup appears. Passing a null MouseEvent leaves popup placement to the editor.
   */
  private static void showPopup(@Nullable Editor editor, @Nullable PsiElement at) {
    GoTypeSpec typeSpec = PsiTreeUtil.getParentOfType(at, GoTypeSpec.class);
    if (typeSpec != null) {
      showPopup(null, editor, typeSpec);
    }
    else {
      GoMethodDeclaration method = PsiTreeUtil.getParentOfType(at, GoMethodDeclaration.class);
      if (method != null) {
        showPopup(null, editor, method);
      }
    }
  }

  /**
   * The search yields type specs directly, so the element mapper is the identity. The title counts
   * results, e.g. size 1 gives "Type Foo implements 1 interface" and size 3 gives "... 3
   * interfaces".
   */
  private static void showPopup(@Nullable MouseEvent me, @Nullable Editor editor, @NotNull GoTypeSpec typeSpec) {
    String name = typeSpec.getName();
    GoGotoUtil.showPopup(me, 
                         editor, 
                         GoGotoUtil.param(typeSpec), 
                         o -> o,
                         size -> "Type " + name + " implements " + size + " " + StringUtil.pluralize("interface", size),
                         "Implemented interfaces",
                         name,
                         GoGotoUtil.getDefaultRenderer(typeSpec), 
                         SUPER_SEARCH);
  }

  /**
   * Results are narrowed with tryCast, so anything that is not a GoMethodSpec maps to null. The
   * renderer comes from GoMethodRenderer.getSameNames for the named owner.
   */
  private static void showPopup(@Nullable MouseEvent me, @Nullable Editor editor, @NotNull GoNamedSignatureOwner o) {
    String name = o.getName();
    GoGotoUtil.showPopup(me,
                         editor,
                         GoGotoUtil.param(o),
                         el -> ObjectUtils.tryCast(el, GoMethodSpec.class),
                         size -> "Method " + name + " implements methods in " + size + " " + StringUtil.pluralize("interface", size),
                         "Implemented method specifications",
                         name,
                         GoMethodRenderer.getSameNames(o),
                         GoSuperMethodSearch.GO_SUPER_METHOD_SEARCH);
  }

  /**
   * Shared by the popup and by hasSuperType; the private constructor means this is the only
   * instance.
   */
  public static final GoSuperSearch SUPER_SEARCH = new GoSuperSearch();
  
  public static class GoSuperSearch extends QueryExecutorBase<GoTypeSpec, DefinitionsScopedSearch.SearchParameters> {
    private GoSuperSearch() {
      // QueryExecutorBase with true runs processQuery inside a read action, so PSI can be read
      // without extra locking.
      super(true);
    }

    @Override
    public void processQuery(@NotNull DefinitionsScopedSearch.SearchParameters parameter, @NotNull Processor<? super GoTypeSpec> processor) {
      PsiElement o = parameter.getElement();
      // Elements of any other kind, and specs that are no longer valid, produce no results at all.
      if (o instanceof GoTypeSpec && o.isValid()) {
        GoTypeSpec typeSpec = (GoTypeSpec)o;
        processMethodOwners(parameter, processor, typeSpec, typeSpec.getAllMethods());
      }
    }

    /**
     * The methods are passed separately from the spec so the caller decides which methods drive
     * the lookup of candidate interfaces.
     */
    static void processMethodOwners(@NotNull DefinitionsScopedSearch.SearchParameters parameters,
                                    @NotNull Processor<? super GoTypeSpec> processor,
                                    @NotNull GoTypeSpec typeSpec,
                                    @NotNull List<GoNamedSignatureOwner> methods) {
      // The scope from method visibility is intersected with the query's own scope when GoGotoUtil
      // decides that is needed.
      GlobalSearchScope searchScope = GoGotoUtil.intersectIfNeeded(parameters, getSearchScope(methods, typeSpec));
      Project project = typeSpec.getProject();
      // A fresh candidate processor is built for each scope that searchInContentFirst passes to
      // the lambda.
      GoGotoUtil.searchInContentFirst(project, searchScope, scope -> {
        Processor<GoTypeSpec> candidatesProcessor = GoGotoUtil.createCandidatesProcessor(project, processor, typeSpec, scope, c -> {
          // A candidate counts only if its underlying type, resolved relative to typeSpec, is an
          // interface that typeSpec's spec type implements. A named struct type found through a
          // method name is therefore rejected.
          GoType underlyingType = c.getSpecType().getUnderlyingType(typeSpec);
          return underlyingType instanceof GoInterfaceType && GoTypeUtil
            .isImplementsInterface((GoInterfaceType)underlyingType, typeSpec.getSpecType(), true, false, typeSpec);
        });
        processMethodInterfaces(project, methods, scope, candidatesProcessor);
      });
    }

    // Exported methods may satisfy interfaces anywhere on the GOPATH; otherwise only the own package is searched
    @NotNull
    private static GlobalSearchScope getSearchScope(@NotNull List<GoNamedSignatureOwner> methods, @NotNull GoTypeSpec typeSpec) {
      // A single exported method is enough to widen the search beyond the package.
      boolean specHasExportedMethod = methods.stream().anyMatch(GoNamedElement::isPublic);
      return specHasExportedMethod ? GoUtil.goPathResolveScope(typeSpec) : GoPackageUtil.packageScope(typeSpec.getContainingFile());
    }

    private static void processMethodInterfaces(@NotNull Project project,
                                                @NotNull List<? extends GoNamedSignatureOwner> methods,
                                                @NotNull GlobalSearchScope scope,
                                                @NotNull Processor<? super GoTypeSpec> processor) {
      // Identity-based and shared across the whole loop, so the helper can recognise specs already
      // reached through an earlier method.
      Set<GoTypeSpec> visitedSpecs = ContainerUtil.newIdentityTroveSet();
      // Invalid methods are dropped, and the rest are sorted by negated arity, i.e. highest arity
      // first: arities 0, 2, 1 are visited as 2, 1, 0.
      for (GoNamedSignatureOwner m : JBIterable.from(methods).filter(PsiElement::isValid).sort(Comparator.comparing(o -> -GoPsiImplUtil.getArity(o)))) {
        // A false result means the downstream processor asked to stop, for example a find-first
        // processor that already has its hit, so the remaining methods are skipped.
        if (!GoGotoUtil.processMethodInterfaces(project, scope, processor, visitedSpecs, m)) return;
      }
    }
  }

  @Override
  public boolean startInWriteAction() {
    // The handler only reads PSI and opens a popup, so it does not need to start inside a write
    // action.
    return false;
  }

  @Override
  public boolean isValidFor(Editor editor, @Nullable PsiFile file) {
    // Restricts the action to files whose language is Go.
    return file != null && file.getLanguage() == GoLanguage.INSTANCE;
  }

  public static class GoSuperMarkerProvider extends LineMarkerProviderDescriptor {
    @Override
    public LineMarkerInfo<PsiElement> getLineMarkerInfo(@NotNull PsiElement element) {
      // Only identifier leaves are considered, so each method gets one marker, anchored on its
      // name rather than on the whole declaration.
      if (element instanceof LeafPsiElement && ((LeafPsiElement)element).getElementType() == GoTypes.IDENTIFIER) {
        GoMethodDeclaration method = ObjectUtils.tryCast(element.getParent(), GoMethodDeclaration.class);
        // doIfNotNull avoids resolving a receiver type when the parent is not a method
        // declaration.
        GoTypeSpec spec = ObjectUtils.doIfNotNull(method, m -> m.resolveTypeSpec());
        if (method != null && spec != null && hasShadowedMethod(method, spec)) {
          return createInfo(element, (e, elt) -> showShadowedPopup(e, method, spec), 
                            GoBundle.message("go.navigation.go.to.shadowed.method"), GO_TO_SHADOWED_ICON);
        }
      }
      return null;
    }

    private static boolean hasShadowedMethod(@NotNull GoMethodDeclaration method, @NotNull GoTypeSpec spec) {
      // findAny stops the stream at the first same-named declaration, so the marker check does not
      // collect the full list.
      return getShadowedMethodStream(method, spec).findAny().isPresent();
    }

    private static void showShadowedPopup(@Nullable MouseEvent e, @NotNull GoMethodDeclaration method, @NotNull GoTypeSpec spec) {
      // The gutter popup is positioned from the mouse event; without one nothing is shown.
      if (e == null) return;
      String name = method.getName();
      StreamEx<GoMethodDeclaration> shadowedMethods = getShadowedMethodStream(method, spec);
      NavigatablePsiElement[] targets = shadowedMethods.toArray(NavigatablePsiElement.EMPTY_NAVIGATABLE_ELEMENT_ARRAY);
      // For example, two targets give "Method Foo shadows methods of 2 types".
      String popupTitle = "Method " + name + " shadows methods of " + targets.length + " " + StringUtil.pluralize("type", targets.length);
      PsiElementListNavigator.openTargets(e, targets, popupTitle, "Shadowed methods of " + name, GoMethodRenderer.getSameNames(method));
    }

    @NotNull
    private static StreamEx<GoMethodDeclaration> getShadowedMethodStream(@NotNull GoMethodDeclaration method, @NotNull GoTypeSpec spec) {
      // Takes every method of the receiver spec except this declaration, keeps only method
      // declarations (dropping interface method specs and other owners), then filters with
      // isSameNamedMethod.
      return StreamEx.of(spec.getAllMethods())
        .without(method)
        .select(GoMethodDeclaration.class)
        .filter(m -> GoPsiUtil.isSameNamedMethod(method, m, true));
    }

    @Override
    public void collectSlowLineMarkers(@NotNull List<PsiElement> elements, @NotNull Collection<LineMarkerInfo> result) {
      // Only the first element is checked, since the batch is treated as belonging to one file;
      // for a generated file no super markers are added at all.
      if (GoPsiUtil.fromGeneratedFile(ContainerUtil.getFirstItem(elements))) return;
      for (PsiElement o : elements) {
        // Each element may trigger a scoped search, so cancellation is checked per element to keep
        // highlighting responsive.
        ProgressManager.checkCanceled();
        if (o instanceof LeafPsiElement && ((LeafPsiElement)o).getElementType() == GoTypes.IDENTIFIER) {
          PsiElement parent = o.getParent();
          // A type name identifier sits under GoSpecType, which in turn sits under the GoTypeSpec
          // being declared.
          if (parent instanceof GoSpecType) {
            PsiElement grand = parent.getParent();
            if (grand instanceof GoTypeSpec) {
              GoTypeSpec spec = (GoTypeSpec)grand;
              if (hasSuperType(spec)) {
                result.add(createInfo(o, (e, elt) -> showPopup(e, null, spec), GoBundle.message("go.navigation.go.to.super"), GO_TO_SUPER_ICON));
              }
            }
          }

          // Checked independently of the type-spec branch above, not as an else.
          if (parent instanceof GoMethodDeclaration) {
            GoMethodDeclaration method = (GoMethodDeclaration)parent;
            if (hasSuperMethod(method)) {
              result.add(createInfo(o, (e, elt) -> showPopup(e, null, method), GoBundle.message("go.navigation.go.to.super.method"), GO_TO_SUPER_ICON));
            }
          }
        }
      }
    }

    private static boolean hasSuperType(@NotNull GoTypeSpec spec) {
      // FindFirstProcessor stops after one result, so the search returns as soon as any
      // implemented interface is found.
      CommonProcessors.FindProcessor<GoTypeSpec> processor = new CommonProcessors.FindFirstProcessor<>();
      SUPER_SEARCH.processQuery(GoGotoUtil.param(spec), processor);
      return processor.isFound();
    }

    /**
     * Public so the same existence check can be reused outside this provider.
     */
    public static boolean hasSuperMethod(@NotNull GoNamedSignatureOwner method) {
      CommonProcessors.FindProcessor<GoNamedSignatureOwner> processor = new CommonProcessors.FindFirstProcessor<>();
      GoSuperMethodSearch.GO_SUPER_METHOD_SEARCH.processQuery(GoGotoUtil.param(method), processor);
      return processor.isFound();
    }

    /**
     * Name, icon and default state describe this marker provider in the IDE settings.
     */
    @Nullable
    @Override
    public String getName() {
      return GoBundle.message("go.navigation.go.to.super");
    }

    @Nullable
    @Override
    public Icon getIcon() {
      return GO_TO_SUPER_ICON;
    }

    @Override
    public boolean isEnabledByDefault() {
      return true;
    }

    private static <T extends PsiElement> LineMarkerInfo<T> createInfo(@NotNull T element,
                                                                       @NotNull GutterIconNavigationHandler<T> navigationHandler,
                                                                       @Nls(capitalization = Nls.Capitalization.Title) @NotNull String text,
                                                                       @NotNull Icon icon) {
      // The tooltip is computed once and returned for every request. The "GotoSuperMethod" action
      // id is used both for the tooltip and for the navigate action attached below.
      LineMarkerInfo<T> info = new LineMarkerInfo<>(
        element, element.getTextRange(), icon, FunctionUtil.constant(GoGotoUtil.makeTooltipText(text, "GotoSuperMethod")),
          navigationHandler, GutterIconRenderer.Alignment.RIGHT);
      return NavigateAction.setNavigateAction(info, text, "GotoSuperMethod");
    }
  }
}
