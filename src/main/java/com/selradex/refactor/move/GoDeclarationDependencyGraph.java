/*
 * Works out, for Go declarations picked for a move refactoring, what would break if they were
 * moved into a target directory, file and package or had their visibility changed. Callers set the
 * target directory path, file name and package name, and each setter drops the cached conflicts
 * and dependencies. Conflicts are computed per declaration info on demand and cached. Dependencies
 * are then derived from those conflicts, and they feed both the member-selection graph and the
 * tooltips. findUsages gathers the references that need renaming or requalifying once the move
 * happens.
 */
package com.selradex.refactor.move;

import com.selradex.go.GoGotoSuperHandler;
import com.selradex.go.GoGotoUtil;
import com.selradex.inspections.GoDuplicatesSearch;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoConstDeclaration;
import com.selradex.psi.GoConstDefinition;
import com.selradex.psi.GoConstSpec;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoReferenceExpressionBase;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVarOrConstDeclaration;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.google.common.base.Predicates;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.classMembers.MemberDependencyGraph;
import com.intellij.refactoring.classMembers.MemberInfoTooltipManager;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.SystemIndependent;

/**
 * Serves as both the dependency graph for the member selection table and the source of tooltip
 * text for each row.
 */
class GoDeclarationDependencyGraph implements
                                   MemberDependencyGraph<GoNamedElement, GoDeclarationInfo>,
                                   MemberInfoTooltipManager.TooltipProvider<GoNamedElement, GoDeclarationInfo> {
  /**
   * Virtual file system protocol used to resolve the target directory path.
   */
  @NotNull
  private final String myProtocol;

  /**
   * Declaration infos keyed by their declaration, in insertion order; memberChanged replaces the
   * entry for a declaration.
   */
  @NotNull
  private final LinkedHashMap<GoNamedElement, GoDeclarationInfo> myInfos;

  /**
   * Per-info conflict cache, filled by getConflicts(GoDeclarationInfo) and emptied by
   * invalidateCaches.
   */
  @NotNull
  private final Map<GoDeclarationInfo, MultiMap<PsiElement, String>> myConflicts = ContainerUtil.newTroveMap();

  /**
   * Moved declarations collapsed to their largest fully selected enclosing declaration; null until
   * first requested, and reset only by memberChanged because it depends on the infos and not on
   * the target.
   */
  @Nullable
  private List<GoCompositeElement> myDeclarationsToMoveRefined;

  /**
   * Maps a declaration that takes part in a conflict to the declarations whose conflicts involve
   * it; null means it must be rebuilt.
   */
  @Nullable
  private MultiMap<GoNamedElement, GoNamedElement> myDependencies;

  /**
   * Target fields stay null until set, and getConflicts yields nothing while any of the three is
   * null.
   */
  @Nullable
  @SystemIndependent
  private String myDirectoryPath;

  @Nullable
  private String myFileName;

  @Nullable
  private String myPackageName;

  /**
   * Uses the "file" protocol, so the target directory is looked up on the local file system.
   */
  @SuppressWarnings("unused")
  GoDeclarationDependencyGraph(@NotNull List<GoDeclarationInfo> infos) {
    this("file", infos);
  }

  /**
   * If two infos share a declaration, the later one wins.
   */
  GoDeclarationDependencyGraph(@NotNull String protocol, @NotNull List<GoDeclarationInfo> infos) {
    myProtocol = protocol;
    myInfos = ContainerUtil.newLinkedHashMap();
    for (GoDeclarationInfo info : infos) {
      myInfos.put(info.getDeclaration(), info);
    }
  }

  @NotNull
  @SystemIndependent
  String getDirectoryPath() {
    return myDirectoryPath;
  }

  /**
   * Conflicts depend on the target, so every target setter clears the cached conflicts and
   * dependencies.
   */
  void setDirectoryPath(@NotNull @SystemIndependent String directoryPath) {
    myDirectoryPath = directoryPath;
    invalidateCaches();
  }

  @NotNull
  String getFileName() {
    return myFileName;
  }

  void setFileName(@NotNull String fileName) {
    myFileName = fileName;
    invalidateCaches();
  }

  @NotNull
  String getPackageName() {
    return myPackageName;
  }

  void setPackageName(@NotNull String packageName) {
    myPackageName = packageName;
    invalidateCaches();
  }

  /**
   * Collects into a set, so duplicate usages collapse: every reference to a declaration whose
   * visibility changes becomes a rename usage, and each reference to a moved non-method
   * declaration that stays behind becomes a move usage.
   */
  @NotNull
  UsageInfo[] findUsages() {
    Set<UsageInfo> usages = ContainerUtil.newTroveSet();
    getInfosToChangeVisibility().forEach(info -> {
      for (PsiReference reference : info.findReferences()) {
        usages.add(new GoRenameUsageInfo(info.getDeclaration(), reference));
      }
    });
    getInfosToMove().forEach(info -> {
      GoNamedElement declaration = info.getDeclaration();
      if (declaration instanceof GoMethodDeclaration) return;
      // Declarations already in the target directory and package need no requalified references.
      if (!isNotFromTargetDirectoryOrPackage(declaration)) return;
      for (PsiReference reference : info.findReferences()) {
        // References inside code that moves travel with it and need no update.
        if (!willBeMoved(reference.getElement())) {
          usages.add(new GoMoveUsageInfo(reference));
        }
      }
    });
    return usages.toArray(UsageInfo.EMPTY_ARRAY);
  }

  @NotNull
  MultiMap<PsiElement, String> getConflicts() {
    MultiMap<PsiElement, String> conflicts = MultiMap.createSet();
    // An info that both moves and changes visibility is queried twice; the cache and the
    // set-valued result keep its conflicts single.
    getInfosToMove().append(getInfosToChangeVisibility()).map(this::getConflicts).forEach(conflicts::putAllValues);
    return conflicts;
  }

  @NotNull
  private MultiMap<PsiElement, String> getConflicts(@NotNull GoDeclarationInfo declarationInfo) {
    // Without a complete target nothing is reported, and nothing is cached.
    if (myDirectoryPath == null || myFileName == null || myPackageName == null) return MultiMap.empty();
    return myConflicts.computeIfAbsent(declarationInfo, info -> {
      MultiMap<PsiElement, String> conflicts = MultiMap.createLinkedSet();
      GoNamedElement declaration = info.getDeclaration();
      String name = declaration.getName();
      if (info.isToMove()) {
        if (declaration instanceof GoFunctionDeclaration) {
          // An init function that also changes visibility is reported once, in the visibility
          // branch below.
          if ("init".equals(name) && !info.isToChangeVisibility()) {
            conflicts.putValue(declaration, "Moving of function " + GoRefactoringUtil.htmlEmphasize(declaration) +
                                            " may affect initialization order of the application");
          }
        }
        else if (declaration instanceof GoConstDefinition) {
          // Handles a constant in a block whose values come from iota. Example: for const (A =
          // iota; B; C) with only A moved, B and C are not moved, so B and C are flagged. The
          // first spec of the run is skipped because it holds the iota expression itself.
          GoConstSpec spec = (GoConstSpec)declaration.getParent();
          GoConstDeclaration constant = (GoConstDeclaration)spec.getParent();
          Collection<GoConstSpec> iotaDefinitions = collectIotaSpecs(constant);
          if (iotaDefinitions.contains(spec) && 
              (constant.getSpecList().size() != iotaDefinitions.size() || iotaDefinitions.stream().anyMatch(Predicates.not(this::willBeMoved)))) {
            StreamEx.of(iotaDefinitions).skip(1).flatCollection(GoConstSpec::getDefinitionList)
              .forEach(definition -> conflicts.putValue(definition, 
                                                        "Value of constant " + GoRefactoringUtil.htmlEmphasize(definition) + " will change as it is declared using " + CommonRefactoringUtil.htmlEmphasize("iota")));
          }
        }
        // The remaining move checks apply only when the declaration leaves its directory or its
        // package.
        if (isNotFromTargetDirectoryOrPackage(declaration)) {
          // An unexported declaration stays reachable only for references that land in the target
          // as well.
          if (!info.isExported()) {
            for (PsiReference reference : info.findReferences()) {
              PsiElement usage = reference.getElement();
              checkWillBeAccessible(conflicts, declaration, usage, usage);
            }
          }
          // For a var or const definition, the type sits on the parent spec, so references in the
          // type and the initializer are gathered here. The moved declaration is passed as owner
          // so the message names it.
          if (declaration instanceof GoVarOrConstDefinition) {
            Collection<GoReferenceExpressionBase> additionalUsages = ContainerUtil.newSmartList();
            GoType type = ((GoVarOrConstSpec)declaration.getParent()).getType();
            if (type != null) {
              ContainerUtil.addIfNotNull(additionalUsages, type.getTypeReferenceExpression());
            }
            GoExpression expression = ((GoVarOrConstDefinition)declaration).findExpression();
            if (expression != null) {
              additionalUsages.addAll(GoRefactoringUtil.collectReferencesToNamedElements(expression));
            }
            for (GoReferenceExpressionBase usage : additionalUsages) {
              PsiElement usageDeclaration = usage.resolve();
              if (usageDeclaration instanceof GoNamedElement && !isExported((GoNamedElement)usageDeclaration)) {
                checkWillBeAccessible(conflicts, usageDeclaration, usage, usageDeclaration, declaration);
              }
            }
          }
          // Unexported names referenced from inside the declaration must either move too or
          // already sit in the target.
          for (GoReferenceExpressionBase usage : GoRefactoringUtil.collectReferencesToNamedElements(declaration)) {
            PsiElement usageDeclaration = usage.resolve();
            if (usageDeclaration instanceof GoNamedElement && !isExported((GoNamedElement)usageDeclaration)) {
              checkWillBeAccessible(conflicts, usageDeclaration, usage, usageDeclaration);
            }
          }
          if (declaration instanceof GoTypeSpec) {
            GoTypeSpec typeSpec = (GoTypeSpec)declaration;
            // Methods left behind would have a receiver type declared in another package.
            for (GoNamedSignatureOwner method : typeSpec.getMethods()) {
              if (!willBeMoved(method)) {
                conflicts.putValue(method, getNonLocalMessage(typeSpec, method));
              }
            }
            GoType type = typeSpec.getSpecType().getType();
            if (type instanceof GoStructType) {
              // Struct fields have no infos of their own, so their references are found with a
              // direct search. Each unexported field used outside the target by code that is not
              // moved is reported.
              for (GoFieldDeclaration fieldDeclaration : ((GoStructType)type).getFieldDeclarationList()) {
                for (GoFieldDefinition fieldDefinition : fieldDeclaration.getFieldDefinitionList()) {
                  if (!isExported(fieldDefinition)) {
                    ReferencesSearch.search(fieldDefinition).forEach((Consumer<PsiReference>)reference -> {
                      PsiElement usage = reference.getElement();
                      checkWillBeAccessible(conflicts, fieldDefinition, usage, usage);
                    });
                  }
                }
              }
            }
          }
          else if (declaration instanceof GoMethodDeclaration) {
            GoMethodDeclaration method = (GoMethodDeclaration)declaration;
            // A method moved without its receiver type has the same non-local receiver problem,
            // reported on the type.
            GoTypeSpec typeSpec = method.resolveTypeSpec();
            if (typeSpec != null && !willBeMoved(typeSpec)) {
              conflicts.putValue(typeSpec, getNonLocalMessage(typeSpec, method));
            }
          }
          else if (declaration instanceof GoFunctionDeclaration && "main".equals(name) && !myPackageName.equals("main")) {
            String main = GoRefactoringUtil.htmlEmphasize(declaration);
            conflicts.putValue(declaration, "Function " + main + " outside of package " + main + " will no longer start the application");
          }
          // Checks for a clash with a same-named top-level element in the target. It first looks
          // for <fileName>.go in the target directory and otherwise takes the first file of the
          // target package there; if the directory does not exist yet, nothing is checked. Methods
          // are not checked here.
          if (name != null && !(declaration instanceof GoMethodDeclaration)) {
            VirtualFile virtualFile = VirtualFileManager.getInstance().getFileSystem(myProtocol).findFileByPath(myDirectoryPath);
            if (virtualFile != null) {
              PsiDirectory directory = declaration.getManager().findDirectory(virtualFile);
              if (directory != null) {
                PsiFile file = directory.findFile(myFileName + ".go");
                if (file == null) {
                  file = StreamEx.of(GoPackage.in(directory, myPackageName)).flatCollection(GoPackage::files).findFirst().orElse(null);
                }
                if (file instanceof GoFile) {
                  // Each same-named element becomes a conflict; returning true keeps the search
                  // going.
                  new GoDuplicatesSearch.TopLevelScopeSearch().processElementsWithName(name, (GoFile)file, holder -> {
                    GoNamedElement duplicate = holder.duplicatedElement;
                    conflicts.putValue(duplicate, getRedeclareMessage(declaration, duplicate));
                    return true;
                  });
                }
              }
            }
          }
        }
      }
      if (info.isToChangeVisibility()) {
        if (declaration instanceof GoMethodDeclaration) {
          GoMethodDeclaration method = (GoMethodDeclaration)declaration;
          GoTypeSpec typeSpec = method.resolveTypeSpec();
          if (typeSpec != null) {
            // Each super type of the receiver that declares a method spec with this method's name
            // would lose this type as an implementation once the method is renamed.
            GoGotoSuperHandler.SUPER_SEARCH.execute(GoGotoUtil.param(typeSpec), superType -> {
              GoTypeSpec anInterface = superType;
              if (GoGotoUtil.getSameNamedMethodOfTypeSpec(method, anInterface) instanceof GoMethodSpec) {
                conflicts.putValue(anInterface,
                                   "Type " + GoRefactoringUtil.htmlEmphasize(typeSpec) + " will no longer implement interface " + GoRefactoringUtil.htmlEmphasize(anInterface));
              }
              return true;
            });
          }
        }
        else if (declaration instanceof GoFunctionDeclaration) {
          // Renaming main or init to exported names takes away their special role.
          if ("main".equals(name)) {
            conflicts.putValue(declaration, "Exported function " + GoRefactoringUtil.htmlEmphasize(declaration) + " will no longer start the application");
          }
          else if ("init".equals(name)) {
            conflicts.putValue(declaration, "Exported function " + GoRefactoringUtil.htmlEmphasize(declaration) + " will no longer perform initialization");
          }
        }
      }
      return conflicts;
    });
  }

  /**
   * Finds the run of specs tied to iota: from the first spec whose expressions use iota up to, but
   * not including, the trailing specs that carry their own iota-free expressions. Example: for (A
   * = iota; B; C = 5), fromIndex is 0 and trimming removes C, giving [A, B]. For (A = iota; B; C)
   * nothing is trimmed, giving all three.
   */
  private static List<GoConstSpec> collectIotaSpecs(GoConstDeclaration constant) {
    List<GoConstSpec> specs = constant.getSpecList();
    int fromIndex = specs.size();
    int toIndex = fromIndex;
    for (int i = 0; i < specs.size(); i++) {
      GoConstSpec spec = specs.get(i);
      if (spec.getExpressionList().stream().anyMatch(GoDeclarationDependencyGraph::containsIota)) {
        fromIndex = i;
        break;
      }
    }
    // A spec with no expressions repeats the previous expression and so still depends on iota,
    // which stops the trimming.
    for (int i = specs.size() - 1; i > fromIndex; i--) {
      List<GoExpression> expressions = specs.get(i).getExpressionList();
      if (!expressions.isEmpty() && expressions.stream().noneMatch(GoDeclarationDependencyGraph::containsIota)) {
        toIndex = i;
      } else {
        break;
      }
    }
    // If no spec uses iota, fromIndex equals the size and the result is empty.
    return fromIndex < toIndex ? specs.subList(fromIndex, toIndex) : Collections.emptyList();
  }

  /**
   * Walks the expression tree and stops at the first iota found.
   */
  private static boolean containsIota(@NotNull GoExpression expression) {
    Ref<Boolean> found = new Ref<>(false);
    expression.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        if (GoPsiImplUtil.isIota(element)) {
          found.set(true);
          stopWalking();
        }
        else {
          super.visitElement(element);
        }
      }
    });
    return found.get();
  }

  /**
   * For a declaration listed in the graph its info decides; any other element counts as exported
   * if it is public or builtin.
   */
  private boolean isExported(@NotNull GoNamedElement element) {
    GoDeclarationInfo info = myInfos.get(element);
    return info != null ? info.isExported() : element.isPublic() || GoPsiImplUtil.builtin(element);
  }

  /**
   * Uses the usage itself as the owner named in the message.
   */
  private void checkWillBeAccessible(@NotNull MultiMap<PsiElement, String> conflicts,
                                     @NotNull PsiElement declaration,
                                     @NotNull PsiElement usage,
                                     @NotNull PsiElement location) {
    checkWillBeAccessible(conflicts, declaration, usage, location, usage);
  }

  /**
   * Reports a conflict when the usage lies outside the target and the location is not moved along
   * with the declarations.
   */
  private void checkWillBeAccessible(@NotNull MultiMap<PsiElement, String> conflicts,
                                     @NotNull PsiElement declaration,
                                     @NotNull PsiElement usage,
                                     @NotNull PsiElement location,
                                     @NotNull PsiElement owner) {
    if (isNotFromTargetDirectoryOrPackage(usage) && !willBeMoved(location)) {
      conflicts.putValue(usage, GoRefactoringUtil.getUnexportedMessage(declaration, owner));
    }
  }

  private boolean isNotFromTargetDirectoryOrPackage(@NotNull PsiElement element) {
    // Casts to GoFile without a check, so only elements from Go files may be passed in.
    GoFile file = (GoFile)element.getContainingFile();
    return isNotFromTargetDirectory(file) || isNotFromTargetPackage(file);
  }

  private boolean isNotFromTargetDirectory(@NotNull PsiFile file) {
    // notNull fails if the file has no containing directory.
    return !FileUtil.pathsEqual(myDirectoryPath, ObjectUtils.notNull(file.getContainingDirectory()).getVirtualFile().getPath());
  }

  private boolean isNotFromTargetPackage(@NotNull GoFile file) {
    return !myPackageName.equals(file.getPackageName());
  }

  /**
   * An element moves if it lies inside a refined moved declaration, or inside the initializer of a
   * moved var or const definition.
   */
  private boolean willBeMoved(@NotNull PsiElement element) {
    for (GoCompositeElement declaration : getDeclarationsToMoveRefined()) {
      if (PsiTreeUtil.isAncestor(declaration, element, false)) return true;
      if (declaration instanceof GoVarOrConstDefinition &&
          PsiTreeUtil.isAncestor(((GoVarOrConstDefinition)declaration).findExpression(), element, false)) {
        return true;
      }
    }
    return false;
  }

  @NotNull
  private static String getNonLocalMessage(@NotNull GoTypeSpec typeSpec, @NotNull GoNamedSignatureOwner method) {
    return "Type " + GoRefactoringUtil.htmlEmphasize(typeSpec) + " will become non-local for method " + GoRefactoringUtil.htmlEmphasize(method);
  }

  @NotNull
  private static String getRedeclareMessage(@NotNull GoNamedElement declaration, @NotNull GoNamedElement duplicate) {
    String type = UsageViewUtil.getType(declaration);
    String name = StringUtil.notNullize(declaration.getName());
    return GoRefactoringUtil.getRedeclareMessage(type, name, duplicate);
  }

  @NotNull
  List<GoNamedElement> getDeclarationsToChangeVisibility() {
    return getInfosToChangeVisibility().map(GoDeclarationInfo::getDeclaration).toList();
  }

  boolean hasDeclarationsToMove() {
    return getInfosToMove().findAny().isPresent();
  }

  @NotNull
  GoNamedElement[] getDeclarationsToMove() {
    return getInfosToMove().map(GoDeclarationInfo::getDeclaration).toArray(GoNamedElement.EMPTY_ARRAY);
  }

  /**
   * Starts from the moved declarations and climbs a level whenever all siblings are queued.
   * Example: moving both definitions of var (a, b int) replaces them by their spec, and since that
   * spec is the declaration's only spec, by the whole declaration. Otherwise the element is kept
   * as it is.
   */
  @NotNull
  List<GoCompositeElement> getDeclarationsToMoveRefined() {
    if (myDeclarationsToMoveRefined == null) {
      myDeclarationsToMoveRefined = ContainerUtil.newArrayList();
      // Only composite elements take part, so other named elements never count as moved.
      Deque<GoCompositeElement> toProcess =
        getInfosToMove().map(GoDeclarationInfo::getDeclaration).
          select(GoCompositeElement.class).toCollection(ArrayDeque::new);
      while (!toProcess.isEmpty()) {
        GoCompositeElement element = toProcess.peek();
        if (element instanceof GoVarOrConstDefinition) {
          GoVarOrConstSpec spec = (GoVarOrConstSpec)element.getParent();
          List<GoVarOrConstDefinition> definitions = spec.getDefinitionList();
          if (toProcess.containsAll(definitions)) {
            toProcess.removeAll(definitions);
            toProcess.add(spec);
            // The parent goes to the tail and may collapse further later; each step either removes
            // an element or climbs a level, so the loop ends.
            continue;
          }
        }
        else if (element instanceof GoVarOrConstSpec) {
          GoVarOrConstDeclaration declaration = (GoVarOrConstDeclaration)element.getParent();
          List<GoVarOrConstSpec> specs = declaration.getSpecList();
          if (toProcess.containsAll(specs)) {
            toProcess.removeAll(specs);
            toProcess.add(declaration);
            continue;
          }
        }
        else if (element instanceof GoTypeSpec) {
          GoTypeDeclaration declaration = (GoTypeDeclaration)element.getParent();
          List<GoTypeSpec> specs = declaration.getTypeSpecList();
          if (toProcess.containsAll(specs)) {
            toProcess.removeAll(specs);
            toProcess.add(declaration);
            continue;
          }
        }
        toProcess.remove(element);
        myDeclarationsToMoveRefined.add(element);
      }
      // Sorting by start offset puts the result in source order, whatever order the collapsing
      // produced.
      ContainerUtil.sort(myDeclarationsToMoveRefined, Comparator.comparing(element -> element.getTextRange().getStartOffset()));
    }
    return myDeclarationsToMoveRefined;
  }

  @NotNull
  private StreamEx<GoDeclarationInfo> getInfosToChangeVisibility() {
    return StreamEx.ofValues(myInfos).filter(GoDeclarationInfo::isToChangeVisibility);
  }

  @NotNull
  private StreamEx<GoDeclarationInfo> getInfosToMove() {
    return StreamEx.ofValues(myInfos).filter(GoDeclarationInfo::isToMove);
  }

  /**
   * The set of moved declarations may have changed, so the refined list is also dropped here.
   */
  @Override
  public void memberChanged(GoDeclarationInfo info) {
    myInfos.put(info.getDeclaration(), info);
    invalidateCaches();
    myDeclarationsToMoveRefined = null;
  }

  private void invalidateCaches() {
    myConflicts.clear();
    myDependencies = null;
  }

  @Override
  public Set<? extends GoNamedElement> getDependent() {
    return getDependencies().keySet();
  }

  @Override
  public Set<? extends GoNamedElement> getDependenciesOf(GoNamedElement declaration) {
    return (Set<? extends GoNamedElement>)getDependencies().get(declaration);
  }

  /**
   * For every info that moves or changes visibility, each conflict element is attributed to a
   * listed declaration. A reference that resolves to another listed declaration is used directly,
   * with fields mapped to their type spec. Otherwise the parents are walked up to the nearest
   * listed named element, stopping at the declaration itself or at the file. Example: moving
   * unexported f referenced from a listed g that stays makes g map to f.
   */
  private MultiMap<GoNamedElement, ? extends GoNamedElement> getDependencies() {
    if (myDependencies == null) {
      myDependencies = MultiMap.createLinkedSet();
      for (GoDeclarationInfo info : myInfos.values()) {
        if (!info.isToMove() && !info.isToChangeVisibility()) continue;
        GoNamedElement declaration = info.getDeclaration();
        for (PsiElement dependent : getConflicts(info).keySet()) {
          PsiReference reference = dependent.getReference();
          if (reference != null) {
            PsiElement element = reference.resolve();
            if (element instanceof GoFieldDefinition) {
              element = PsiTreeUtil.getStubOrPsiParentOfType(element, GoTypeSpec.class);
            }
            if (element != declaration && element instanceof GoNamedElement && myInfos.containsKey(element)) {
              myDependencies.putValue((GoNamedElement)element, declaration);
              continue;
            }
          }
          while (dependent != null && dependent != declaration && !(dependent instanceof GoFile)) {
            if (dependent instanceof GoNamedElement && myInfos.containsKey(dependent)) {
              myDependencies.putValue((GoNamedElement)dependent, declaration);
              break;
            }
            dependent = dependent.getParent();
          }
        }
      }
    }
    return myDependencies;
  }

  /**
   * Lists each conflict on its own line, then the names of the declarations that require this one.
   * An empty result becomes null.
   */
  @Override
  public String getTooltip(GoDeclarationInfo info) {
    StringBuilder builder = new StringBuilder();
    if (info.isToMove() || info.isToChangeVisibility()) {
      MultiMap<PsiElement, String> conflicts = getConflicts(info);
      if (!conflicts.isEmpty()) {
        for (String conflict : conflicts.values()) {
          builder.append(conflict).append('\n');
        }
      }
    }
    Set<? extends GoNamedElement> dependencies = getDependenciesOf(info.getDeclaration());

    if (!dependencies.isEmpty()) {
      builder.append("Required by ");
      for (GoNamedElement dependency : dependencies) {
        builder.append(dependency.getName()).append(", ");
      }
      // Drops the trailing ", " after the last name.
      builder.setLength(builder.length() - 2);
    }
    return StringUtil.nullize(builder.toString().trim());
  }
}
