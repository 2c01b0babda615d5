/*
 * Collects the names declared in one Go scope and hands each to a processor as a (name, Duplicate)
 * pair; callers spot duplicates by name. Each nested subclass walks one kind of scope, and most go
 * through the shared process helper, which skips unnamed and blank declarations. Some searches
 * chain others: the function scope runs the signature search and then the outermost-block search.
 * processDuplicates picks a scope from the kind of element and filters the pairs down to one name.
 * Every walk stops as soon as a processor returns false and passes that false back up.
 */
package com.selradex.inspections;

import com.selradex.psi.*;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.sdk.GoPackageUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.PairProcessor;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Lists the names declared in one scope (a package, a type's fields and methods, a struct, an
 * interface, a signature, a function body, a block, the labels of a function); names that come
 * twice are duplicates.
 */
public abstract class GoDuplicatesSearch<T extends PsiElement> {
  /**
   * A declared name: the element that declares it and where a problem about it is shown.
   */
  public static class Duplicate {
    @NotNull public final GoNamedElement duplicatedElement;
    /**
     * Where a problem is shown: the declaration itself for most names, but the embedding spec for
     * a method brought in from an embedded interface.
     */
    @NotNull public final PsiElement sourceElement;

    public Duplicate(@NotNull GoNamedElement duplicatedElement, @NotNull PsiElement sourceElement) {
      this.duplicatedElement = duplicatedElement;
      this.sourceElement = sourceElement;
    }

    @Override
    public boolean equals(Object o) {
      // Both fields take part, so one inherited method seen through two embeddings gives two
      // distinct Duplicates.
      return o instanceof Duplicate && ((Duplicate)o).duplicatedElement.equals(duplicatedElement) && ((Duplicate)o).sourceElement.equals(sourceElement);
    }

    @Override
    public int hashCode() {
      // Hashes the same two fields that equals compares, so the two stay consistent in hash sets
      // and maps.
      return Objects.hash(duplicatedElement, sourceElement);
    }
  }

  /**
   * Gives every name declared in the scope, with its declaration, to the processor.
   */
  public abstract boolean processAllElements(@NotNull T container, @NotNull PairProcessor<String, Duplicate> processor);

  /**
   * Returns false at the first false from the processor, and true for an empty collection.
   */
  protected static boolean process(@NotNull Collection<? extends GoNamedElement> elements, @NotNull PairProcessor<String, Duplicate> processor) {
    for (GoNamedElement element : elements) {
      String name = element.getName();
      // Unnamed and blank declarations are skipped, so they never count as duplicates.
      if (name != null && !element.isBlank() && !processor.process(name, new Duplicate(element, element))) return false;
    }
    return true;
  }

  /**
   * The declarations of the name in the scope of the element, the element included.
   */
  public static boolean processDuplicates(@NotNull String name, @NotNull GoNamedElement element, @NotNull Processor<Duplicate> processor) {
    // Wraps the one-name processor: pairs with any other name are passed over and return true, so
    // the walk continues.
    PairProcessor<String, Duplicate> byName = (n, duplicate) -> !name.equals(n) || processor.process(duplicate);
    PsiElement parent = element.getParent();
    if (element instanceof GoLabelDefinition) {
      // Labels are scoped to the innermost enclosing function literal or declaration; a label
      // outside both searches nothing and gives true.
      PsiElement owner = PsiTreeUtil.getParentOfType(element, GoFunctionLit.class, GoFunctionOrMethodDeclaration.class);
      return owner == null || new LabelScopeSearch().processAllElements(owner, byName);
    }
    if (element instanceof GoMethodDeclaration) {
      // A method shares its names with the fields and other methods of its receiver type; an
      // unresolved receiver gives true.
      GoTypeSpec spec = GoPsiImplUtil.getTypeSpecFromReceiver(((GoMethodDeclaration)element).getReceiver());
      return spec == null || new TypeSpecScopeSearch().processAllElements(spec, byName);
    }
    if (GoPsiImplUtil.isFieldDefinition(element)) {
      GoStructType struct = PsiTreeUtil.getParentOfType(element, GoStructType.class);
      // A field of a struct written directly as a type's definition ("type T struct{...}") can
      // clash with T's methods too. A struct used elsewhere, as a variable's type for example, is
      // checked only against its own fields.
      GoTypeSpec spec = struct != null && struct.getParent() instanceof GoSpecType ? (GoTypeSpec)struct.getParent().getParent() : null;
      return spec != null ? new TypeSpecScopeSearch().processAllElements(spec, byName)
                          : struct == null || new StructScopeSearch().processAllElements(struct, byName);
    }
    if (element instanceof GoMethodSpec) {
      // Method specs are compared within the innermost enclosing interface type, embedded methods
      // included.
      GoInterfaceType interfaceType = PsiTreeUtil.getParentOfType(element, GoInterfaceType.class);
      return interfaceType == null || new InterfaceScopeSearch().processAllElements(interfaceType, byName);
    }
    if (element instanceof GoParamDefinition || element instanceof GoReceiver) {
      // Parameters and the receiver share one scope with the function body's outermost block, so
      // that scope is searched as a whole.
      GoSignatureOwner owner = PsiTreeUtil.getParentOfType(element, GoSignatureOwner.class);
      return owner == null || new SignatureOwnerScopeSearch().processAllElements(owner, byName);
    }
    GoBlock block = PsiTreeUtil.getParentOfType(element, GoBlock.class);
    if (block != null) {
      // A function's outermost block merges with its signature's names, while any inner block is a
      // scope of its own.
      return block.getParent() instanceof GoSignatureOwner ? new SignatureOwnerScopeSearch().processAllElements((GoSignatureOwner)block.getParent(), byName)
                                                           : new StatementsHolderScopeSearch().processAllElements(block, byName);
    }
    GoFile file = element.getContainingFile();
    // With no enclosing block the name is package-level and is searched across the package's
    // files; with no file the result is true.
    return file == null || new TopLevelScopeSearch().processElementsWithName(name, file, processor);
  }

  /**
   * The package-level names of the file's package, and the imports of the file.
   */
  public static class TopLevelScopeSearch extends GoDuplicatesSearch<GoFile> {
    @Override
    public boolean processAllElements(@NotNull GoFile file, @NotNull PairProcessor<String, Duplicate> processor) {
      // With no package known only this file is scanned; otherwise the files of the first package
      // returned are.
      Collection<GoPackage> packages = GoPackageUtil.packagesOf(file);
      List<GoFile> files = packages.isEmpty() ? Collections.singletonList(file) : packages.iterator().next().files();
      for (GoFile f : files) {
        for (GoFunctionDeclaration function : f.getFunctions()) {
          // A package may declare init many times, so those functions are left out.
          if (!"init".equals(function.getName()) && !process(Collections.singletonList(function), processor)) return false;
        }
        if (!process(f.getTypes(), processor) || !process(f.getVars(), processor) || !process(f.getConsts(), processor)) return false;
      }
      // Imports are file-scoped in Go, so only this file's imports are added.
      for (GoImportSpec spec : file.getImports()) {
        String name = GoPsiImplUtil.getLocalPackageName(spec);
        // An import counts under the name getLocalPackageName gives, and is skipped when that is
        // null; the spec serves both as declaration and as problem place.
        if (name != null && !processor.process(name, new Duplicate(spec, spec))) return false;
      }
      return true;
    }

    public boolean processElementsWithName(@NotNull String name, @NotNull GoFile file, @NotNull Processor<Duplicate> processor) {
      // Applies the same one-name filter that processDuplicates uses, here over the whole package
      // scan.
      return processAllElements(file, (n, duplicate) -> !name.equals(n) || processor.process(duplicate));
    }
  }

  /**
   * The methods of a type and the fields of its struct.
   */
  public static class TypeSpecScopeSearch extends GoDuplicatesSearch<GoTypeSpec> {
    @Override
    public boolean processAllElements(@NotNull GoTypeSpec spec, @NotNull PairProcessor<String, Duplicate> processor) {
      // A type with no spec type, or one that is not a struct, contributes only its methods.
      GoType type = spec.getSpecType() != null ? spec.getSpecType().getType() : null;
      if (type instanceof GoStructType && !process(((GoStructType)type).getFieldDefinitions(), processor)) return false;
      return process(GoPsiImplUtil.getMethodDeclarations(spec), processor);
    }
  }

  public static class StructScopeSearch extends GoDuplicatesSearch<GoStructType> {
    @Override
    public boolean processAllElements(@NotNull GoStructType struct, @NotNull PairProcessor<String, Duplicate> processor) {
      return process(struct.getFieldDefinitions(), processor);
    }
  }

  /**
   * The methods of an interface, those of embedded interfaces too, each shown where it is
   * declared or embedded.
   */
  public static class InterfaceScopeSearch extends GoDuplicatesSearch<GoInterfaceType> {
    @Override
    public boolean processAllElements(@NotNull GoInterfaceType interfaceType, @NotNull PairProcessor<String, Duplicate> processor) {
      for (GoMethodSpec spec : interfaceType.getMethodSpecList()) {
        // A spec with an identifier is a method declared here; one without an identifier embeds
        // another type by name.
        if (spec.getIdentifier() != null) {
          if (!process(Collections.singletonList(spec), processor)) return false;
          continue;
        }
        GoTypeReferenceExpression reference = spec.getTypeReferenceExpression();
        GoType embedded = reference != null ? reference.resolveType(null) : null;
        GoType underlying = embedded != null ? embedded.getUnderlyingType(spec) : null;
        // Embedded types that are not interfaces are ignored, as is an embedded type that resolves
        // back to this same interface.
        if (underlying instanceof GoInterfaceType && underlying != interfaceType) {
          for (GoMethodSpec method : ((GoInterfaceType)underlying).getAllMethods()) {
            // Each embedded method is reported against the embedding spec, so two embeddings that
            // bring the same name are both marked where they are embedded.
            if (method.getName() != null && !processor.process(method.getName(), new Duplicate(method, spec))) return false;
          }
        }
      }
      return true;
    }
  }

  /**
   * The parameter and result names of a signature.
   */
  public static class SignatureScopeSearch extends GoDuplicatesSearch<GoSignatureOwner> {
    @Override
    public boolean processAllElements(@NotNull GoSignatureOwner owner, @NotNull PairProcessor<String, Duplicate> processor) {
      GoSignature signature = owner.getSignature();
      // A signature owner without a signature declares nothing here.
      if (signature == null) return true;
      if (!process(signature.getParameters().getDefinitionList(), processor)) return false;
      GoResult result = signature.getResult();
      // A missing result, or one without a parameter list, adds no names.
      return result == null || result.getParameters() == null || process(result.getParameters().getDefinitionList(), processor);
    }
  }

  /**
   * The receiver, parameters and results of a function, and the names declared in its body's
   * outermost block, which share their scope.
   */
  public static class SignatureOwnerScopeSearch extends GoDuplicatesSearch<GoSignatureOwner> {
    @Override
    public boolean processAllElements(@NotNull GoSignatureOwner owner, @NotNull PairProcessor<String, Duplicate> processor) {
      if (owner instanceof GoMethodDeclaration) {
        GoReceiver receiver = ((GoMethodDeclaration)owner).getReceiver();
        // An unnamed receiver, as in "func (T) m()", declares no name.
        if (receiver != null && receiver.getIdentifier() != null && !process(Collections.singletonList(receiver), processor)) return false;
      }
      // Signature names come before the block's names, and a false from either part ends the walk.
      if (!new SignatureScopeSearch().processAllElements(owner, processor)) return false;
      GoBlock block = GoPsiImplUtil.getBlock(owner);
      // A function with no body stops after its signature.
      return block == null || new StatementsHolderScopeSearch().processAllElements(block, processor);
    }
  }

  /**
   * The names the statements of a block declare; a name ":=" declares again is not a new one.
   */
  public static class StatementsHolderScopeSearch extends GoDuplicatesSearch<GoStatementsHolder> {
    @Override
    public boolean processAllElements(@NotNull GoStatementsHolder holder, @NotNull PairProcessor<String, Duplicate> processor) {
      // Only statements directly in this block are scanned; nested blocks are separate scopes.
      for (GoStatement statement : holder.getStatementList()) {
        // A labeled statement is unwrapped, so "L: x := 1" still declares x.
        GoStatement s = statement instanceof GoLabeledStatement ? ((GoLabeledStatement)statement).getStatement() : statement;
        if (s instanceof GoSimpleStatement && ((GoSimpleStatement)s).getShortVarDeclaration() != null) {
          for (GoVarDefinition definition : ((GoSimpleStatement)s).getShortVarDeclaration().getVarDefinitionList()) {
            PsiReference reference = definition.getReference();
            // A ":=" name that resolves to an earlier declaration only assigns it. In "a, err :=
            // f(); b, err := g()" the second err resolves to the first and is not counted. A name
            // with no reference counts.
            if ((reference == null || reference.resolve() == definition) && !process(Collections.singletonList(definition), processor)) return false;
          }
        }
        else if (s instanceof GoDeclarationStatement && !processDeclaration((GoDeclarationStatement)s, processor)) {
          return false;
        }
      }
      return true;
    }

    private static boolean processDeclaration(@NotNull GoDeclarationStatement statement, @NotNull PairProcessor<String, Duplicate> processor) {
      // A type declaration adds its type specs; otherwise the names of each var or const spec are
      // added.
      if (statement.getTypeDeclaration() != null) return process(statement.getTypeDeclaration().getTypeSpecList(), processor);
      GoVarOrConstDeclaration<?> declaration = statement.getVarDeclaration() != null ? statement.getVarDeclaration() : statement.getConstDeclaration();
      // A declaration statement with no type, var or const part declares nothing.
      if (declaration == null) return true;
      for (GoVarOrConstSpec<?> spec : declaration.getSpecList()) {
        if (!process(spec.getDefinitionList(), processor)) return false;
      }
      return true;
    }
  }

  /**
   * The labels of a function body, not those of the function literals in it.
   */
  public static class LabelScopeSearch extends GoDuplicatesSearch<PsiElement> {
    @Override
    public boolean processAllElements(@NotNull PsiElement owner, @NotNull PairProcessor<String, Duplicate> processor) {
      // Only a signature owner with a body can hold labels; any other owner gives true.
      GoBlock block = owner instanceof GoSignatureOwner ? GoPsiImplUtil.getBlock((GoSignatureOwner)owner) : null;
      if (block == null) return true;
      for (GoLabelDefinition label : PsiTreeUtil.findChildrenOfType(block, GoLabelDefinition.class)) {
        // findChildrenOfType also reaches into nested function literals, so a label is kept only
        // when its nearest enclosing function is this owner.
        if (PsiTreeUtil.getParentOfType(label, GoFunctionLit.class, GoFunctionOrMethodDeclaration.class) == owner &&
            !process(Collections.singletonList(label), processor)) {
          return false;
        }
      }
      return true;
    }
  }
}
