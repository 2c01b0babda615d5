/*
 * Reports Go names that are declared more than once in one scope, and names repeated on the left
 * side of a short variable declaration, receive statement or range clause. The visitor reaches
 * each scope-forming element (file, type spec, nested struct, function literal, function type,
 * named signature owner, standalone block) and passes it with a matching GoDuplicatesSearch to
 * processDuplicates. processDuplicates groups the found declarations by key and flags every member
 * of a group of two or more. Pairs get navigation fixes pointing at each other, and larger groups
 * share one view-all fix. The message wording depends on the kind of the duplicated element and
 * whether the group mixes kinds.
 */
package com.selradex.inspections;

import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoCodeFragment;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoLabelDefinition;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoRangeClause;
import com.selradex.psi.GoRecvStatement;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.quickfix.GoDeleteImportQuickFix;
import com.selradex.quickfix.GoNavigateToQuickFix;
import com.selradex.quickfix.GoRenameQuickFix;
import com.selradex.quickfix.GoViewAllDuplicatesQuickFix;
import com.selradex.sdk.GoSdkService;
import com.selradex.util.GoUtil;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.ide.scratch.ScratchUtil;
import com.intellij.openapi.progress.ProgressIndicatorProvider;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.ElementDescriptionUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.usageView.UsageViewTypeLocation;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoDuplicateInspection extends GoInspectionBase {
  @Override
  protected boolean isEnabledOnFile(@NotNull GoFile file) {
    // Code fragments are excluded here, and the base class decides every other case.
    return !(file instanceof GoCodeFragment) && super.isEnabledOnFile(file);
  }

  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull final GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitFile(@NotNull PsiFile file) {
        if (file instanceof GoFile) {
          // Scratch files skip only the top-level scope search; the receiver-type loop below still
          // runs for them.
          if (!ScratchUtil.isScratch(file.getVirtualFile())) {
            processDuplicates((GoFile)file, new GoDuplicatesSearch.TopLevelScopeSearch(), holder);
          }

          // Types declared in other files get checked here when this file declares methods for them.
          Set<GoTypeSpec> processedSpecs = new HashSet<>();
          for (GoMethodDeclaration method : ((GoFile)file).getMethods()) {
            GoTypeSpec spec = GoPsiImplUtil.getTypeSpecFromReceiver(method.getReceiver());
            // Specs declared in this file are skipped because visitTypeSpec already searches them.
            // The set ensures that a foreign type with, say, three methods in this file is
            // searched once, not three times.
            if (spec != null && !file.equals(spec.getContainingFile())) {
              if (processedSpecs.add(spec)) {
                processDuplicates(spec, new GoDuplicatesSearch.TypeSpecScopeSearch(), holder);
              }
            }
          }
        }
      }

      @Override
      public void visitTypeSpec(@NotNull GoTypeSpec o) {
        super.visitTypeSpec(o);
        processDuplicates(o, new GoDuplicatesSearch.TypeSpecScopeSearch(), holder);
      }

      @Override
      public void visitStructType(@NotNull GoStructType o) {
        super.visitStructType(o);
        // Structs of type specs are already handled by visitTypeSpec.
        boolean topLevelDeclaration = o.getParent() instanceof GoSpecType;

        if (!topLevelDeclaration) {
          processDuplicates(o, new GoDuplicatesSearch.StructScopeSearch(), holder);
        }
      }

      @Override
      public void visitFunctionLit(@NotNull GoFunctionLit o) {
        super.visitFunctionLit(o);
        // Two searches run on the same literal: one over its signature and body names, one over
        // its labels, since Go labels are scoped to the whole function.
        processDuplicates(o, new GoDuplicatesSearch.SignatureOwnerScopeSearch(), holder);
        processDuplicates(o, new GoDuplicatesSearch.LabelScopeSearch(), holder);
      }

      @Override
      public void visitFunctionType(@NotNull GoFunctionType o) {
        super.visitFunctionType(o);
        processDuplicates(o, new GoDuplicatesSearch.SignatureScopeSearch(), holder);
      }

      @Override
      public void visitNamedSignatureOwner(@NotNull GoNamedSignatureOwner o) {
        super.visitNamedSignatureOwner(o);
        processDuplicates(o, new GoDuplicatesSearch.SignatureOwnerScopeSearch(), holder);
        processDuplicates(o, new GoDuplicatesSearch.LabelScopeSearch(), holder);
      }

      @Override
      public void visitBlock(@NotNull GoBlock o) {
        super.visitBlock(o);
        // Bodies of signature owners are already checked together with the signature owner itself
        if (!(o.getParent() instanceof GoSignatureOwner)) {
          processDuplicates(o, new GoDuplicatesSearch.StatementsHolderScopeSearch(), holder);
        }
      }

      @Override
      public void visitShortVarDeclaration(@NotNull GoShortVarDeclaration o) {
        super.visitShortVarDeclaration(o);
        // Only short variable declarations pass true, so definitions that
        // GoInspectionUtil.isPrimaryDefinition accepts are left out of the grouping; receive
        // statements and range clauses group every non-blank definition.
        checkVarAssign(o.getVarDefinitionList(), true);
      }

      @Override
      public void visitRecvStatement(@NotNull GoRecvStatement o) {
        super.visitRecvStatement(o);
        checkVarAssign(o.getVarDefinitionList(), false);
      }

      @Override
      public void visitRangeClause(@NotNull GoRangeClause o) {
        super.visitRangeClause(o);
        checkVarAssign(o.getVarDefinitionList(), false);
      }

      // Groups the non-blank definitions by name and registers a problem with a rename fix on
      // every definition of a name that occurs at least twice. For example, in for k, k := range m
      // both k definitions are flagged. Blank definitions and null names never produce a problem.
      private void checkVarAssign(@NotNull List<GoVarDefinition> list, boolean ignoreFirstDefinition) {
        MultiMap<String, GoVarDefinition> namesMap = MultiMap.create();
        for (GoVarDefinition def : list) {
          if (!def.isBlank() && (!ignoreFirstDefinition || !GoInspectionUtil.isPrimaryDefinition(def))) {
            namesMap.putValue(def.getName(), def);
          }
        }
        for (Map.Entry<String, Collection<GoVarDefinition>> entry : namesMap.entrySet()) {
          String name = entry.getKey();
          Collection<GoVarDefinition> defs = entry.getValue();
          if (name != null && defs.size() >= 2) {
            for (GoVarDefinition def : defs) {
              holder.registerProblem(def, message("go.inspection.problem.variable.repeated.on.left.side", REF), new GoRenameQuickFix(def));
            }
          }
        }
      }
    };
  }

  public static <T extends PsiElement> void processDuplicates(@Nullable T container,
                                                              @NotNull GoDuplicatesSearch<T> search,
                                                              @NotNull GoProblemsHolder holder) {
    if (container == null) return;
    // A set-backed map, so Duplicate entries that are equal and share a key are stored once and do
    // not inflate the group size.
    MultiMap<String, GoDuplicatesSearch.Duplicate> duplicates = MultiMap.createSet();

    search.processAllElements(container, (key, duplicate) -> {
      // Checked per element so that a search over a large container stops promptly when the
      // inspection is cancelled.
      ProgressIndicatorProvider.checkCanceled();
      duplicates.putValue(key, duplicate);
      return true;
    });

    for (Map.Entry<String, Collection<GoDuplicatesSearch.Duplicate>> entry : duplicates.entrySet()) {
      String name = entry.getKey();
      Collection<GoDuplicatesSearch.Duplicate> list = entry.getValue();

      // Single entries are not duplicates. Inside an interface, a group may also be skipped when
      // it consists of identical methods brought in by different embedded interfaces.
      if (list.size() <= 1 ||
          container instanceof GoInterfaceType && arePermittedDuplicatesFromOverlappingInterfaces(list, container)) {
        continue;
      }

      final boolean sameKind = areElementOfSameKind(list);
      // The first method declaration in the group, if any, supplies the receiver type name.
      // Messages use it to describe a type that has a field and a method with the same name, or a
      // redeclared method.
      final GoMethodDeclaration methodDeclaration = list.stream()
        .map(elem -> elem.duplicatedElement)
        .filter(GoMethodDeclaration.class::isInstance)
        .map(GoMethodDeclaration.class::cast)
        .findFirst()
        .orElse(null);
      final GoType receiverType = methodDeclaration != null ? methodDeclaration.getReceiverType() : null;
      final String typeName = receiverType != null ? receiverType.getPresentationText() : null;

      // With exactly two entries each is flagged with a fix that navigates to the other; that fix
      // is null if the other element is no longer valid.
      if (list.size() == 2) {
        Iterator<GoDuplicatesSearch.Duplicate> iterator = list.iterator();
        GoDuplicatesSearch.Duplicate fst = iterator.next();
        GoDuplicatesSearch.Duplicate snd = iterator.next();
        registerProblem(holder, name, fst, sameKind, typeName, createNavigateQuickFixes(snd));
        registerProblem(holder, name, snd, sameKind, typeName, createNavigateQuickFixes(fst));
      }
      else {
        // Three or more entries share one fix that keeps the container and search, so it can list
        // all of them.
        LocalQuickFix fix = new GoViewAllDuplicatesQuickFix<>(name, container, search);
        for (GoDuplicatesSearch.Duplicate duplicate : list) {
          registerProblem(holder, name, duplicate, sameKind, typeName, fix);
        }
      }
    }
  }

  private static boolean arePermittedDuplicatesFromOverlappingInterfaces(@NotNull Collection<GoDuplicatesSearch.Duplicate> duplicates,
                                                                         @NotNull PsiElement context) {
    // An SDK without support for overlapping embedded interfaces means every duplicate in the
    // interface is reported.
    if (!GoSdkService.getInstance(context.getProject()).getSdk(GoUtil.module(context)).supportsOverlappingEmbeddedInterfaces()) return false;
    // A group containing anything other than method specs, such as an embedded type, is never
    // excused.
    if (!ContainerUtil.all(duplicates, (duplicate) -> duplicate.duplicatedElement instanceof GoMethodSpec)) return false;
    Set<GoMethodSpec> duplicatedMethods = ContainerUtil.map2Set(duplicates, (duplicate) -> (GoMethodSpec)duplicate.duplicatedElement);
    return areIdenticalMethodsFromDistinctInterfaces(duplicatedMethods);
  }

  /**
   * Checks that every method comes from a different interface and all of them have identical signatures.
   */
  public static boolean areIdenticalMethodsFromDistinctInterfaces(@NotNull Set<GoMethodSpec> methods) {
    // Fewer than two methods trivially pass.
    if (methods.size() < 2) return true;
    // Each method's parent is cast to GoInterfaceType. The distinct-parent count must equal the
    // method count: two specs from interfaces A and B give 2 == 2, while two from A alone give 1
    // != 2 and fail. Every signature is then compared with the first method's.
    Set<GoInterfaceType> parentInterfaces = ContainerUtil.map2Set(methods, method -> (GoInterfaceType)method.getParent());
    GoMethodSpec firstMethod = ContainerUtil.getFirstItem(methods);
    return parentInterfaces.size() == methods.size() && ContainerUtil.all(methods, method -> GoTypeUtil.areSignaturesIdentical(method, firstMethod, false));
  }

  @Nullable
  private static LocalQuickFix createNavigateQuickFixes(@NotNull GoDuplicatesSearch.Duplicate secondItem) {
    // Returns null for an invalidated element so that no broken navigation fix is offered.
    return secondItem.sourceElement.isValid() ? new GoNavigateToQuickFix(secondItem.sourceElement, "duplicate") : null;
  }

  /**
   * Compares each element only with the one before it in iteration order. The later element counts
   * as the same kind if it is an instance of the previous element's class, or if both are field
   * definitions whatever their classes. For example, [field Len, method Len] gives false, because
   * the method is neither an instance of the field's class nor a field.
   */
  private static boolean areElementOfSameKind(@NotNull Collection<GoDuplicatesSearch.Duplicate> duplicates) {
    GoNamedElement prevElement = null;
    for (GoDuplicatesSearch.Duplicate duplicate : duplicates) {
      GoNamedElement element = duplicate.duplicatedElement;
      if (prevElement != null &&
          !prevElement.getClass().isInstance(element) &&
          (!GoPsiImplUtil.isFieldDefinition(element) || !GoPsiImplUtil.isFieldDefinition(prevElement))) {
        return false;
      }
      prevElement = element;
    }
    return true;
  }

  private static void registerProblem(@NotNull GoProblemsHolder holder,
                                      @NotNull String name,
                                      @NotNull GoDuplicatesSearch.Duplicate duplicate,
                                      boolean sameKind,
                                      @Nullable String typeName,
                                      @Nullable LocalQuickFix defaultFix) {
    PsiElement sourceElement = duplicate.sourceElement;
    // Duplicates from other files still count toward the group and toward sameKind, but are
    // highlighted only when their own file is inspected.
    if (!sourceElement.getContainingFile().equals(holder.getFile())) return;
    List<LocalQuickFix> fixList = new ArrayList<>();
    // Same-kind import clashes get the optimize-imports and delete-import fixes ahead of any
    // default fix.
    if (sameKind && sourceElement instanceof GoImportSpec) {
      fixList.add(GoUnusedImportInspection.OPTIMIZE_QUICK_FIX);
      fixList.add(new GoDeleteImportQuickFix());
    }
    ContainerUtil.addIfNotNull(fixList, defaultFix);

    // The identifier is highlighted when present; otherwise the whole element is.
    PsiElement identifier = sourceElement instanceof GoNamedElement ? ((GoNamedElement)sourceElement).getIdentifier() : null;
    GoInspectionMessage message = getErrorMessage(name, duplicate, sameKind, typeName);
    holder.registerProblem(identifier != null ? identifier : sourceElement, message, fixList.toArray(LocalQuickFix.EMPTY_ARRAY));
  }

  @NotNull
  private static GoInspectionMessage getErrorMessage(@NotNull String name,
                                                     @NotNull GoDuplicatesSearch.Duplicate duplicate,
                                                     boolean sameKind,
                                                     @Nullable String type) {
    // The checks run in a fixed order and test the duplicated element, not the source element.
    // They are imports, labels, parameters, fields, method declarations with a receiver type, and
    // method specs. Anything left falls to the generic block or package message.
    GoNamedElement e = duplicate.duplicatedElement;
    if (e instanceof GoImportSpec) {
      return sameKind
             ? message("go.inspection.problem.name.redeclared.as.imported.package", code(name))
             : message("go.inspection.problem.name.collides.with.name.declared.in.this.package", code(name));
    }

    if (e instanceof GoLabelDefinition) return message("go.inspection.problem.label.already.defined", REF);

    if (e instanceof GoParamDefinition) {
      return sameKind
             ? message("go.inspection.problem.duplicate.argument", REF)
             : message("go.inspection.problem.name.redeclared.in.this.function", REF);
    }

    if (GoPsiImplUtil.isFieldDefinition(e)) {
      // A field in a mixed-kind group that has a receiver type name is reported as clashing with a
      // method. A field without one, or in a same-kind group, is a plain duplicate field.
      return !sameKind && type != null
             ? message("go.inspection.problem.type.has.same.named.field.and.method", code(type), REF)
             : message("go.inspection.problem.duplicate.field", REF);
    }

    // A method declaration without a resolvable receiver type skips this branch and ends in the
    // generic messages.
    if (e instanceof GoMethodDeclaration && type != null) {
      return sameKind
             ? message("go.inspection.problem.method.redeclared", code(type + "." + name))
             : message("go.inspection.problem.type.has.both.field.and.method.with.name", code(type), code(name));
    }

    if (e instanceof GoMethodSpec) return message("go.inspection.problem.duplicate.method", code(name));

    final String description = getProblemElementDescription(duplicate.sourceElement, e, name);
    // The block message needs the element to be in the source element's file and nested in a
    // GoBlock; anything else, including elements from other files, gets the package message.
    boolean isVisibleFromCurrentFile = e.getContainingFile() == duplicate.sourceElement.getContainingFile();
    return isVisibleFromCurrentFile && PsiTreeUtil.getParentOfType(e, GoBlock.class) != null
           ? message("go.inspection.problem.name.redeclared.in.this.block", description)
           : message("go.inspection.problem.name.redeclared.in.this.package", description);
  }

  @NotNull
  @NonNls
  private static String getProblemElementDescription(@NotNull PsiElement sourceElement,
                                                     @NotNull GoNamedElement duplicateElement,
                                                     @NotNull String name) {
    // When the source element has an identifier, the description is just REF. Otherwise it is the
    // capitalized element description from ElementDescriptionUtil followed by the code-formatted
    // name, or only the name when that description is empty.
    if (sourceElement instanceof GoNamedElement && ((GoNamedElement)sourceElement).getIdentifier() != null) return REF;
    final String description = ElementDescriptionUtil.getElementDescription(duplicateElement, UsageViewTypeLocation.INSTANCE);
    return StringUtil.isNotEmpty(description) ? StringUtil.capitalize(description) + " " + code(name) : code(name);
  }
}
