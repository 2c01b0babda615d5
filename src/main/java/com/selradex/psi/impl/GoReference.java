/*
 * Resolves a name to its declaration by walking outward from where it is used. doResolve sends
 * labels to resolveLabel, composite literal keys to the fields of the literal's struct, qualified
 * names to resolveQualified and the rest to resolveUnqualified. resolveUnqualified tries the
 * enclosing scopes through resolveLocally, findInScope, declaredIn and named, then the package's
 * files, then the file's imports, then the builtin file. Top-level lookups share findInPackages
 * and findInFile, which filter by kind and by export. The only state it writes is the IMPORT_USERS
 * set on a dot import, which addImportUser fills.
 */
package com.selradex.psi.impl;

import com.selradex.psi.*;
import com.selradex.sdk.GoPackageUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The reference of a name in an expression, a type, a composite literal key or a label. It looks
 * for the name in the scopes around it, innermost first: blocks and statement headers (only
 * before the reference), the function, the package, the file's imports and the universe; a
 * qualified name is looked up in the imported package or among the fields and methods of the
 * qualifier's type.
 */
public class GoReference extends GoReferenceBase<GoReferenceExpressionBase> {
  public GoReference(@NotNull GoReferenceExpressionBase element) {
    super(element);
  }

  @Nullable
  @Override
  protected PsiElement getIdentifier() {
    return myElement.getIdentifier();
  }

  @Nullable
  @Override
  protected PsiElement doResolve() {
    String name = getCanonicalText();
    // The text is empty when the identifier is missing, as getCanonicalText shows; neither that
    // nor the blank identifier has a target.
    if (name.isEmpty() || name.equals("_")) return null;
    if (myElement instanceof GoLabelRef) return resolveLabel(myElement, name);
    // A key resolves to a field only when the literal's type is a struct underneath; any other
    // key, such as one in a map literal, falls through to ordinary lookup below.
    if (myElement instanceof GoFieldName) {
      GoLiteralValue literal = PsiTreeUtil.getParentOfType(myElement, GoLiteralValue.class);
      GoType type = literal != null ? GoPsiImplUtil.getUnwrappedTypeOfLiteralValue(literal) : null;
      GoType underlying = type != null ? type.getUnderlyingType(myElement) : null;
      if (underlying instanceof GoStructType) return GoPsiImplUtil.findField((GoStructType)underlying, name);
    }
    boolean typesOnly = myElement instanceof GoTypeReferenceExpression;
    PsiElement qualifier = myElement.getQualifier();
    // An unqualified name in a type position resolves to what it names, a type or not, for the annotator to tell.
    return qualifier != null ? resolveQualified(qualifier, name, typesOnly) : resolveUnqualified(myElement, name, false);
  }

  @Nullable
  private PsiElement resolveQualified(@NotNull PsiElement qualifier, @NotNull String name, boolean typesOnly) {
    // The qualifier is resolved through its own reference, so a chain such as a.b.c resolves from
    // the left, one step at a time.
    PsiElement target = qualifier instanceof GoReferenceExpressionBase ? ((GoReferenceExpressionBase)qualifier).resolve() : null;
    if (target instanceof GoImportSpec) {
      // An unexported name resolves too, for the annotator to report its use.
      Collection<GoPackage> packages = ((GoImportSpec)target).resolve(null);
      // The first pass skips unexported names and the package's _test.go files. For an unexported
      // name such as println, that pass finds nothing, and the second pass, over every file, finds
      // it.
      PsiElement exported = findInPackages(packages, name, typesOnly, true);
      return exported != null ? exported : findInPackages(packages, name, typesOnly, false);
    }
    // After a qualifier that is not a package, a type position has no target.
    if (typesOnly) return null;
    // Handles a method expression such as T.Method, where the qualifier names a type rather than a
    // value.
    GoTypeSpec typeSpec = GoPsiImplUtil.getMethodExpressionTypeSpec(qualifier);
    if (typeSpec != null) return GoPsiImplUtil.findMethod(typeSpec, name);
    // Otherwise the name is a field or method of the type of the qualifier's value.
    GoType type = qualifier instanceof GoExpression ? ((GoExpression)qualifier).getGoType(null) : null;
    return type != null ? GoPsiImplUtil.findMember(type, name, myElement) : null;
  }

  @Nullable
  static PsiElement resolveUnqualified(@NotNull PsiElement place, @NotNull String name, boolean typesOnly) {
    PsiElement local = resolveLocally(place, name, typesOnly);
    // A local variable definition that carries its own reference is followed to what that
    // reference resolves, not returned itself.
    if (local instanceof GoVarDefinition && ((GoVarDefinition)local).getReference() != null) {
      return ((GoVarDefinition)local).getReference().resolve();
    }
    if (local != null) return local;
    PsiFile file = place.getContainingFile();
    // A code fragment has no scopes of its own, so the search restarts from the element it was
    // created in.
    if (file instanceof GoCodeFragment) return resolveUnqualified(((GoCodeFragment)file).getContext(), name, typesOnly);
    if (!(file instanceof GoFile)) return null;
    GoFile goFile = (GoFile)file;
    Collection<GoPackage> packages = GoPackageUtil.packagesOf(goFile);
    // A file with no known package is searched on its own.
    PsiElement inPackage = packages.isEmpty() ? findInFile(goFile, name, typesOnly, false) : findInPackages(packages, name, typesOnly, false);
    if (inPackage != null) return inPackage;
    // Imports are tried in file order and the first match wins. A plain import matches by its
    // local package name and returns the spec itself, which resolveQualified then recognizes as a
    // package qualifier.
    for (GoImportSpec spec : goFile.getImports()) {
      if (spec.isDot()) {
        PsiElement imported = findInPackages(spec.resolve(null), name, typesOnly, true);
        if (imported != null) {
          // Records the use so the dot import is known to be used.
          addImportUser(spec, place);
          return imported;
        }
      }
      else if (name.equals(GoPsiImplUtil.getLocalPackageName(spec))) {
        return spec;
      }
    }
    // The builtin file plays the universe scope, so a local or package declaration shadows a
    // builtin of the same name.
    GoFile builtin = GoPsiImplUtil.getBuiltinFile(place);
    return builtin != null ? findInFile(builtin, name, typesOnly, false) : null;
  }

  @Nullable
  static PsiElement findInPackages(@NotNull Collection<GoPackage> packages, @NotNull String name, boolean typesOnly, boolean exportedOnly) {
    // Returns the first match in the order of packages and then files.
    for (GoPackage aPackage : packages) {
      for (GoFile file : aPackage.files()) {
        // The test files of an imported package are not part of it.
        if (exportedOnly && file.getName().endsWith("_test.go")) continue;
        PsiElement found = findInFile(file, name, typesOnly, exportedOnly);
        if (found != null) return found;
      }
    }
    return null;
  }

  @Nullable
  private static PsiElement findInFile(@NotNull GoFile file, @NotNull String name, boolean typesOnly, boolean exportedOnly) {
    // The top-level declarations come as a map by name, so a file yields at most one candidate per
    // name.
    GoNamedElement element = GoPsiImplUtil.getTopLevelDeclarations(file).get(name);
    // Since && binds tighter than ||, this rejects a missing element, a non-type when only types
    // are wanted, and a non-public element when only exported ones are wanted.
    if (element == null || typesOnly && !(element instanceof GoTypeSpec) || exportedOnly && !element.isPublic()) return null;
    return element;
  }

  /**
   * The innermost declaration of the name in the scopes inside the file around the place.
   */
  @Nullable
  private static PsiElement resolveLocally(@NotNull PsiElement place, @NotNull String name, boolean typesOnly) {
    PsiElement child = place;
    // child is the ancestor on the path from the place, so each scope can tell which part the
    // place lies in. The walk stops at the file, which is searched elsewhere.
    for (PsiElement scope = place.getParent(); scope != null && !(scope instanceof PsiFile); child = scope, scope = scope.getParent()) {
      PsiElement found = findInScope(scope, child, name, typesOnly);
      if (found != null) return found;
    }
    return null;
  }

  @Nullable
  private static PsiElement findInScope(@NotNull PsiElement scope, @NotNull PsiElement child, @NotNull String name, boolean typesOnly) {
    if (scope instanceof GoStatementsHolder) {
      // Only siblings before the place are scanned, nearest first, so a use never sees a later
      // declaration and the closest earlier one wins.
      for (PsiElement statement = child.getPrevSibling(); statement != null; statement = statement.getPrevSibling()) {
        PsiElement found = declaredIn(statement, name, typesOnly);
        if (found != null) return found;
      }
      if (!typesOnly && scope instanceof GoTypeCaseClause) {
        // The cast holds only while a type case clause sits directly under its type switch
        // statement.
        GoTypeSwitchStatement switchStatement = (GoTypeSwitchStatement)scope.getParent();
        GoTypeSwitchGuard guard = switchStatement.getTypeSwitchGuard();
        GoVarDefinition definition = guard != null ? guard.getVarDefinition() : null;
        if (definition != null && name.equals(definition.getName())) return definition;
      }
      if (!typesOnly && scope instanceof GoCommClause) {
        GoCommCase commCase = ((GoCommClause)scope).getCommCase();
        GoRecvStatement receive = commCase != null ? commCase.getRecvStatement() : null;
        // Receive variables are visible in the clause's statements but not inside the comm case
        // itself, where child is the case.
        return receive != null && child != commCase ? named(receive.getVarDefinitionList(), name) : null;
      }
      return null;
    }
    // The headers and signatures checked below declare only values, never types.
    if (typesOnly) return null;
    if (scope instanceof GoIfStatement || scope instanceof GoExprSwitchStatement || scope instanceof GoTypeSwitchStatement) {
      // The first statement child is taken as the init statement. It is visible to the condition
      // and body, but not to itself.
      GoStatement init = PsiTreeUtil.getChildOfType(scope, GoStatement.class);
      return init != null && init != child ? declaredIn(init, name, false) : null;
    }
    if (scope instanceof GoForStatement) {
      GoRangeClause range = ((GoForStatement)scope).getRangeClause();
      // Range and for-clause variables are seen only from the body. A use inside the for clause
      // reaches its init through the GoForClause case below.
      if (range != null && child instanceof GoBlock) return named(range.getVarDefinitionList(), name);
      GoForClause clause = ((GoForStatement)scope).getForClause();
      GoStatement init = clause != null && child instanceof GoBlock ? clause.getInitStatement() : null;
      return init != null ? declaredIn(init, name, false) : null;
    }
    if (scope instanceof GoForClause) {
      GoStatement init = ((GoForClause)scope).getInitStatement();
      return init != null && init != child ? declaredIn(init, name, false) : null;
    }
    // Receiver, parameters and results are visible only from the body, so a type name in the
    // signature is never taken for a parameter. The order here is receiver, then parameters, then
    // results.
    if (scope instanceof GoSignatureOwner && child instanceof GoBlock) {
      if (scope instanceof GoMethodDeclaration) {
        GoReceiver receiver = ((GoMethodDeclaration)scope).getReceiver();
        if (receiver != null && name.equals(receiver.getName())) return receiver;
      }
      GoSignature signature = ((GoSignatureOwner)scope).getSignature();
      if (signature == null) return null;
      PsiElement parameter = named(signature.getParameters().getDefinitionList(), name);
      if (parameter != null) return parameter;
      GoParameters results = signature.getResult() != null ? signature.getResult().getParameters() : null;
      return results != null ? named(results.getDefinitionList(), name) : null;
    }
    return null;
  }

  /**
   * The definition of the name a statement makes, for the statements after it.
   */
  @Nullable
  static PsiElement declaredIn(@NotNull PsiElement statement, @NotNull String name, boolean typesOnly) {
    // A short variable declaration declares only variables, so a types-only search finds nothing
    // in it.
    if (statement instanceof GoSimpleStatement) {
      GoShortVarDeclaration declaration = ((GoSimpleStatement)statement).getShortVarDeclaration();
      return declaration != null && !typesOnly ? named(declaration.getVarDefinitionList(), name) : null;
    }
    // A label does not change what the statement under it declares.
    if (statement instanceof GoLabeledStatement) {
      GoStatement inner = ((GoLabeledStatement)statement).getStatement();
      return inner != null ? declaredIn(inner, name, typesOnly) : null;
    }
    if (!(statement instanceof GoDeclarationStatement)) return null;
    GoDeclarationStatement declaration = (GoDeclarationStatement)statement;
    // Type declarations are checked before the typesOnly test, so they are found in both modes.
    if (declaration.getTypeDeclaration() != null) return named(declaration.getTypeDeclaration().getTypeSpecList(), name);
    if (typesOnly) return null;
    // A declaration statement holds a var or a const declaration, and the var one is tried first.
    GoVarOrConstDeclaration<?> varOrConst = declaration.getVarDeclaration() != null ? declaration.getVarDeclaration() : declaration.getConstDeclaration();
    if (varOrConst == null) return null;
    for (GoVarOrConstSpec<?> spec : varOrConst.getSpecList()) {
      PsiElement found = named(spec.getDefinitionList(), name);
      if (found != null) return found;
    }
    return null;
  }

  @Nullable
  static PsiElement named(@NotNull List<? extends GoNamedElement> elements, @NotNull String name) {
    for (GoNamedElement element : elements) {
      if (name.equals(element.getName())) return element;
    }
    return null;
  }

  @Nullable
  private static PsiElement resolveLabel(@NotNull PsiElement labelRef, @NotNull String name) {
    // Labels are scoped to the nearest enclosing function literal or function or method
    // declaration.
    PsiElement function = PsiTreeUtil.getParentOfType(labelRef, GoFunctionLit.class, GoFunctionOrMethodDeclaration.class);
    GoBlock body = function != null ? GoPsiImplUtil.getBlock((GoSignatureOwner)function) : null;
    if (body == null) return null;
    for (GoLabelDefinition label : PsiTreeUtil.findChildrenOfType(body, GoLabelDefinition.class)) {
      // A label inside a nested function literal has a different nearest function, so it is
      // skipped even when its name matches.
      if (name.equals(label.getName()) && PsiTreeUtil.getParentOfType(label, GoFunctionLit.class, GoFunctionOrMethodDeclaration.class) == function) {
        return label;
      }
    }
    return null;
  }

  /**
   * Records the place as a user of the (dot) import it resolved through.
   */
  private static void addImportUser(@NotNull GoImportSpec spec, @NotNull PsiElement place) {
    Set<PsiElement> users;
    // The lock on the spec keeps two threads from each creating a set and one losing the other's
    // entries. The set is concurrent, so adding after the lock is released is allowed.
    synchronized (spec) {
      users = spec.getUserData(IMPORT_USERS);
      if (users == null) spec.putUserData(IMPORT_USERS, users = ConcurrentHashMap.newKeySet());
    }
    users.add(place);
  }
}
