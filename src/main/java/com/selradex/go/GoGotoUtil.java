/*
 * Supports Go navigation: it walks type hierarchies through stub indexes, finds interface types
 * that declare a method with a given name and arity, matches same-named methods, and shows a popup
 * of navigation targets. createCandidatesProcessor returns a processor that hands each candidate
 * to processTypeSpec. processTypeSpec and processInheritedTypes recurse through the index results,
 * sharing two identity sets that live as long as that processor. showPopup runs a search under a
 * modal progress dialog and collects the first two targets. It then opens a target list whose
 * background task can add the rest.
 */
package com.selradex.go;

import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.stubs.index.GoMethodSpecFingerprintIndex;
import com.selradex.stubs.index.GoMethodSpecInheritanceIndex;
import com.selradex.stubs.index.GoTypeAliasIndex;
import com.selradex.stubs.index.GoTypeSpecInheritanceIndex;
import com.selradex.util.GoUtil;
import com.intellij.codeInsight.daemon.impl.PsiElementListNavigator;
import com.intellij.codeInsight.navigation.BackgroundUpdaterTask;
import com.intellij.ide.util.DefaultPsiElementCellRenderer;
import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.keymap.KeymapUtil;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.DefinitionsScopedSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Consumer;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Set;

import javax.swing.JComponent;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoGotoUtil {
  public static final DefaultPsiElementCellRenderer DEFAULT_RENDERER = new DefaultPsiElementCellRenderer();

  @NotNull
  public static DefinitionsScopedSearch.SearchParameters param(@NotNull PsiElement o) {
    return new DefinitionsScopedSearch.SearchParameters(o);
  }

  /**
   * Returns false as soon as the processor refuses a type, which unwinds the whole recursion;
   * otherwise it returns true. Each type found through the inheritance index or the alias index
   * goes through processTypeSpec. For interfaces only, each method spec that the method-spec
   * inheritance index reports is mapped to its enclosing type spec, which is processed too.
   */
  private static boolean processInheritedTypes(@NotNull final Project project,
                                               @NotNull final Processor<GoTypeSpec> processor,
                                               @NotNull final Condition<GoTypeSpec> condition,
                                               @NotNull GoTypeSpec typeSpec,
                                               @NotNull final GlobalSearchScope scope,
                                               @NotNull Set<GoMethodSpec> visited,
                                               @NotNull Set<GoTypeSpec> visitedSpecs,
                                               @Nullable PsiElement context) {
    String name = typeSpec.getName();
    // An unnamed spec has nothing to look up in the indexes, so the walk simply continues
    // elsewhere.
    if (name == null) return true;
    for (GoTypeSpec spec : GoTypeSpecInheritanceIndex.find(typeSpec, scope, context)) {
      if (!processTypeSpec(project, processor, condition, scope, visited, visitedSpecs, spec, context)) return false;
    }
    for (GoTypeSpec alias : GoTypeAliasIndex.find(typeSpec, scope, context)) {
      if (!processTypeSpec(project, processor, condition, scope, visited, visitedSpecs, alias, context)) return false;
    }
    if (!GoTypeUtil.isInterface(typeSpec)) return true;
    for (GoMethodSpec methodSpec : GoMethodSpecInheritanceIndex.find(typeSpec, scope, context)) {
      // A method spec already seen, reached again through another path, is skipped so its
      // enclosing type is not walked twice.
      if (!visited.add(methodSpec)) continue;
      GoSpecType fake = PsiTreeUtil.getStubOrPsiParentOfType(methodSpec, GoSpecType.class);
      // The enclosing spec type may not resolve to a type spec; such method specs are ignored.
      GoTypeSpec spec = GoPsiImplUtil.getTypeSpecSafe(fake);
      if (spec != null && !processTypeSpec(project, processor, condition, scope, visited, visitedSpecs, spec, context)) return false;
    }
    return true;
  }

  /**
   * Reports spec to the processor only if the condition accepts it. It still descends into the
   * types derived from spec even when the condition rejects it, so filtering never cuts off a
   * branch.
   */
  private static boolean processTypeSpec(@NotNull Project project,
                                         @NotNull Processor<GoTypeSpec> processor,
                                         @NotNull Condition<GoTypeSpec> condition,
                                         @NotNull GlobalSearchScope scope,
                                         @NotNull Set<GoMethodSpec> visited,
                                         @NotNull Set<GoTypeSpec> visitedSpecs,
                                         @NotNull GoTypeSpec spec,
                                         @Nullable PsiElement context) {
    ProgressManager.checkCanceled();
    // The identity set makes each spec visited at most once, which ends the recursion on cyclic
    // embedding; a repeat returns true so the walk continues.
    if (!visitedSpecs.add(spec)) return true;
    if (condition.value(spec)) {
      if (!processor.process(spec)) return false;
    }
    return processInheritedTypes(project, processor, condition, spec, scope, visited, visitedSpecs, context);
  }

  public static boolean processMethodInterfaces(@NotNull final Project project,
                                                @NotNull final GlobalSearchScope scope,
                                                @NotNull final Processor<? super GoTypeSpec> processor,
                                                @NotNull final Set<GoTypeSpec> visitedInterfaces,
                                                @NotNull GoNamedSignatureOwner method) {
    // The key is the method name and its arity joined by a slash, e.g. a method Read with arity 1
    // gives "Read/1".
    String fingerprint = method.getName() + "/" + GoPsiImplUtil.getArity(method);
    return GoMethodSpecFingerprintIndex.process(fingerprint, project, scope, methodSpec -> {
      ProgressManager.checkCanceled();
      GoTypeSpec type = PsiTreeUtil.getStubOrPsiParentOfType(methodSpec, GoTypeSpec.class);
      // Continues without calling the processor when the method spec has no enclosing type spec or
      // that type was already added to the caller-owned visitedInterfaces set. That set lets
      // several calls share deduplication.
      return type == null || !visitedInterfaces.add(type) || processor.process(type);
    });
  }

  static Processor<GoTypeSpec> createCandidatesProcessor(@NotNull final Project project,
                                                         @NotNull final Processor<? super GoTypeSpec> processor,
                                                         @NotNull final GoTypeSpec typeSpec,
                                                         @NotNull final GlobalSearchScope scope,
                                                         @NotNull final Condition<GoTypeSpec> condition) {
    // Created once per call, these sets are shared by every invocation of the returned processor,
    // so a type reached from one candidate is not reported again from another.
    final Set<GoMethodSpec> visited = ContainerUtil.newIdentityTroveSet();
    final Set<GoTypeSpec> visitedSpecs = ContainerUtil.newIdentityTroveSet();
    // The starting type itself is accepted silently without being passed on, so it never appears
    // among its own results.
    Processor<GoTypeSpec> wrapper = t -> Comparing.equal(typeSpec, t) || processor.process(t);
    // typeSpec is passed as the index lookup context for every candidate.
    return candidate -> processTypeSpec(project, wrapper, condition, scope, visited, visitedSpecs, candidate, typeSpec);
  }

  @Contract("_, null -> null")
  @Nullable
  public static GoNamedSignatureOwner getSameNamedMethodOfTypeSpec(@NotNull GoNamedSignatureOwner method, @Nullable GoTypeSpec spec) {
    if (spec == null) return null;

    String name = method.getName();
    if (name == null) return null;

    GoSignature signature = method.getSignature();
    if (signature == null) return null;

    return ContainerUtil
      .find(spec.getAllMethods(), (Condition<GoNamedSignatureOwner>)m -> isSameNamedMethod(method, m));
  }

  public static boolean isSameNamedMethod(@NotNull GoNamedSignatureOwner method, @NotNull GoNamedSignatureOwner m) {
    // All three must hold: equal names (null-safe), m's file allowed for m's module, and identical
    // signatures.
    return Comparing.equal(method.getName(), m.getName()) &&
           GoPsiImplUtil.allowed(m.getContainingFile(), null, GoUtil.module(m)) &&
           GoTypeUtil.isSignaturesIdentical(method.getSignature(), m.getSignature(), true);
  }

  static GlobalSearchScope intersectIfNeeded(@NotNull DefinitionsScopedSearch.SearchParameters parameter, @NotNull GlobalSearchScope searchScope) {
    SearchScope paramScope = parameter.getScope();
    // The caller's scope narrows the search only for parameters marked WithScopeRestriction whose
    // scope is global; a local scope or an unmarked parameter leaves searchScope unchanged.
    return parameter instanceof WithScopeRestriction && paramScope instanceof GlobalSearchScope
           ? searchScope.intersectWith((GlobalSearchScope)paramScope)
           : searchScope;
  }

  @NotNull
  static String makeTooltipText(@NotNull String title, @NotNull String actionId) {
    // actionId must name a registered action, because the result of getAction is dereferenced
    // directly.
    Shortcut[] shortcuts = ActionManager.getInstance().getAction(actionId).getShortcutSet().getShortcuts();
    Shortcut first = ArrayUtil.getFirstElement(shortcuts);
    return "<html>" +
           title +
           "<br>" +
           "<div style='margin-top: 5px'><font size='2'>Click " +
           (first == null ? "" : " or press " + KeymapUtil.getShortcutText(first))  +
           " to navigate</font></div>" +
           "</html>";
  }

  /**
   * Does nothing when neither an editor nor a mouse event is given. It also shows nothing if the
   * user cancels the progress dialog.
   */
  static <T extends PsiElement, D extends PsiElement> void showPopup(@Nullable MouseEvent me,
                                                                     @Nullable Editor editor,
                                                                     @NotNull DefinitionsScopedSearch.SearchParameters param,
                                                                     @NotNull Function<? super T, D> getElement,
                                                                     @NotNull Function<? super Integer, String> createTitle,
                                                                     @NotNull String targetKind,
                                                                     @Nullable String name,
                                                                     @NotNull PsiElementListCellRenderer<PsiElement> renderer,
                                                                     @NotNull QueryExecutorBase<T, ? super DefinitionsScopedSearch.SearchParameters> search) {
    // Collection stops at two distinct targets, enough to fill the initial list; the identity set
    // drops duplicates by reference.
    PsiElementProcessor.CollectElements<D> collect = new PsiElementProcessor.CollectElementsWithLimit<>(2, ContainerUtil.newIdentityTroveSet());
    String str = "Searching for " + StringUtil.capitalizeWords(targetKind, true) + "...";
    // The progress dialog is parented to the editor if there is one, else to the component that
    // received the click, else to nothing.
    JComponent component = editor != null ? editor.getComponent() : (JComponent)ObjectUtils.doIfNotNull(me, ComponentEvent::getComponent);
    // Each search result is mapped to its navigation target before it is collected.
    Runnable run = () -> search.execute(param, element -> collect.execute(getElement.fun(element)));
    // A false result means the user cancelled, so no popup is opened.
    if (!ProgressManager.getInstance().runProcessWithProgressSynchronously(run, str, true, param.getProject(), component)) return;

    Collection<D> elements = collect.getCollection();
    String title = createTitle.fun(elements.size());
    // The listener starts from the elements already found and uses the same search, mapper and
    // title function to add more targets and retitle the list.
    BackgroundUpdaterTask listener = new GoListBackgroundUpdaterTask<>(param, title, createTitle, search, renderer, getElement, elements);

    NavigatablePsiElement[] targets = elements.toArray(NavigatablePsiElement.EMPTY_NAVIGATABLE_ELEMENT_ARRAY);
    if (editor != null) {
      PsiElementListNavigator.openTargets(editor, targets, title, null, renderer, listener);
    }
    else if (me != null) {
      // For example, targetKind "implementations" with name "Read" gives "implementations of
      // Read"; without a name it is just "implementations".
      String findUsagesTitle = targetKind + (name != null ? " of " + name : "");
      PsiElementListNavigator.openTargets(me, targets, title, findUsagesTitle, renderer, listener);
    }
  }

  /**
   * Lists targets by name, with their file or package as seen from the context (see GoMethodRenderer).
   */
  @NotNull
  public static PsiElementListCellRenderer<PsiElement> getDefaultRenderer(@NotNull PsiElement context) {
    return new GoMethodRenderer(context, false);
  }

  /**
   * Runs the search in the project's own files of the scope first, then in the rest of it, so the
   * targets in the user's code come first.
   */
  static void searchInContentFirst(@NotNull Project project, @NotNull GlobalSearchScope scope, @NotNull Consumer<GlobalSearchScope> search) {
    GlobalSearchScope content = GlobalSearchScope.projectScope(project);
    search.consume(scope.intersectWith(content));
    // The second call uses the complement of the project scope, so the two calls cover scope
    // exactly once between them.
    search.consume(scope.intersectWith(GlobalSearchScope.notScope(content)));
  }
}
