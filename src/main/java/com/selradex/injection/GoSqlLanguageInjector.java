/*
 * Injects SQL into Go string literals that end up as the query argument of known database calls in
 * database/sql and the two other import paths held in the constants. A literal assigned to a
 * variable or constant is traced through the references to that definition inside the enclosing
 * block, and each usage is tried. Any other literal is tried in place. Each candidate is matched
 * against three tables, one per argument index 0, 1 and 2, mapping function name to declaring
 * import path to accepted receiver names. The injector resolves the call and checks its package
 * and receiver before registering the literal's value range as SQL.
 */
package com.selradex.injection;

import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoReference;
import com.selradex.psi.impl.GoVarReference;
import com.selradex.util.GoUtil;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.lang.Language;
import com.intellij.lang.injection.MultiHostInjector;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PairConsumer;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoSqlLanguageInjector implements MultiHostInjector {
  private static final String DATABASE_SQL = "database/sql";
  private static final String GITHUB_COM_JMOIRON_SQLX = "github.com/jmoiron/sqlx";
  private static final String GITHUB_COM_MARKBATES_POP = "github.com/markbates/pop";

  /**
   * Receiver sets shared by reference among several function entries. Names keep the leading '*'
   * because concrete method receivers are compared by source text, so func (db *DB) yields "*DB".
   */
  private static final Map<String, Set<String>> sqlDbTx = new HashMap<String, Set<String>>() {
    {
      put(DATABASE_SQL, ContainerUtil.newHashSet("*DB", "*Tx"));
    }
  };

  private static final Map<String, Set<String>> xDbTx = new HashMap<String, Set<String>>() {
    {
      put(GITHUB_COM_JMOIRON_SQLX, ContainerUtil.newHashSet("*DB", "*Tx"));
    }
  };

  private static final Map<String, Set<String>> xRows = new HashMap<String, Set<String>>() {
    {
      put(GITHUB_COM_JMOIRON_SQLX, Collections.singleton("*Rows"));
    }
  };

  private static final Map<String, Set<String>> sqlConnDbTx = new HashMap<String, Set<String>>() {
    {
      put(DATABASE_SQL, ContainerUtil.newHashSet("*Conn", "*DB", "*Tx"));
    }
  };

  // Functions taking the query as their first argument
  private static final HashMap<String, Map<String, Set<String>>> SQL_FUNCTION_NAMES_0 = new HashMap<String, Map<String, Set<String>>>() {
    {
      // putAll copies the database/sql receivers, then adds the sqlx interface name. Interface
      // method specs are matched by type name without a '*', as in Execer.
      put("Exec", new HashMap<String, Set<String>>() {{
        putAll(sqlDbTx);
        put(GITHUB_COM_JMOIRON_SQLX, Collections.singleton("Execer"));
      }});
      put("Prepare", new HashMap<String, Set<String>>() {{
        putAll(sqlDbTx);
        put(GITHUB_COM_JMOIRON_SQLX, Collections.singleton("Preparer"));
      }});
      put("Query", new HashMap<String, Set<String>>() {{
        putAll(sqlDbTx);
        put(GITHUB_COM_JMOIRON_SQLX, Collections.singleton("Queryer"));
      }});
      put("Preparex", xDbTx);
      put("Queryx", new HashMap<String, Set<String>>() {{
        putAll(xDbTx);
        put(GITHUB_COM_JMOIRON_SQLX, Collections.singleton("Queryer"));
      }});
      put("QueryRow", sqlDbTx);
      put("QueryRowx", new HashMap<String, Set<String>>() {{
        putAll(xDbTx);
        put(GITHUB_COM_JMOIRON_SQLX, Collections.singleton("Queryer"));
      }});
      // An empty receiver name marks a package-level function
      put("In", Collections.singletonMap(GITHUB_COM_JMOIRON_SQLX, Collections.singleton("")));
      put("MustExec", xDbTx);
      put("NamedExec", xDbTx);
      put("NamedQuery", xDbTx);
      put("PrepareNamed", xDbTx);
      put("RawQuery", new HashMap<String, Set<String>>() {{
        put(GITHUB_COM_MARKBATES_POP, ContainerUtil.newHashSet("*Connection", "*Query"));
      }});
    }
  };
  // Functions taking the query as their second argument
  private static final Map<String, Map<String, Set<String>>> SQL_FUNCTION_NAMES_1 = new HashMap<String, Map<String, Set<String>>>() {
    {
      put("ExecContext", sqlConnDbTx);
      put("QueryContext", sqlConnDbTx);
      put("QueryRowContext", sqlConnDbTx);
      put("Get", xDbTx);
      put("Select", xDbTx);
      // Preparex also appears in the index-0 table with other receivers. The argument position the
      // literal occupies decides which entry applies.
      put("Preparex", new HashMap<String, Set<String>>() {{
        put(GITHUB_COM_JMOIRON_SQLX, ContainerUtil.newHashSet("*Stmt"));
      }});
      put("PreparexContext", xDbTx);
      put("QueryxContext", xDbTx);
      put("MustExecContext", xDbTx);
      put("NamedExecContext", xDbTx);
      put("PrepareNamedContext", xDbTx);
      put("QueryRowxContext", xDbTx);
      // Same name as the index-0 entry, but here only *Rows receivers take the query as the second
      // argument.
      put("NamedQuery", xRows);
      put("NamedQueryContext", new HashMap<String, Set<String>>() {{
        put(GITHUB_COM_JMOIRON_SQLX, ContainerUtil.newHashSet("*DB"));
      }});
      put("Rebind", Collections.singletonMap(GITHUB_COM_JMOIRON_SQLX, Collections.singleton("")));
    }
  };
  // Functions taking the query as their third argument
  private static final HashMap<String, Map<String, Set<String>>> SQL_FUNCTION_NAMES_2 = new HashMap<String, Map<String, Set<String>>>() {
    {
      put("GetContext", xDbTx);
      put("SelectContext", xDbTx);
      put("NamedQueryContext", xRows);
    }
  };

  @Override
  public void getLanguagesToInject(@NotNull MultiHostRegistrar registrar, @NotNull PsiElement host) {
    // Does nothing unless an SQL language is registered and the literal lies in a Go file.
    if (host instanceof GoStringLiteral && host.isValid() && !host.getTextRange().isEmpty()) {
      Language sql = Language.findLanguageByID("SQL");
      if (sql == null) return;
      PsiFile file = host.getContainingFile();
      if (!(file instanceof GoFile)) return;
      inject(registrar, (GoStringLiteral)host, sql);
    }
  }

  private static boolean tryToInject(@NotNull MultiHostRegistrar registrar,
                                     @NotNull GoStringLiteral host,
                                     @NotNull Language sql,
                                     @NotNull PsiElement target) {
    // Short-circuits at the first index where the target sits in a call's argument list, even if
    // that table's injector declines. A node can occupy only one index, so the later checks matter
    // only when earlier ones fail.
    return GoInjectionUtil.injectIntoArgument(0, target, getInjector(registrar, host, sql, SQL_FUNCTION_NAMES_0)) ||
           GoInjectionUtil.injectIntoArgument(1, target, getInjector(registrar, host, sql, SQL_FUNCTION_NAMES_1)) ||
           GoInjectionUtil.injectIntoArgument(2, target, getInjector(registrar, host, sql, SQL_FUNCTION_NAMES_2));
  }

  /**
   * Returns true when the literal itself, or some usage of the variable it initialises, sits at a
   * recognised argument position.
   */
  private static boolean inject(@NotNull MultiHostRegistrar registrar, @NotNull GoStringLiteral host, @NotNull Language sql) {
    PsiElement varSpec = host.getParent();
    GoVarOrConstDefinition definition = findVariableDefinition(host, varSpec);
    if (definition != null) {
      // Definitions resolved into another file are skipped, since the usage search below stays
      // within this file.
      if (!definition.getContainingFile().equals(host.getContainingFile())) return false;
      PsiElement topBlock = PsiTreeUtil.getParentOfType(host, GoBlock.class);
      // Searches the innermost enclosing block, or the whole file for package-level declarations
      // that have no block.
      LocalSearchScope searchScope = new LocalSearchScope(new PsiElement[]{topBlock != null ? topBlock : host.getContainingFile()}, "", true);
      // forEach stops and returns false as soon as the processor returns false, which happens on
      // the first usage that matched an argument position. Negating it therefore yields true when
      // any usage matched. Once a definition is found, the literal itself is never tried directly.
      return !ReferencesSearch.search(definition, searchScope, true)
        .forEach(reference -> {
          PsiElement element = reference.getElement();
          return !tryToInject(registrar, host, sql, element);
        });
    }
    return tryToInject(registrar, host, sql, host);
  }

  @Nullable
  private static GoVarOrConstDefinition findVariableDefinition(@NotNull GoStringLiteral host, @Nullable PsiElement varSpec) {
    // For var q = "..." or a const, pairs the literal with the definition at the same index. For
    // example, a, b = "x", "select ..." picks b.
    if (varSpec instanceof GoVarOrConstSpec) {
      //noinspection unchecked
      GoVarOrConstSpec<GoVarOrConstDefinition> spec = (GoVarOrConstSpec)varSpec;
      GoVarOrConstDefinition definition = GoPsiUtil.<GoVarOrConstDefinition>getCorrespondingLeftExpr(host,
                                                                                                     spec.getRightExpressionsList(),
                                                                                                     spec.getDefinitionList());
      return findPrimaryDefinition(definition);
    }
    // For a plain assignment q = "...", the left side is a reference expression that
    // findPrimaryDefinition resolves to its declaration.
    if (varSpec instanceof GoAssignmentStatement) {
      GoAssignmentStatement assignment = (GoAssignmentStatement)varSpec;
      GoExpression definition = GoPsiUtil.getCorrespondingLeftExpr(host,
                                                                   assignment.getExpressionList(),
                                                                   assignment.getLeftHandExprList().getExpressionList());
      return findPrimaryDefinition(definition);
    }
    return null;
  }

  @Nullable
  private static GoVarOrConstDefinition findPrimaryDefinition(@Nullable PsiElement definition) {
    if (definition == null) return null;
    // Resolving to the declaring definition lets the usage search cover every reference to the
    // variable. Otherwise the element is cast directly, and null results when it is not a
    // definition.
    PsiReference reference = definition.getReference();
    if (reference instanceof GoReference || reference instanceof GoVarReference) {
      PsiElement primaryVariable = reference.resolve();
      if (primaryVariable != null) {
        return ObjectUtils.tryCast(primaryVariable, GoVarOrConstDefinition.class);
      }
    }
    return ObjectUtils.tryCast(definition, GoVarOrConstDefinition.class);
  }

  @NotNull
  private static PairConsumer<GoReferenceExpression, GoCallExpr> getInjector(@NotNull MultiHostRegistrar registrar,
                                                                             @NotNull GoStringLiteral context, @NotNull Language sql,
                                                                             @NotNull Map<String, Map<String, Set<String>>> functionNames) {
    // Called only for the matched call. It filters by name first, because resolving the call costs
    // more than a map lookup.
    return (referenceExpression, callExpression) -> {
      String functionName = referenceExpression.getIdentifier().getText();
      if (!functionNames.containsKey(functionName)) return;
      GoSignatureOwner resolvedCall = GoPsiImplUtil.resolveCall(callExpression);
      if (resolvedCall == null) return;
      Map<String, Set<String>> functionInfo = functionNames.get(functionName);

      PsiFile file = resolvedCall.getContainingFile();
      if (!(file instanceof GoFile)) return;
      // The resolved declaration's file must have an import path listed for this function name,
      // and vendoring changes how that path is computed.
      String sqlPackage = findSqlPackage((GoFile)file, functionInfo.keySet());
      if (sqlPackage == null) return;

      // Concrete methods are checked by receiver text, interface method specs by the enclosing
      // type's name, and package functions by the empty receiver marker.
      if (resolvedCall instanceof GoMethodDeclaration) {
        GoType type = ((GoMethodDeclaration)resolvedCall).getReceiverType();
        if (type != null && isDbReceiver(functionInfo.get(sqlPackage), type.getText())) {
          // Registers the literal's value range, without quotes, as a single SQL place with no
          // prefix or suffix.
          registrar.startInjecting(sql).addPlace(null, null, context, ElementManipulators.getValueTextRange(context)).doneInjecting();
        }
      }
      else if (resolvedCall instanceof GoMethodSpec) {
        GoTypeSpec type = PsiTreeUtil.getStubOrPsiParentOfType(resolvedCall, GoTypeSpec.class);
        if (type != null && isDbReceiver(functionInfo.get(sqlPackage), type.getName())) {
          registrar.startInjecting(sql).addPlace(null, null, context, ElementManipulators.getValueTextRange(context)).doneInjecting();
        }
      }
      else if (resolvedCall instanceof GoFunctionDeclaration) {
        // The get cannot return null here, because sqlPackage was taken from this map's key set.
        if (functionInfo.get(sqlPackage).contains("")) {
          registrar.startInjecting(sql).addPlace(null, null, context, ElementManipulators.getValueTextRange(context)).doneInjecting();
        }
      }
    };
  }

  @Nullable
  private static String findSqlPackage(@NotNull GoFile file, @NotNull Set<String> ownerPackage) {
    String importPath = file.getImportPath(GoVendoringUtil.isVendoringEnabled(GoUtil.module(file)));
    return ownerPackage.contains(importPath) ? importPath : null;
  }

  private static boolean isDbReceiver(Set<String> methods, String typeName) {
    return methods.contains(typeName);
  }

  @NotNull
  @Override
  public List<Class<? extends PsiElement>> elementsToInjectIn() {
    // Limits the platform to offering only Go string literals as hosts.
    return new SmartList<>(GoStringLiteral.class);
  }
}
