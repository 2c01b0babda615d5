/*
 * Finds the named types that implement a Go interface and adds gutter markers that lead to them. A
 * query on an interface type spec picks one method of the interface and looks up method
 * declarations with the same name and arity in a fingerprint index. It passes each receiver type
 * that GoTypeUtil confirms as an implementation to the caller's processor. The nested marker
 * provider walks the identifiers of a file and asks this search, the method inheritors search or
 * the shadowing search whether any result exists. For each hit it adds a marker whose click opens
 * a popup listing the results.
 */
package com.selradex.go;

import com.selradex.GoTypes;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.stubs.index.GoMethodFingerprintIndex;
import com.selradex.util.GoUtil;
import com.intellij.codeInsight.daemon.GutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor;
import com.intellij.codeInsight.daemon.NavigateAction;
import com.intellij.icons.AllIcons;
import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.DefinitionsScopedSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Function;
import com.intellij.util.FunctionUtil;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoInheritorsSearch extends QueryExecutorBase<GoTypeSpec, DefinitionsScopedSearch.SearchParameters> {
  /**
   * Shared instance that the marker provider uses both to test whether a type spec has
   * implementations and to list them in the popup.
   */
  public static final GoInheritorsSearch INHERITORS_SEARCH = new GoInheritorsSearch();
  public static final Icon IMPLEMENTED_ICON = AllIcons.Gutter.ImplementedMethod;
  public static final Icon GO_TO_SHADOWING_ICON = AllIcons.Gutter.OverridenMethod;
  public static final GoMethodInheritorsSearch METHOD_INHERITORS_SEARCH = new GoMethodInheritorsSearch();
  public static final String GO_TO_IMPLEMENTATIONS = "Go to implementation(s)";
  public static final String GO_TO_SHADOWING_METHODS = "Go to shadowing method(s)";

  /**
   * Passing true makes QueryExecutorBase run processQuery inside a read action.
   */
  public GoInheritorsSearch() {
    super(true);
  }

  @Override
  public void processQuery(@NotNull DefinitionsScopedSearch.SearchParameters parameter, @NotNull Processor<? super GoTypeSpec> processor) {
    // Only deep searches are answered, so a shallow request gets no results from this executor.
    if (!parameter.isCheckDeep()) return;
    PsiElement element = parameter.getElement();
    if (element instanceof GoTypeSpec) {
      processTypeSpec(parameter, processor, (GoTypeSpec)element);
    }
  }

  static void processTypeSpec(@NotNull DefinitionsScopedSearch.SearchParameters parameter,
                              @NotNull Processor<? super GoTypeSpec> processor,
                              @NotNull GoTypeSpec typeSpec) {
    GoType underlyingType = typeSpec.getSpecType().getContextlessUnderlyingType();
    // Only interface types can have implementations; a struct or any other underlying type returns
    // with nothing processed.
    if (!(underlyingType instanceof GoInterfaceType)) return;

    GoInterfaceType interfaceType = (GoInterfaceType)underlyingType;
    List<GoMethodSpec> methods = interfaceType.getAllMethods();
    // The scope is first narrowed by whether the interface's methods are exported, then
    // intersected with the caller's scope through intersectIfNeeded.
    GlobalSearchScope searchScope = GoGotoUtil.intersectIfNeeded(parameter, getSearchScope(methods, typeSpec));
    Project project = typeSpec.getProject();
    // Index hits share only one method's name and arity with the interface, so each candidate must
    // be checked against the whole interface before it is reported.
    Condition<GoTypeSpec> condition = spec -> GoTypeUtil.isImplementsInterface(interfaceType, spec.getSpecType(), true, false, typeSpec);
    // searchInContentFirst supplies the scope that is given to processMethodOwners and to the
    // candidates processor, which applies the condition above.
    GoGotoUtil.searchInContentFirst(project, searchScope, scope ->
      processMethodOwners(project, methods, scope, GoGotoUtil.createCandidatesProcessor(project, processor, typeSpec, scope, condition)));
  }

  private static void processMethodOwners(@NotNull Project project,
                                          @NotNull List<? extends GoNamedSignatureOwner> methods,
                                          @NotNull GlobalSearchScope searchScope,
                                          @NotNull Processor<? super GoTypeSpec> processor) {
    // candidates are looked up by the fingerprint of the named method with the highest arity
    Optional<? extends GoNamedSignatureOwner> first = methods.stream()
      .filter(m -> m.getName() != null)
      .min(Comparator.comparing(o -> -GoPsiImplUtil.getArity(o)));
    // An interface with no named methods, such as an empty interface, yields no candidates at all.
    if (!first.isPresent()) return;

    GoNamedSignatureOwner method = first.get();
    // For example, methods Len with arity 0 and Write with arity 2 give keys 0 and -2; the minimum
    // picks Write, so the fingerprint is "Write/2". When arities are equal, the first such method
    // in list order is kept.
    String fingerprint = method.getName() + "/" + GoPsiImplUtil.getArity(method);

    // Several methods of one receiver type can share the fingerprint, so specs are compared by
    // identity and each spec is offered once.
    Set<GoTypeSpec> visitedSpecs = ContainerUtil.newIdentityTroveSet();
    Processor<GoMethodDeclaration> methodProcessor = m -> {
      ProgressManager.checkCanceled();
      GoTypeSpec spec = m.resolveTypeSpec();
      // Returns true to keep the index walk going when the receiver does not resolve or was
      // already seen. It returns false only when the downstream processor asks to stop.
      return spec == null || !visitedSpecs.add(spec) || processor.process(spec);
    };
    // When the processor has stopped the walk, the interface pass below is skipped as well.
    if (!GoMethodFingerprintIndex.process(fingerprint, project, searchScope, methodProcessor)) return;
    // When the chosen method belongs to an interface, GoGotoUtil.processMethodInterfaces also
    // feeds the processor for that method, using its own fresh visited set.
    if (method instanceof GoMethodSpec) {
      GoGotoUtil.processMethodInterfaces(project, searchScope, processor, ContainerUtil.newIdentityTroveSet(), method);
    }
  }

  @NotNull
  private static GlobalSearchScope getSearchScope(@NotNull List<GoMethodSpec> methods, @NotNull GoTypeSpec typeSpec) {
    boolean canBeImplementedOutsidePackage = true;
    for (GoMethodSpec methodSpec : methods) {
      canBeImplementedOutsidePackage &= canBeUsedOutsidePackage(methodSpec);
    }

    return canBeImplementedOutsidePackage
                              ? GoUtil.goPathUseScope(typeSpec)
                              : GoPackageUtil.packageScope(typeSpec.getContainingFile());
  }

  private static boolean canBeUsedOutsidePackage(@NotNull GoMethodSpec methodSpec) {
    return methodSpec.isPublic();
  }

  /**
   * Adds "implemented" markers to interface type names and interface methods, and "shadowed"
   * markers to methods declared with a receiver.
   */
  public static class GoInheritorMarkerProvider extends LineMarkerProviderDescriptor {

    @Override
    public LineMarkerInfo getLineMarkerInfo(@NotNull PsiElement element) {
      // Returns null so that every marker comes from collectSlowLineMarkers, where index searches
      // may run.
      return null;
    }

    @Override
    public void collectSlowLineMarkers(@NotNull List<PsiElement> elements, @NotNull Collection<LineMarkerInfo> result) {
      // Generated files are judged by the first element alone and get no markers.
      if (GoPsiUtil.fromGeneratedFile(ContainerUtil.getFirstItem(elements))) return;

      // allSpecs holds every interface spec already examined, and specsWithImplementations the
      // subset known to have a result; together they let later method specs skip work.
      Set<GoTypeSpec> allSpecs = ContainerUtil.newIdentityTroveSet();
      Set<GoTypeSpec> specsWithImplementations = ContainerUtil.newIdentityTroveSet();

      for (PsiElement element : elements) {
        ProgressManager.checkCanceled();

        // Markers are anchored on identifier leaves only, so each named declaration gets at most
        // one marker per kind.
        if (element instanceof LeafPsiElement) {
          if (((LeafPsiElement)element).getElementType() == GoTypes.IDENTIFIER) {
            PsiElement parent = element.getParent();
            if (parent instanceof GoSpecType) {
              PsiElement grand = parent.getParent();
              if (grand instanceof GoTypeSpec) {
                GoTypeSpec spec = (GoTypeSpec)grand;
                allSpecs.add(spec);
                if (hasImplementations(spec)) {
                  specsWithImplementations.add(spec);
                  result.add(createTypeSpecInfo(element, spec));
                }
              }
            }

            if (parent instanceof GoMethodSpec) {
              GoMethodSpec method = (GoMethodSpec)parent;
              // A method spec with a type reference is an embedded interface rather than a method,
              // so it gets no marker.
              if (method.getTypeReferenceExpression() != null) continue; // spec is a reference to an interface, not a spec
              GoTypeSpec spec = PsiTreeUtil.getParentOfType(method, GoTypeSpec.class);
              if (spec == null) continue; // something went wrong
              // If the enclosing type was already checked and had no implementations, its methods
              // are not searched again.
              if (allSpecs.contains(spec) && !specsWithImplementations.contains(spec)) continue;
              if (hasImplementations(method)) {
                specsWithImplementations.add(spec);
                result.add(createMethodInfo(element, method));
              }
              // The spec is recorded after the method check so that later methods of the same
              // interface can use the shortcut above.
              allSpecs.add(spec);
              continue;
            }

            // Methods with a receiver get a marker when the shadowing search finds at least one
            // result.
            if (parent instanceof GoMethodDeclaration) {
              GoMethodDeclaration method = (GoMethodDeclaration)parent;
              if (hasShadowingMethods(method)) {
                result.add(createShadowingMethodInfo(element, method));
              }
            }
          }
        }
      }
    }

    @NotNull
    private static <T extends PsiElement> GutterIconNavigationHandler<PsiElement> getHandler(@NotNull T element,
                                                                                     @NotNull QueryExecutorBase<T, DefinitionsScopedSearch.SearchParameters> search,
                                                                                     @NotNull Function<Integer, String> createTitle,
                                                                                     @NotNull String targetKind,
                                                                                     @Nullable String name,
                                                                                     @NotNull PsiElementListCellRenderer<PsiElement> renderer) {
      // On click the popup reruns the given search for the element. The title is built from the
      // result count, for example "Type Reader implemented in 2 types".
      return (e, __) -> GoGotoUtil.showPopup(e, null, GoGotoUtil.param(element), t -> (PsiElement)t, createTitle, targetKind, name, renderer, search);
    }

    /**
     * The type marker lists results with the default renderer, while the method markers use
     * GoMethodRenderer.getSameNames.
     */
    private static LineMarkerInfo<PsiElement> createTypeSpecInfo(@NotNull PsiElement anchor, @NotNull GoTypeSpec spec) {
      String name = spec.getName();
      return createInfo(anchor,
                        getHandler(spec, INHERITORS_SEARCH,
                                   size -> "Type " + name + " implemented in " + size + " " + StringUtil.pluralize("type", size),
                                   "Implementations", name,
                                   (PsiElementListCellRenderer)GoGotoUtil.getDefaultRenderer(anchor)),
                        GO_TO_IMPLEMENTATIONS, IMPLEMENTED_ICON);
    }

    private static LineMarkerInfo<PsiElement> createMethodInfo(@NotNull PsiElement anchor, @NotNull GoMethodSpec method) {
      String name = method.getName();
      return createInfo(anchor,
                        getHandler(method, METHOD_INHERITORS_SEARCH,
                                   size -> "Method " + name + " implemented in " + size + " " + StringUtil.pluralize("type", size),
                                   "Implementations", name,
                                   GoMethodRenderer.getSameNames(anchor)),
                        GO_TO_IMPLEMENTATIONS, IMPLEMENTED_ICON);
    }

    private static LineMarkerInfo<PsiElement> createShadowingMethodInfo(@NotNull PsiElement anchor, @NotNull GoMethodDeclaration method) {
      String name = method.getName();
      return createInfo(anchor,
                        getHandler(method, GoShadowingMethodsSearch.SHADOWING_METHODS_SEARCH,
                                   size -> "Method " + name + " shadowed in " + size + " " + StringUtil.pluralize("type", size),
                                   "Shadowing methods", name,
                                   GoMethodRenderer.getSameNames(anchor)),
                        GO_TO_SHADOWING_METHODS, GO_TO_SHADOWING_ICON);
    }

    @Nullable
    @Override
    public String getName() {
      // The descriptor shares its name and icon with the implementation markers, which is how the
      // option is listed in settings.
      return GO_TO_IMPLEMENTATIONS;
    }

    @Nullable
    @Override
    public Icon getIcon() {
      return GoInheritorsSearch.IMPLEMENTED_ICON;
    }

    @Override
    public boolean isEnabledByDefault() {
      return true;
    }
    
    /**
     * The marker covers the anchor's full text range and sits at the right of the gutter. Its
     * tooltip is fixed when the marker is built, and setNavigateAction binds the
     * GotoImplementation action to it.
     */
    private static <T extends PsiElement> LineMarkerInfo<T> createInfo(@NotNull T anchor,
                                                                       @NotNull GutterIconNavigationHandler<T> handler,
                                                                       @NotNull String text,
                                                                       @NotNull Icon icon) {
      LineMarkerInfo<T> info = new LineMarkerInfo<>(anchor,
                                                    anchor.getTextRange(),
                                                    icon,
                                                    FunctionUtil.constant(GoGotoUtil.makeTooltipText(text, "GotoImplementation")),
                                                    handler,
                                                    GutterIconRenderer.Alignment.RIGHT);
      return NavigateAction.setNavigateAction(info, text, "GotoImplementation");
    }

    private static boolean hasImplementations(@NotNull GoTypeSpec typeSpec) {
      return hasImplementations(typeSpec, INHERITORS_SEARCH);
    }

    private static boolean hasImplementations(@NotNull GoMethodSpec method) {
      return hasImplementations(method, METHOD_INHERITORS_SEARCH);
    }

    private static boolean hasShadowingMethods(@NotNull GoMethodDeclaration method) {
      return hasImplementations(method, GoShadowingMethodsSearch.SHADOWING_METHODS_SEARCH);
    }

    private static <T extends PsiElement> boolean hasImplementations(@NotNull T element,
                                                                     @NotNull QueryExecutorBase<T, DefinitionsScopedSearch.SearchParameters> search) {
      // FindFirstProcessor stops the search at the first result, so this test only proves that at
      // least one result exists; it never counts them.
      CommonProcessors.FindProcessor<T> processor = new CommonProcessors.FindFirstProcessor<>();
      search.processQuery(GoGotoUtil.param(element), processor);
      return processor.isFound();
    }
  }
}
