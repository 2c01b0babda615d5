/*
 * Produces names for variables and import aliases from the callee's name, the matching parameter's
 * name and the value's type. Candidates are gathered in order of preference. unique then appends a
 * counter to any candidate that is excluded, a keyword or a builtin name. getNamesInContext
 * supplies the names already visible at a point: it walks outward through the enclosing scopes,
 * then adds the file's top-level declarations and imports.
 */
package com.selradex.refactor;

import com.selradex.psi.*;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Suggests names for new variables and imports: from the type of the value, the function it
 * comes from or the parameter it is passed to, made unique among the names already in use.
 */
public class GoNameSuggestionProvider {
  /**
   * Go's keywords. A candidate equal to one of them, such as "type", becomes "type1".
   */
  private static final Set<String> KEYWORDS = Set.of("break", "case", "chan", "const", "continue", "default", "defer", "else", "fallthrough",
                                                     "for", "func", "go", "goto", "if", "import", "interface", "map", "package", "range",
                                                     "return", "select", "struct", "switch", "type", "var");

  /**
   * DO_NOT_SUGGEST_EXISTING_ERROR_NAMES drops a taken "err" instead of numbering it.
   * DO_NOT_SUGGEST_NAMES_BASED_ON_FUNC_PARAM_NAME skips the parameter-name candidate.
   */
  public enum Option {
    DO_NOT_SUGGEST_EXISTING_ERROR_NAMES, DO_NOT_SUGGEST_NAMES_BASED_ON_FUNC_PARAM_NAME
  }

  public static class Settings {
    @NotNull public final Set<String> excludedNames;
    @NotNull public final Set<String> preferredNames;
    @NotNull public final Set<Option> options = EnumSet.noneOf(Option.class);

    public Settings(@NotNull Set<String> excludedNames) {
      this(excludedNames, Collections.emptySet());
    }

    public Settings(@NotNull Set<String> excludedNames, @NotNull Set<String> preferredNames, @NotNull Option... options) {
      // The excluded names are copied into a new set, so later changes to the caller's set do not
      // reach it.
      this.excludedNames = new HashSet<>(excludedNames);
      // Preferred names are tried first, ahead of any derived from the code.
      this.preferredNames = preferredNames;
      this.options.addAll(Arrays.asList(options));
    }
  }

  private GoNameSuggestionProvider() {
  }

  /**
   * The names that can be seen at the element: declared in the scopes around it (at a signature,
   * its own parameters too), in its package, and the file's imports.
   */
  @NotNull
  public static LinkedHashSet<String> getNamesInContext(@Nullable PsiElement context) {
    LinkedHashSet<String> names = new LinkedHashSet<>();
    // A null context yields an empty set.
    if (context == null) return names;
    // A signature's own parameters and results are in use at it.
    if (context instanceof GoSignature) addNames(names, SyntaxTraverser.psiTraverser(context).filter(GoNamedElement.class), context);
    PsiElement child = context;
    // Climbs from the context to just below the file. child is the ancestor one step below scope,
    // which marks where inside scope the context lies.
    for (PsiElement scope = context.getParent(); scope != null && !(scope instanceof PsiFile); child = scope, scope = scope.getParent()) {
      if (scope instanceof GoStatementsHolder) {
        for (GoStatement statement : ((GoStatementsHolder)scope).getStatementList()) {
          // Only statements that start before the context count, since names declared later in the
          // block are not yet in scope.
          if (statement.getTextOffset() < context.getTextOffset()) addNames(names, PsiTreeUtil.findChildrenOfType(statement, GoNamedElement.class), scope);
        }
      }
      // These constructs declare names outside their body: a function's receiver and signature, or
      // the init clause of if, for and switch.
      if (scope instanceof GoSignatureOwner || scope instanceof GoIfStatement || scope instanceof GoForStatement ||
          scope instanceof GoExprSwitchStatement || scope instanceof GoTypeSwitchStatement) {
        // Visits the children that come before the one holding the context. Blocks are skipped
        // because their declarations are not visible outside them.
        for (PsiElement c = scope.getFirstChild(); c != null && c != child; c = c.getNextSibling()) {
          // The receiver is itself a named element.
          if (!(c instanceof GoBlock)) addNames(names, SyntaxTraverser.psiTraverser(c).filter(GoNamedElement.class), scope);
        }
      }
    }
    // A file context has no enclosing scopes of interest; the file itself supplies its top-level
    // declarations and import names.
    PsiFile file = context instanceof PsiFile ? (PsiFile)context : context.getContainingFile();
    if (file instanceof GoFile) {
      for (GoNamedElement element : GoPsiImplUtil.getTopLevelDeclarations((GoFile)file).values()) names.add(element.getName());
      names.addAll(((GoFile)file).getImportMap().keySet());
    }
    return names;
  }

  /**
   * Keeps a name only when its element lies in the same function literal as the scope, or when
   * neither lies in one. Names local to a closure inside an earlier statement are therefore left
   * out.
   */
  private static void addNames(@NotNull Set<String> names, @NotNull Iterable<GoNamedElement> elements, @NotNull PsiElement scope) {
    for (GoNamedElement element : elements) {
      // The non-strict lookup counts the scope itself when the scope is a function literal.
      if (element.getName() != null && PsiTreeUtil.getParentOfType(element, GoFunctionLit.class) == PsiTreeUtil.getParentOfType(scope, GoFunctionLit.class, false)) {
        names.add(element.getName());
      }
    }
  }

  /**
   * Aliases for an import that the file does not use yet: the package's own name first.
   */
  @NotNull
  public static Set<String> getSuggestedNames(@NotNull GoImportSpec importSpec, @NotNull GoFile file) {
    // A missing path is treated as empty.
    String path = StringUtil.notNullize(importSpec.getPath());
    // Takes the last path segment and strips every character that is not a letter, digit or
    // underscore, so "a/b/go-yaml" gives "goyaml".
    String base = path.substring(path.lastIndexOf('/') + 1).replaceAll("[^\\p{L}\\p{N}_]", "");
    // A segment with nothing left gives "pkg". The names visible in the file are excluded, so if
    // "goyaml" is taken the result is "goyaml1".
    return unique(Collections.singletonList(base.isEmpty() ? "pkg" : base), getNamesInContext(file), false);
  }

  /**
   * Names for a variable holding a value of the owner's type.
   */
  @NotNull
  public static Set<String> getSuggestedNames(@NotNull GoTypeOwner owner, @Nullable PsiElement context, @NotNull Settings settings) {
    // The list's order is the order of the suggestions: preferred names, then names from the
    // callee, the parameter and the type.
    List<String> candidates = new ArrayList<>(settings.preferredNames);
    if (owner instanceof GoCallExpr) {
      GoExpression callee = ((GoCallExpr)owner).getExpression();
      PsiElement identifier = callee instanceof GoReferenceExpression ? ((GoReferenceExpression)callee).getIdentifier() : null;
      // A leading "get" or "Get" is dropped first, so a call to getUserName gives "userName" and
      // "name".
      if (identifier != null) candidates.addAll(namesFromWords(StringUtil.trimStart(StringUtil.trimStart(identifier.getText(), "get"), "Get")));
    }
    if (!settings.options.contains(Option.DO_NOT_SUGGEST_NAMES_BASED_ON_FUNC_PARAM_NAME) && owner.getParent() instanceof GoArgumentList) {
      GoCallExpr call = (GoCallExpr)owner.getParent().getParent();
      GoSignatureOwner function = GoPsiImplUtil.resolveCall(call);
      GoSignature signature = function != null ? function.getSignature() : null;
      // The value's position among the arguments picks the parameter. An index past the declared
      // parameters adds nothing.
      int index = ((GoArgumentList)owner.getParent()).getExpressionList().indexOf(owner);
      List<GoParamDefinition> parameters = signature != null ? signature.getParameters().getDefinitionList() : Collections.emptyList();
      if (index >= 0 && index < parameters.size() && parameters.get(index).getName() != null) candidates.add(parameters.get(index).getName());
    }
    GoType type = owner.getGoType(ResolveState.initial());
    candidates.addAll(namesFromType(type, owner));
    // With nothing else to go on, the name is "v".
    if (candidates.isEmpty()) candidates.add("v");
    boolean noNumberedErrors = settings.options.contains(Option.DO_NOT_SUGGEST_EXISTING_ERROR_NAMES);
    return unique(candidates, settings.excludedNames, noNumberedErrors);
  }

  @NotNull
  private static List<String> namesFromType(@Nullable GoType type, @NotNull PsiElement context) {
    if (type == null) return Collections.emptyList();
    // A pointer is named after what it points to, so *Buffer gives "buffer".
    if (type instanceof GoPointerType) return namesFromType(((GoPointerType)type).getType(), context);
    if (GoPsiImplUtil.isBuiltinTypeNamed(type, "error")) return Collections.singletonList("err");
    GoTypeSpec spec = GoPsiImplUtil.getTypeSpecSafe(type);
    // Builtin types map to short names: int64 and uint8 give "i", float64 and complex128 give "f",
    // byte gives "b", rune gives "r", and any other builtin gives "v".
    if (spec != null && GoPsiImplUtil.builtin(spec) && spec.getName() != null) {
      String name = spec.getName();
      if (name.equals("bool")) return Collections.singletonList("b");
      if (name.equals("string")) return Collections.singletonList("s");
      if (name.startsWith("int") || name.startsWith("uint")) return Collections.singletonList("i");
      if (name.startsWith("float") || name.startsWith("complex")) return Collections.singletonList("f");
      if (name.equals("byte") || name.equals("rune")) return Collections.singletonList(name.substring(0, 1));
      return Collections.singletonList("v");
    }
    // A named, non-builtin type is split into words before its underlying type is looked at.
    if (spec != null && spec.getName() != null) return namesFromWords(spec.getName());
    GoType underlying = type.getUnderlyingType(context);
    if (underlying instanceof GoArrayOrSliceType) {
      List<String> names = new ArrayList<>();
      // Element names are made plural, except that a one-letter name just gets "s": []string gives
      // "ss" and []Buffer gives "buffers".
      for (String name : namesFromType(((GoArrayOrSliceType)underlying).getType(), context)) names.add(name.length() == 1 ? name + "s" : StringUtil.pluralize(name));
      return names;
    }
    if (underlying instanceof GoMapType) return Collections.singletonList("m");
    if (underlying instanceof GoChannelType) return Collections.singletonList("ch");
    if (underlying instanceof GoFunctionType) return Collections.singletonList("f");
    // An untyped value is named after its default type.
    if (underlying instanceof GoLightType.LightUntypedType) return namesFromType(((GoLightType.LightUntypedType)underlying).getDefaultType(), context);
    return Collections.singletonList("v");
  }

  /**
   * "ResponseWriter" gives "responseWriter" and "writer".
   */
  @NotNull
  private static List<String> namesFromWords(@NotNull String name) {
    List<String> result = new ArrayList<>();
    if (name.isEmpty()) return result;
    // Splits before each capital that follows a lowercase letter or digit, so a run of capitals
    // stays in one word: "userID" splits into "user" and "ID".
    String[] words = name.split("(?<=[a-z0-9])(?=[A-Z])");
    // Each suffix of the word list is joined and decapitalized, longest first, so the full name
    // comes before the last word alone.
    for (int i = 0; i < words.length; i++) result.add(StringUtil.decapitalize(String.join("", Arrays.asList(words).subList(i, words.length))));
    return result;
  }

  @NotNull
  private static Set<String> unique(@NotNull List<String> candidates, @NotNull Set<String> excluded, boolean noNumberedErrors) {
    LinkedHashSet<String> result = new LinkedHashSet<>();
    for (String candidate : candidates) {
      // Empty candidates are skipped.
      if (candidate.isEmpty()) continue;
      String name = candidate;
      // Counts up from 1 until the name is free: with "err" and "err1" excluded, the result is
      // "err2".
      for (int i = 1; excluded.contains(name) || KEYWORDS.contains(name) || GoPsiImplUtil.isBuiltinName(name); i++) {
        // With the option set, a taken "err" yields no name at all rather than a numbered one.
        if (noNumberedErrors && candidate.equals("err")) {
          name = null;
          break;
        }
        name = candidate + i;
      }
      // The LinkedHashSet keeps candidate order and collapses repeats.
      if (name != null) result.add(name);
    }
    return result;
  }
}
