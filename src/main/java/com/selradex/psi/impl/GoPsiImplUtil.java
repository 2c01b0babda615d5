/*
 * Holds the hand-written logic behind the generated PSI classes, which call these static methods
 * for names, child lists, edits, types and resolution. Most methods walk the children and siblings
 * of a node. The type queries form a recursive evaluator: getGoType for expressions and getGoType
 * for declared names call each other, and RecursionManager cuts cycles such as var a = a + 1.
 * Several results are cached on PSI elements with CachedValuesManager, tied to changes of a file,
 * an element or the whole PSI. Predeclared names are looked up in builtin/builtin.go of the SDK
 * source. Edits build Go text and parse it through GoElementFactory.
 */
package com.selradex.psi.impl;

import com.selradex.GoStringUtil;
import com.selradex.GoTypes;
import com.selradex.documentation.GoDocumentationProvider;
import com.selradex.psi.*;
import com.selradex.psi.impl.manipulator.GoStringManipulator;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.sdk.GoSdkService;
import com.selradex.util.GoUtil;
import com.selradex.util.Value;
import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.Trinity;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveState;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The members of the Go PSI that are written by hand; the PSI classes delegate to them.
 */
public class GoPsiImplUtil {
  private GoPsiImplUtil() {
  }

  @Nullable
  public static String getName(@NotNull GoPackageClause packageClause) {
    PsiElement identifier = packageClause.getIdentifier();
    return identifier != null ? identifier.getText() : null;
  }

  /**
   * The alias of an import: its name, "." for a dot import, or null without one.
   */
  @Nullable
  public static String getAlias(@NotNull GoImportSpec importSpec) {
    // An explicit name wins, including _ for a blank import; the dot is only checked when there is
    // no identifier.
    PsiElement identifier = importSpec.getIdentifier();
    if (identifier != null) return identifier.getText();
    return importSpec.isDot() ? "." : null;
  }

  @Nullable
  public static String getPath(@NotNull GoImportSpec importSpec) {
    GoStringLiteral literal = importSpec.getStringLiteral();
    // Null when the spec has no string literal yet, as while an import is still being typed.
    return literal != null ? GoStringManipulator.unquote(literal.getText()) : null;
  }

  public static boolean isDot(@NotNull GoImportSpec importSpec) {
    return importSpec.getDot() != null;
  }

  @NotNull
  public static List<GoConstSpec> getSpecList(@NotNull GoConstDeclaration declaration) {
    return declaration.getConstSpecList();
  }

  @NotNull
  public static List<GoVarSpec> getSpecList(@NotNull GoVarDeclaration declaration) {
    return declaration.getVarSpecList();
  }

  @NotNull
  public static List<GoConstDefinition> getDefinitionList(@NotNull GoConstSpec spec) {
    return spec.getConstDefinitionList();
  }

  @NotNull
  public static List<GoVarDefinition> getDefinitionList(@NotNull GoVarSpec spec) {
    return spec.getVarDefinitionList();
  }

  @NotNull
  public static List<GoParamDefinition> getDefinitionList(@NotNull GoParameters parameters) {
    // Flattens the groups in source order: (a, b int, c string) gives [a, b, c]. Unnamed groups
    // such as (int, string) add nothing, so the list can be shorter than the number of parameters.
    List<GoParamDefinition> result = new ArrayList<>();
    for (GoParameterDeclaration declaration : parameters.getParameterDeclarationList()) {
      result.addAll(declaration.getParamDefinitionList());
    }
    return result;
  }

  @NotNull
  public static List<GoExpression> getRightExpressionsList(@NotNull GoConstSpec spec) {
    return spec.getExpressionList();
  }

  @NotNull
  public static List<GoExpression> getRightExpressionsList(@NotNull GoVarSpec spec) {
    // Range clauses and receive statements are var specs too, but each has one right-side
    // expression held in its own place. The list holds that expression, or is empty when it is
    // missing.
    if (spec instanceof GoRangeClause) return ContainerUtil.createMaybeSingletonList(((GoRangeClause)spec).getRangeExpression());
    if (spec instanceof GoRecvStatement) return ContainerUtil.createMaybeSingletonList(((GoRecvStatement)spec).getRecvExpression());
    return spec.getExpressionList();
  }

  /**
   * The expressions before the "=" of a range clause or a receive statement.
   */
  @NotNull
  public static List<GoExpression> getLeftExpressionsList(@NotNull GoRangeClause rangeClause) {
    // Lists the expression children met before the assign token, in order: in k, v = range m these
    // are k and v.
    return expressionsBefore(rangeClause, rangeClause.getAssign());
  }

  @NotNull
  public static List<GoExpression> getLeftExpressionsList(@NotNull GoRecvStatement recvStatement) {
    return expressionsBefore(recvStatement, recvStatement.getAssign());
  }

  @NotNull
  private static List<GoExpression> expressionsBefore(@NotNull PsiElement parent, @Nullable PsiElement anchor) {
    // Without an assign token nothing counts as the left side, rather than every expression of the
    // clause.
    if (anchor == null) return Collections.emptyList();
    List<GoExpression> result = new ArrayList<>();
    // The scan stops at the anchor, so the range or received expression after it is left out.
    for (PsiElement child = parent.getFirstChild(); child != null && child != anchor; child = child.getNextSibling()) {
      if (child instanceof GoExpression) result.add((GoExpression)child);
    }
    return result;
  }

  @Nullable
  public static GoExpression getRangeExpression(@NotNull GoRangeClause rangeClause) {
    // The first expression sibling after the range keyword: xs in for i := range xs. The result is
    // null when the keyword or the expression is missing.
    return expressionAfter(rangeClause.getRange());
  }

  @Nullable
  public static GoExpression getRecvExpression(@NotNull GoRecvStatement recvStatement) {
    // The received expression comes after any left-side expressions, so it is the last one: <-ch
    // in v, ok = <-ch.
    return ContainerUtil.getLastItem(recvStatement.getExpressionList());
  }

  @Nullable
  private static GoExpression expressionAfter(@Nullable PsiElement anchor) {
    for (PsiElement e = anchor; e != null; e = e.getNextSibling()) {
      if (e instanceof GoExpression) return (GoExpression)e;
    }
    return null;
  }

  @Nullable
  public static GoExpression findExpression(@NotNull GoVarDefinition definition) {
    GoVarSpec spec = PsiTreeUtil.getParentOfType(definition, GoVarSpec.class);
    if (spec == null || spec instanceof GoRangeClause) return null;
    // Range clauses have no per-name expression, so they give null. Otherwise the name's position
    // picks the expression at the same position: in var a, b = 1, 2, b gets 2, while in var a, b =
    // f() the counts differ and the result is null.
    return expressionAt(spec.getRightExpressionsList(), spec.getVarDefinitionList().indexOf(definition), spec.getVarDefinitionList().size());
  }

  /**
   * The expression of a constant; in a group, a spec without expressions repeats the ones of the
   * spec before it.
   */
  @Nullable
  public static GoExpression findExpression(@NotNull GoConstDefinition definition) {
    GoConstSpec spec = PsiTreeUtil.getParentOfType(definition, GoConstSpec.class);
    if (spec == null) return null;
    int index = spec.getConstDefinitionList().indexOf(definition);
    // Walks back through the earlier specs of the group until one has expressions, following Go's
    // implicit repetition: in const ( A = iota; B ), B gets the iota of A's spec. The index is the
    // definition's position in its own spec, while the count check uses the spec that supplies the
    // expressions.
    for (GoConstSpec s = spec; s != null; s = PsiTreeUtil.getPrevSiblingOfType(s, GoConstSpec.class)) {
      if (!s.getExpressionList().isEmpty()) return expressionAt(s.getExpressionList(), index, s.getConstDefinitionList().size());
    }
    return null;
  }

  @Nullable
  private static GoExpression expressionAt(@NotNull List<GoExpression> expressions, int index, int definitionsCount) {
    // Only a one-to-one pairing of names and expressions gives a result. With 3 names and 3
    // expressions, index 2 gives the third expression; with 2 names and 1 expression, or with
    // index -1 for a name not found, the result is null.
    return index >= 0 && index < expressions.size() && expressions.size() == definitionsCount ? expressions.get(index) : null;
  }

  /**
   * Deletes a definition and, when every definition has one, its expression; a spec left without
   * definitions is deleted whole, with the declaration or statement it stands alone in.
   */
  public static void deleteDefinition(@NotNull GoVarOrConstSpec<?> spec, @NotNull GoVarOrConstDefinition definition) {
    List<? extends GoVarOrConstDefinition> definitions = spec.getDefinitionList();
    int index = definitions.indexOf(definition);
    // A definition that is not in this spec leaves the tree unchanged.
    if (index < 0) return;
    // When the last name goes, the whole spec goes, since a spec without names cannot stand.
    if (definitions.size() == 1) {
      PsiElement parent = spec.getParent();
      // A short var declaration such as x := 1 sits inside a simple statement, which is removed
      // with it so that no empty statement remains.
      PsiElement toDelete = spec instanceof GoShortVarDeclaration && parent instanceof GoSimpleStatement ? parent : spec;
      // A declaration with one spec and no parentheses, var x = 1, is removed whole, and inside a
      // function body its declaration statement goes too. A grouped var ( x = 1 ) keeps its
      // parentheses and loses only the spec.
      if (parent instanceof GoVarOrConstDeclaration && ((GoVarOrConstDeclaration<?>)parent).getSpecList().size() == 1
          && ((GoVarOrConstDeclaration<?>)parent).getLparen() == null) {
        toDelete = parent.getParent() instanceof GoDeclarationStatement ? parent.getParent() : parent;
      }
      // A statement goes with the semicolon (or line break) that ends it and with its indentation, a
      // top-level declaration with the blank line before it, a spec with the comments after it.
      PsiElement end = ObjectUtils.notNull(ContainerUtil.getLastItem(GoDocumentationProvider.getAfterComments(spec)), toDelete);
      PsiElement next = end.getNextSibling(), prev = toDelete.getPrevSibling();
      // A following semicolon, written or synthetic, is taken along only when something larger
      // than the spec is deleted.
      boolean line = toDelete != spec && isSemicolon(next);
      // Preceding whitespace joins the range when a terminator is removed and the whitespace holds
      // no line break, like the space before y in x := 1; y := 2. It also joins whenever the
      // deleted element is a direct child of the file.
      boolean space = prev instanceof PsiWhiteSpace && (line && !prev.textContains('\n') || toDelete.getParent() instanceof GoFile);
      // A single deleteChildRange removes the element, its trailing part and the chosen whitespace
      // together.
      toDelete.getParent().deleteChildRange(space ? prev : toDelete, line ? next : end);
      return;
    }
    List<GoExpression> expressions = spec.getExpressionList();
    // With several names, the matching expression is deleted first, but only when names and
    // expressions pair one to one. In var a, b = 1, 2 deleting b also drops 2; in var a, b = f()
    // only b goes.
    if (expressions.size() == definitions.size()) deleteListItem(expressions.get(index), index);
    deleteListItem(definition, index);
  }

  /**
   * Deletes an item of a comma-separated list with the comma before it (or, for the first item,
   * the comma after it).
   */
  private static void deleteListItem(@NotNull PsiElement item, int index) {
    // Later items lose the comma before them and the first item loses the comma after it. In a, b,
    // c, deleting b leaves a, c and deleting a leaves b, c.
    PsiElement comma = index > 0 ? PsiTreeUtil.skipWhitespacesAndCommentsBackward(item)
                                 : PsiTreeUtil.skipWhitespacesAndCommentsForward(item);
    PsiElement parent = item.getParent();
    if (comma != null && comma.getNode().getElementType() == GoTypes.COMMA) {
      // The range from the comma to the item also covers the whitespace between them.
      if (index > 0) parent.deleteChildRange(comma, item);
      else parent.deleteChildRange(item, PsiTreeUtil.skipWhitespacesForward(comma) != null ? PsiTreeUtil.skipWhitespacesForward(comma).getPrevSibling() : comma);
    }
    else {
      // With no comma next to it, the item is removed alone.
      item.delete();
    }
  }

  /**
   * Deletes a type spec: with its semicolon from a group, or the whole declaration when it is the
   * only spec.
   */
  public static void deleteTypeSpec(@NotNull GoTypeDeclaration declaration, @NotNull GoTypeSpec typeSpec) {
    // type T int without parentheses is removed whole, together with its statement wrapper inside
    // a function. In a group, type ( A int; B string ), only the spec goes.
    if (declaration.getTypeSpecList().size() == 1 && declaration.getLparen() == null) {
      PsiElement parent = declaration.getParent();
      (parent instanceof GoDeclarationStatement ? parent : declaration).delete();
      return;
    }
    PsiElement next = PsiTreeUtil.skipWhitespacesAndCommentsForward(typeSpec);
    // In a group the separator after the spec goes with it, so no stray semicolon is left behind.
    if (next != null && isSemicolon(next)) declaration.deleteChildRange(typeSpec, next);
    else typeSpec.delete();
  }

  public static boolean isSemicolon(@Nullable PsiElement element) {
    IElementType type = element != null ? element.getNode().getElementType() : null;
    // Both the written SEMICOLON and SEMICOLON_SYNTHETIC token types count; a null element gives
    // false.
    return type == GoTypes.SEMICOLON || type == GoTypes.SEMICOLON_SYNTHETIC;
  }

  /**
   * Adds "name type = value" to a var declaration, before the anchor spec or last; a declaration
   * without parentheses gets them.
   */
  @NotNull
  public static GoVarSpec addSpec(@NotNull GoVarDeclaration declaration, @NotNull String name, @Nullable String type,
                                  @Nullable String value, @Nullable GoVarSpec anchor) {
    // The spec text is built piece by piece: name x, type int and value 1 give x int = 1; without
    // a type the text is x = 1, and without a value x int.
    String specText = name + (type != null ? " " + type : "") + (value != null ? " = " + value : "");
    // An unparenthesized var x = 1 cannot hold a second spec. The whole declaration is rewritten
    // as a group with the new spec before the anchor, or at the end when there is no anchor, and
    // the parsed result replaces the old declaration.
    if (declaration.getLparen() == null) {
      StringBuilder text = new StringBuilder("(\n");
      for (GoVarSpec spec : declaration.getVarSpecList()) {
        // The anchor must be one of the declaration's specs; otherwise the new text is never
        // written and the search below throws.
        if (spec == anchor) text.append(specText).append("\n");
        text.append(spec.getText()).append("\n");
      }
      if (anchor == null) text.append(specText).append("\n");
      GoVarDeclaration replacement = (GoVarDeclaration)declaration.replace(
        GoElementFactory.createVarDeclaration(declaration.getProject(), text.append(")").toString()));
      // The replacement is new PSI, so the added spec is found again as the first spec whose text
      // equals the new text.
      for (GoVarSpec spec : replacement.getVarSpecList()) {
        if (spec.getText().equals(specText)) return spec;
      }
      throw new IllegalStateException("The new spec is missing: " + replacement.getText());
    }
    // A group already exists: the spec is parsed inside a throwaway group, inserted before the
    // anchor or before the closing parenthesis, and followed by a new line so that each spec keeps
    // its own line.
    GoVarDeclaration created = GoElementFactory.createVarDeclaration(declaration.getProject(), "(\n" + specText + "\n)");
    GoVarSpec newSpec = created.getVarSpecList().get(0);
    PsiElement before = anchor != null ? anchor : declaration.getRparen();
    // addBefore returns the element now in the real declaration, so that element is returned
    // rather than the parsed one.
    GoVarSpec added = (GoVarSpec)declaration.addBefore(newSpec, before);
    declaration.addBefore(GoElementFactory.createNewLine(declaration.getProject()), before);
    return added;
  }

  public static boolean isTypeAlias(@NotNull GoTypeSpec typeSpec) {
    // type A = B has an assign token, while type A B has none.
    return typeSpec.getAssign() != null;
  }

  @Nullable
  public static GoType getReceiverType(@NotNull GoMethodDeclaration method) {
    GoReceiver receiver = method.getReceiver();
    return receiver != null ? receiver.getType() : null;
  }

  public static boolean isVariadic(@NotNull GoParameters parameters) {
    return ContainerUtil.exists(parameters.getParameterDeclarationList(), GoParameterDeclaration::isVariadic);
  }

  public static boolean isVariadic(@NotNull GoParameterDeclaration declaration) {
    return declaration.getTripleDot() != null;
  }

  public static boolean isVariadic(@NotNull GoParamDefinition definition) {
    PsiElement parent = definition.getParent();
    // A name is variadic only through its group; a definition whose parent is not a parameter
    // declaration is not variadic.
    return parent instanceof GoParameterDeclaration && ((GoParameterDeclaration)parent).isVariadic();
  }

  public static boolean isVariadic(@NotNull GoArgumentList argumentList) {
    // The ... in a call such as f(xs...).
    return argumentList.getTripleDot() != null;
  }

  public static boolean isVoid(@NotNull GoResult result) {
    // A single unparenthesized result type is never void. A parenthesized list with no
    // declarations, or no list at all, means no results.
    if (result.getType() != null) return false;
    GoParameters parameters = result.getParameters();
    return parameters == null || parameters.getParameterDeclarationList().isEmpty();
  }

  public static boolean isArray(@NotNull GoArrayOrSliceType type) {
    // [3]int has a length expression and [...]int a ..., so both are arrays; []int has neither and
    // is a slice.
    return type.getExpression() != null || type.getTripleDot() != null;
  }

  /**
   * The methods an interface declares itself; embedded interfaces are not expanded.
   */
  @NotNull
  public static List<GoMethodSpec> getMethods(@NotNull GoInterfaceType interfaceType) {
    // Entries without an identifier are embedded interfaces, so they are filtered out.
    return ContainerUtil.filter(interfaceType.getMethodSpecList(), spec -> spec.getIdentifier() != null);
  }

  /**
   * The fields of a struct in their order: named ones and embedded ones.
   */
  @NotNull
  public static List<GoNamedElement> getFieldDefinitions(@NotNull GoStructType structType) {
    List<GoNamedElement> result = new ArrayList<>();
    for (GoFieldDeclaration declaration : structType.getFieldDeclarationList()) {
      // Each declaration adds its names, as in a, b int, followed by its embedded field if it has
      // one, so source order is kept.
      result.addAll(declaration.getFieldDefinitionList());
      ContainerUtil.addIfNotNull(result, declaration.getAnonymousFieldDefinition());
    }
    return result;
  }

  @Nullable
  public static GoTypeReferenceExpression getTypeReferenceExpression(@NotNull GoAnonymousFieldDefinition definition) {
    GoType type = definition.getType();
    // An embedded *T is reduced to T so that the reference names the embedded type; only one
    // pointer level is stripped.
    if (type instanceof GoPointerType) type = ((GoPointerType)type).getType();
    return type != null ? type.getTypeReferenceExpression() : null;
  }

  @Nullable
  public static PsiElement getIdentifier(@NotNull GoAnonymousFieldDefinition definition) {
    // An embedded field is named by the identifier of its type name: an embedded *Buffer is named
    // Buffer.
    GoTypeReferenceExpression reference = definition.getTypeReferenceExpression();
    return reference != null ? reference.getIdentifier() : null;
  }

  @Nullable
  public static GoTypeReferenceExpression getTypeReferenceExpression(@NotNull GoCompositeLit compositeLit) {
    GoType type = compositeLit.getType();
    return type != null ? type.getTypeReferenceExpression() : null;
  }

  @Nullable
  public static PsiElement getOperator(@NotNull GoUnaryExpr unaryExpr) {
    PsiElement first = unaryExpr.getFirstChild();
    // The operator is the first child when that child is a token; a leading whitespace or comment
    // leaf does not count, and a first child that is an expression gives null.
    return first instanceof LeafPsiElement && !(first instanceof PsiWhiteSpace || first instanceof PsiComment) ? first : null;
  }

  @Nullable
  public static GoQualifier getQualifier(@NotNull GoReferenceExpression referenceExpression) {
    PsiElement first = referenceExpression.getFirstChild();
    // In a.b the first child a is an expression and is the qualifier; an unqualified name starts
    // with its identifier token and gets null.
    return first instanceof GoExpression ? (GoExpression)first : null;
  }

  @Nullable
  public static GoQualifier getQualifier(@NotNull GoFieldName fieldName) {
    // Field names in composite literals and label references take no qualifier, so these two
    // methods return null every time.
    return null;
  }

  @Nullable
  public static GoQualifier getQualifier(@NotNull GoLabelRef labelRef) {
    return null;
  }

  @Nullable
  public static GoExpression getExpression(@NotNull GoIndexOrSliceExpr indexExpr) {
    // The first expression is the one being indexed: a in a[i], s in s[lo:hi].
    return ContainerUtil.getFirstItem(indexExpr.getExpressionList());
  }

  /**
   * The index, or the low, high and max bounds of a slice expression, by their place between the
   * colons.
   */
  @NotNull
  public static Trinity<GoExpression, GoExpression, GoExpression> getIndices(@NotNull GoIndexOrSliceExpr indexExpr) {
    GoExpression[] parts = new GoExpression[3];
    // The part stays -1 until the opening bracket, so the indexed expression before [ is not taken
    // as a part.
    int part = -1;
    for (PsiElement child = indexExpr.getFirstChild(); child != null; child = child.getNextSibling()) {
      IElementType type = child.getNode().getElementType();
      // Each colon moves on to the next part, up to part 2, and an expression fills its part only
      // while that part is empty. s[1:3:5] gives 1, 3 and 5; s[:3] leaves part 0 null and sets
      // part 1 to 3; s[i] sets only part 0.
      if (type == GoTypes.LBRACK) part = 0;
      else if (type == GoTypes.COLON && part >= 0 && part < 2) part++;
      else if (child instanceof GoExpression && part >= 0 && parts[part] == null) parts[part] = (GoExpression)child;
    }
    return Trinity.create(parts[0], parts[1], parts[2]);
  }

  @Nullable
  public static GoExpression getCondition(@NotNull GoIfStatement ifStatement) {
    return ifStatement.getExpression();
  }

  @Nullable
  public static GoStatement getInitStatement(@NotNull GoIfStatement ifStatement) {
    // The statement before the condition counts as the init statement only when the separating
    // semicolon is there: x := f() in if x := f(); x > 0.
    return ifStatement.getSemicolon() != null ? ifStatement.getStatement() : null;
  }

  @Nullable
  public static GoExpression getCondition(@NotNull GoExprSwitchStatement switchStatement) {
    return switchStatement.getExpression();
  }

  @Nullable
  public static GoStatement getInitStatement(@NotNull GoForClause forClause) {
    return statementInPart(forClause, 0);
  }

  @Nullable
  public static GoStatement getPostStatement(@NotNull GoForClause forClause) {
    return statementInPart(forClause, 2);
  }

  /**
   * The statement of one of the three parts of a for clause, which the semicolons separate.
   */
  @Nullable
  private static GoStatement statementInPart(@NotNull GoForClause forClause, int part) {
    // Semicolons are counted to place each statement in a part. In for i := 0; i < n; i++, the
    // init comes before the first semicolon (part 0) and the post after the second (part 2); part
    // 1 holds the condition.
    int current = 0;
    for (PsiElement child = forClause.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (isSemicolon(child)) current++;
      else if (child instanceof GoStatement && current == part) return (GoStatement)child;
    }
    return null;
  }

  // Resolve.

  private static final Key<PsiElement> CONTEXT = Key.create("GO_CONTEXT");
  private static final Key<PsiElement> CURRENT_ELEMENT = Key.create("GO_CURRENT_ELEMENT");
  /**
   * There are separate cache keys for the value and pointer forms, so T.m and (*T).m of the same
   * method cache different types.
   */
  private static final Key<GoType> METHOD_EXPRESSION_TYPE = Key.create("GO_METHOD_EXPRESSION_TYPE");
  private static final Key<GoType> POINTER_METHOD_EXPRESSION_TYPE = Key.create("GO_POINTER_METHOD_EXPRESSION_TYPE");

  @NotNull
  public static ResolveState createContextOnElement(@NotNull PsiElement element) {
    // Starts a resolve state that carries the element a lookup is made from; getContextElement
    // reads it back, and a null state gives null.
    return ResolveState.initial().put(CONTEXT, element);
  }

  @Nullable
  public static PsiElement getContextElement(@Nullable ResolveState state) {
    return state != null ? state.get(CONTEXT) : null;
  }

  @Nullable
  public static PsiElement getCurrentElement(@Nullable ResolveState state) {
    return state != null ? state.get(CURRENT_ELEMENT) : null;
  }

  @NotNull
  public static PsiReference getReference(@NotNull GoReferenceExpressionBase element) {
    return new GoReference(element);
  }

  @Nullable
  public static PsiElement resolve(@NotNull GoReferenceExpressionBase element) {
    return element.getReference() != null ? element.getReference().resolve() : null;
  }

  @NotNull
  public static PsiReference getReference(@NotNull GoVarDefinition definition) {
    return new GoVarReference(definition);
  }

  /**
   * The type a type name denotes: the spec type of the type spec it names.
   */
  @Nullable
  public static GoType resolveType(@NotNull GoTypeReferenceExpression reference, @Nullable ResolveState context) {
    PsiElement target = reference.resolve();
    // Only a target that is a type spec has a type; a reference that resolves to anything else, or
    // to nothing, gives null.
    return target instanceof GoTypeSpec ? ((GoTypeSpec)target).getSpecType() : null;
  }

  @NotNull
  public static Collection<GoPackage> resolve(@NotNull GoImportSpec importSpec, @Nullable ResolveState context) {
    String path = importSpec.getPath();
    // An import without a path resolves to nothing. Otherwise the path is looked up for the
    // importing element's module, with the import spec as the context element.
    if (path == null) return Collections.emptyList();
    return GoPackageUtil.findByImportPath(path, importSpec.getProject(), GoUtil.module(importSpec), createContextOnElement(importSpec));
  }

  /**
   * The name an import is known by in its file: its alias, else the name of the imported package,
   * else the last element of the path. Null for dot and blank imports.
   */
  @Nullable
  public static String getLocalPackageName(@NotNull GoImportSpec importSpec) {
    String alias = importSpec.getAlias();
    // Dot and blank imports bring no name into the file, so they give null even though they have
    // an alias.
    if (alias != null) return alias.equals(".") || alias.equals("_") ? null : alias;
    // the external test package of the directory (io_test beside io) is no name an import gives
    for (GoPackage aPackage : importSpec.resolve(null)) if (!aPackage.getName().endsWith("_test")) return aPackage.getName();
    // Used when no non-test package resolves: the path a/b/c gives c, and a path without a slash
    // is used whole.
    String path = importSpec.getPath();
    return path != null ? path.substring(path.lastIndexOf('/') + 1) : null;
  }

  /**
   * The functions, types, variables and constants a file declares at top level, by name.
   */
  @NotNull
  public static Map<String, GoNamedElement> getTopLevelDeclarations(@NotNull GoFile file) {
    // Cached per file and rebuilt when the file changes. Functions and types are entered before
    // vars and consts, and putIfAbsent keeps the first entry, so a function and a var with the
    // same name map to the function. Elements without a name are skipped.
    return CachedValuesManager.getCachedValue(file, () -> {
      Map<String, GoNamedElement> result = new HashMap<>();
      for (GoNamedElement element : ContainerUtil.<GoNamedElement>concat(file.getFunctions(), file.getTypes())) {
        if (element.getName() != null) result.putIfAbsent(element.getName(), element);
      }
      for (GoNamedElement element : ContainerUtil.<GoNamedElement>concat(file.getVars(), file.getConsts())) {
        if (element.getName() != null) result.putIfAbsent(element.getName(), element);
      }
      return CachedValueProvider.Result.create(result, file);
    });
  }

  /**
   * The file of the universe scope: builtin/builtin.go of the SDK.
   */
  @Nullable
  public static GoFile getBuiltinFile(@NotNull PsiElement context) {
    // Found through the SDK of the element's module. A missing source directory, a missing
    // builtin.go, or a file that is not Go gives null.
    VirtualFile sources = GoSdkService.getInstance(context.getProject()).getSdk(GoUtil.module(context)).getSrcDir();
    VirtualFile builtin = sources != null ? sources.findFileByRelativePath("builtin/builtin.go") : null;
    PsiFile file = builtin != null ? context.getManager().findFile(builtin) : null;
    return file instanceof GoFile ? (GoFile)file : null;
  }

  public static boolean isBuiltinFile(@Nullable PsiFile file) {
    // The original file is used so that copies of the builtin file also count.
    VirtualFile virtualFile = file instanceof GoFile ? file.getOriginalFile().getVirtualFile() : null;
    // All three checks must hold: the file is named builtin.go, lies in a directory named builtin,
    // and declares package builtin. A user file named builtin.go elsewhere does not count.
    return virtualFile != null && virtualFile.getName().equals("builtin.go") && virtualFile.getParent() != null &&
           virtualFile.getParent().getName().equals("builtin") && "builtin".equals(((GoFile)file).getPackageName());
  }

  /**
   * Declared in the universe scope.
   */
  public static boolean builtin(@Nullable PsiElement element) {
    return element != null && isBuiltinFile(element.getContainingFile());
  }

  /**
   * A predeclared type such as int or string.
   */
  @Nullable
  public static GoType getBuiltinType(@NotNull String name, @NotNull PsiElement context) {
    GoFile builtin = getBuiltinFile(context);
    // Looks the name up among the builtin file's top-level declarations; only a type spec gives a
    // type, so a lookup of len gives null.
    GoNamedElement spec = builtin != null ? getTopLevelDeclarations(builtin).get(name) : null;
    GoSpecType specType = spec instanceof GoTypeSpec ? ((GoTypeSpec)spec).getSpecType() : null;
    // "type int int": the name as a type, as a declared type names it.
    GoType named = specType != null ? specType.getType() : null;
    // For type int int, the inner int is returned: a type reference whose text equals the name.
    // Otherwise, as for an alias whose written type has another name, the spec type is returned.
    return named != null && named.getTypeReferenceExpression() != null && name.equals(named.getText()) ? named : specType;
  }

  @Nullable
  public static GoExpression unwrapParentheses(@Nullable GoExpression expression) {
    // ((x)) gives x; a null input, or parentheses with nothing inside, gives null.
    GoExpression result = expression;
    while (result instanceof GoParenthesesExpr) result = ((GoParenthesesExpr)result).getExpression();
    return result;
  }

  @Nullable
  public static GoBlock getBlock(@NotNull GoSignatureOwner owner) {
    // Function and method declarations and function literals have bodies; other signature owners,
    // such as function types, give null.
    if (owner instanceof GoFunctionOrMethodDeclaration) return ((GoFunctionOrMethodDeclaration)owner).getBlock();
    if (owner instanceof GoFunctionLit) return ((GoFunctionLit)owner).getBlock();
    return null;
  }

  /**
   * The type spec a type names, following aliases; null for other types.
   */
  @Nullable
  public static GoTypeSpec getTypeSpecSafe(@Nullable GoType type) {
    // A spec type is the type as written in its type spec, so the spec is its parent. Other types
    // resolve through their own resolve, with the type itself as context. Null gives null.
    if (type instanceof GoSpecType) return ObjectUtils.tryCast(type.getParent(), GoTypeSpec.class);
    PsiElement target = type != null ? type.resolve(type) : null;
    return target instanceof GoTypeSpec ? (GoTypeSpec)target : null;
  }

  /**
   * The type of the values of a literal value: its composite literal's type, or for an elided
   * inner literal the element (or key) type of the enclosing literal, without pointers.
   */
  @Nullable
  public static GoType getUnwrappedTypeOfLiteralValue(@NotNull GoLiteralValue literalValue) {
    PsiElement parent = literalValue.getParent();
    GoType type = null;
    // In []Point{{1, 2}}, the inner {1, 2} has no type of its own and gets the element type Point
    // of the outer literal's underlying slice type. Inside a map literal, a key gets K and a value
    // gets V. Nested elided literals are handled by recursing outward.
    if (parent instanceof GoCompositeLit) {
      type = ((GoCompositeLit)parent).getType();
    }
    else if (parent instanceof GoValue || parent instanceof GoKey) {
      GoLiteralValue outer = PsiTreeUtil.getParentOfType(parent, GoLiteralValue.class);
      GoType outerType = outer != null ? getUnwrappedTypeOfLiteralValue(outer) : null;
      GoType underlying = outerType != null ? outerType.getUnderlyingType(literalValue) : null;
      if (underlying instanceof GoArrayOrSliceType) type = ((GoArrayOrSliceType)underlying).getType();
      else if (underlying instanceof GoMapType) type = parent instanceof GoKey ? ((GoMapType)underlying).getKeyType() : ((GoMapType)underlying).getValueType();
    }
    while (type instanceof GoPointerType) type = ((GoPointerType)type).getType();
    // Pointer element types are reduced before returning, so the inner literals of []*Point{{1,
    // 2}} also get Point.
    return type;
  }

  // Members of types.

  /**
   * The methods declared with the type spec as receiver, in its package.
   */
  @NotNull
  public static List<GoMethodDeclaration> getMethodDeclarations(@NotNull GoTypeSpec typeSpec) {
    GoFile file = typeSpec.getContainingFile();
    String name = typeSpec.getName();
    // Go only allows methods on package-level types, so a type spec inside a function, or one
    // without a name or file, has none.
    if (file == null || name == null || !(typeSpec.getParent() instanceof GoTypeDeclaration) ||
        !(typeSpec.getParent().getParent() instanceof GoFile)) {
      return Collections.emptyList();
    }
    List<GoMethodDeclaration> result = new ArrayList<>();
    Collection<GoPackage> packages = GoPackageUtil.packagesOf(file);
    // The search covers the files of the first package that GoPackageUtil.packagesOf returns, or
    // the file alone when that collection is empty.
    List<GoFile> files = packages.isEmpty() ? Collections.singletonList(file) : ContainerUtil.getFirstItem(packages).files();
    for (GoFile f : files) {
      for (GoMethodDeclaration method : f.getMethods()) {
        // Methods match by the text of the receiver's type name, so func (p *Point) m() matches
        // type spec Point.
        if (name.equals(getReceiverTypeName(method))) result.add(method);
      }
    }
    return result;
  }

  @Nullable
  private static String getReceiverTypeName(@NotNull GoMethodDeclaration method) {
    GoType type = method.getReceiverType();
    // Any mix of pointers and parentheses is stripped, so *Point and (*Point) both give Point.
    while (type instanceof GoPointerType || type instanceof GoParType) {
      type = type instanceof GoPointerType ? ((GoPointerType)type).getType() : ((GoParType)type).getType();
    }
    GoTypeReferenceExpression reference = type != null ? type.getTypeReferenceExpression() : null;
    return reference != null && reference.getIdentifier() != null ? reference.getIdentifier().getText() : null;
  }

  @Nullable
  public static GoMethodDeclaration findMethod(@NotNull GoTypeSpec typeSpec, @NotNull String name) {
    for (GoMethodDeclaration method : getMethodDeclarations(typeSpec)) {
      // Returns the first method of that name in file order.
      if (name.equals(method.getName())) return method;
    }
    return null;
  }

  @Nullable
  public static GoNamedElement findField(@NotNull GoStructType structType, @NotNull String name) {
    // Searches the named and embedded fields in declaration order without descending into embedded
    // structs; findMember does the promotion.
    for (GoNamedElement field : structType.getFieldDefinitions()) {
      if (name.equals(field.getName())) return field;
    }
    return null;
  }

  /**
   * A field or method of a type by name, with the ones of embedded fields promoted: the least
   * deep one wins.
   */
  @Nullable
  public static PsiElement findMember(@NotNull GoType type, @NotNull String name, @Nullable PsiElement context) {
    // Breadth-first search by embedding depth: level holds the types on the current depth, and
    // next collects the embedded field types for the next depth. At equal depth the first match
    // found wins.
    List<GoType> level = Collections.singletonList(type);
    // Type specs already searched are skipped, which stops cycles such as type A struct{ *B }
    // together with type B struct{ *A }.
    Set<GoTypeSpec> visited = new HashSet<>();
    // The type itself and at most 15 further levels of embedding are searched; beyond that the
    // member counts as not found.
    for (int depth = 0; depth < 16 && !level.isEmpty(); depth++) {
      List<GoType> next = new ArrayList<>();
      for (GoType t : level) {
        // A pointer is searched as its pointee, so *T finds the methods and fields of T.
        GoType base = t instanceof GoPointerType ? ((GoPointerType)t).getType() : t;
        if (base == null) continue;
        GoTypeSpec spec = getTypeSpecSafe(base);
        if (spec != null) {
          if (!visited.add(spec)) continue;
          // Methods declared on the named type are checked before its fields on the same depth.
          GoMethodDeclaration method = findMethod(spec, name);
          if (method != null) return method;
        }
        GoType underlying = base.getUnderlyingType(context);
        // Interface types are searched through getAllMethods.
        if (underlying instanceof GoInterfaceType) {
          GoMethodSpec method = ContainerUtil.find(((GoInterfaceType)underlying).getAllMethods(), m -> name.equals(m.getName()));
          if (method != null) return method;
        }
        else if (underlying instanceof GoStructType) {
          // A field of that name on this level returns at once, and embedded fields are queued for
          // the next level. In type Outer struct{ Inner; X int }, where Inner has its own X,
          // Outer's X is found at depth 0.
          for (GoNamedElement field : ((GoStructType)underlying).getFieldDefinitions()) {
            if (name.equals(field.getName())) return field;
            if (field instanceof GoAnonymousFieldDefinition) ContainerUtil.addIfNotNull(next, ((GoAnonymousFieldDefinition)field).getType());
          }
        }
      }
      level = next;
    }
    return null;
  }

  // Types.

  /**
   * The type of what a call of the signature gives: its one result type, the list of several,
   * or void.
   */
  @NotNull
  public static GoType getResultType(@NotNull GoSignature signature) {
    GoResult result = signature.getResult();
    // No result at all gives a light void type tied to the signature.
    if (result == null) return new GoLightType.LightVoidType(signature);
    // A single unparenthesized result, as in func() int, is returned as it is.
    if (result.getType() != null) return result.getType();
    List<GoType> types = new ArrayList<>();
    GoParameters parameters = result.getParameters();
    for (GoParameterDeclaration declaration : parameters != null ? parameters.getParameterDeclarationList() : Collections.<GoParameterDeclaration>emptyList()) {
      // Each group adds its type once per name, or once when it has no names: (a, b int, error)
      // gives int, int, error. A group without a type adds nothing.
      for (int i = Math.max(1, declaration.getParamDefinitionList().size()); i > 0; i--) ContainerUtil.addIfNotNull(types, declaration.getType());
    }
    if (types.isEmpty()) return new GoLightType.LightVoidType(signature);
    // One type alone, as in (n int), is returned itself. Several types become a light type list,
    // which getVarType indexes for var a, b = f().
    return types.size() == 1 ? types.get(0) : new GoLightType.LightTypeList(signature, types);
  }

  @NotNull
  static GoType untyped(@NotNull PsiElement element, @NotNull String defaultType, @NotNull String kind, boolean numeric) {
    // The type of an untyped constant keeps its default type (int, float64 and so on) and a kind
    // name that untypedResult compares. Without a builtin file the default type is missing and a
    // void type is returned instead.
    GoType type = getBuiltinType(defaultType, element);
    if (type == null) return new GoLightType.LightVoidType(element);
    return numeric ? new GoLightType.LightUntypedNumericType(element, type, kind) : new GoLightType.LightUntypedType(element, type, kind);
  }

  /**
   * The type of an expression; untyped constants get a light untyped type.
   */
  @Nullable
  public static GoType getGoType(@NotNull GoExpression e, @Nullable ResolveState context) {
    // Parentheses are transparent: (x) has the type of x.
    if (e instanceof GoParenthesesExpr) {
      GoExpression inner = ((GoParenthesesExpr)e).getExpression();
      return inner != null ? inner.getGoType(context) : null;
    }
    if (e instanceof GoReferenceExpression) return getReferenceType((GoReferenceExpression)e, context);
    if (e instanceof GoStringLiteral) return untyped(e, "string", "string", false);
    if (e instanceof GoLiteral) {
      // Only the literal's first token decides: FLOAT gives untyped float with default float64,
      // FLOATI and DECIMALI untyped complex, CHAR untyped rune. INT, HEX, OCT, BIN and any other
      // token give untyped int.
      IElementType type = ((GoLiteral)e).getFirstChild().getNode().getElementType();
      if (type == GoTypes.FLOAT) return untyped(e, "float64", "float", true);
      if (type == GoTypes.FLOATI || type == GoTypes.DECIMALI) return untyped(e, "complex128", "complex", true);
      if (type == GoTypes.CHAR) return untyped(e, "rune", "rune", true);
      return untyped(e, "int", "int", true);
    }
    // Composite literals, conversions and type assertions carry their type as a child, so x.(T)
    // has type T.
    if (e instanceof GoCompositeLit) return ((GoCompositeLit)e).getType();
    if (e instanceof GoConversionExpr) return ((GoConversionExpr)e).getType();
    if (e instanceof GoTypeAssertionExpr) return ((GoTypeAssertionExpr)e).getType();
    // A function literal gets a light function type built from its own signature.
    if (e instanceof GoFunctionLit) return new GoLightType.LightFunctionType((GoFunctionLit)e);
    if (e instanceof GoCallExpr) return getCallType((GoCallExpr)e, context);
    if (e instanceof GoBuiltinCallExpr) {
      // For builtin calls with a type argument, new(T) gives *T as a light pointer type; other
      // such calls, such as make([]int, n), give the type argument itself.
      GoBuiltinArgumentList arguments = ((GoBuiltinCallExpr)e).getBuiltinArgumentList();
      GoType type = arguments != null ? arguments.getType() : null;
      GoReferenceExpression callee = ((GoBuiltinCallExpr)e).getExpression();
      return type != null && callee != null && "new".equals(callee.getText()) ? new GoLightType.LightPointerType(type) : type;
    }
    if (e instanceof GoIndexOrSliceExpr) return getIndexType((GoIndexOrSliceExpr)e, context);
    if (e instanceof GoUnaryExpr) return getUnaryType((GoUnaryExpr)e, context);
    // A conditional expression gives untyped bool, whatever its operands.
    if (e instanceof GoConditionalExpr) return untyped(e, "bool", "bool", false);
    if (e instanceof GoBinaryExpr) {
      GoExpression left = ((GoBinaryExpr)e).getLeft(), right = ((GoBinaryExpr)e).getRight();
      GoType leftType = left != null ? left.getGoType(context) : null;
      // A shift has the type of its left operand, as x << n has the type of x; && and || also take
      // the left type.
      if (e instanceof GoMulExpr && isShift(((GoBinaryExpr)e).getOperator()) || e instanceof GoAndExpr || e instanceof GoOrExpr) return leftType;
      GoType rightType = right != null ? right.getGoType(context) : null;
      // A typed left operand decides the type. An untyped left operand is combined with the right
      // one by untypedResult, so 1 + x with x int64 gives int64, and 1 + 2.5 gives untyped float.
      return leftType instanceof GoLightType.LightUntypedType && rightType != null ? untypedResult(leftType, rightType) : leftType;
    }
    return null;
  }

  static boolean isShift(@Nullable PsiElement operator) {
    IElementType type = operator != null ? operator.getNode().getElementType() : null;
    return type == GoTypes.SHIFT_LEFT || type == GoTypes.SHIFT_RIGHT;
  }

  /**
   * The type of an operation on an untyped left operand: the right operand's type when it is
   * typed, else the wider untyped kind (int, rune, float, complex).
   */
  @NotNull
  private static GoType untypedResult(@NotNull GoType left, @NotNull GoType right) {
    // A typed right operand wins: 1 + x has the type of x. Between two untyped kinds, the later
    // one in the list wins, so 'a' + 1.5 is untyped float. A kind outside the list ranks -1 and
    // loses against any listed kind.
    if (!(right instanceof GoLightType.LightUntypedType)) return right;
    List<String> kinds = List.of("int", "rune", "float", "complex");
    return kinds.indexOf(((GoLightType.LightUntypedType)right).getKind()) >
           kinds.indexOf(((GoLightType.LightUntypedType)left).getKind()) ? right : left;
  }

  @Nullable
  private static GoType getReferenceType(@NotNull GoReferenceExpression reference, @Nullable ResolveState context) {
    PsiElement target = reference.resolve();
    // nil has no type (the Type of its declaration only stands for one).
    if (GoExpressionUtil.isNil(target)) return null;
    PsiElement qualifier = reference.getQualifier();
    // A method reached through a type name, T.m or (*T).m, is a method expression, typed as a
    // function that takes the receiver first. A method reached through a value keeps its own
    // function type.
    if (target instanceof GoMethodDeclaration && getMethodExpressionTypeSpec(qualifier) != null) {
      return getMethodExpressionType((GoMethodDeclaration)target, ((GoExpression)qualifier).unwrapParentheses() instanceof GoUnaryExpr);
    }
    // In switch v := x.(type), a use of v inside a case clause with exactly one type has that
    // type: in case *T, v is *T. Clauses that list several types, case nil, and uses outside this
    // switch's clauses fall through to the guard variable's own type.
    if (target instanceof GoVarDefinition && target.getParent() instanceof GoTypeSwitchGuard) {
      GoTypeCaseClause clause = PsiTreeUtil.getParentOfType(reference, GoTypeCaseClause.class);
      GoType caseType = clause != null && clause.getParent() == target.getParent().getParent() ? clause.getType() : null;
      if (caseType != null && !(caseType instanceof GoTypeList) && !isNilType(caseType)) return caseType;
    }
    // Anything else takes the declared type of what it resolves to; an unresolved name gives null.
    return target instanceof GoTypeOwner ? ((GoTypeOwner)target).getGoType(context) : null;
  }

  /** The type T that the qualifier of a method expression names, as T or as (*T). */
  @Nullable
  public static GoTypeSpec getMethodExpressionTypeSpec(@Nullable PsiElement qualifier) {
    // Parentheses and one unary operator are removed, so (*T), *T and T all lead to T. The
    // qualifier must resolve to a type spec, so a value x in x.m gives null.
    GoExpression type = qualifier instanceof GoExpression ? ((GoExpression)qualifier).unwrapParentheses() : null;
    if (type instanceof GoUnaryExpr) type = ((GoUnaryExpr)type).getExpression();
    PsiElement target = type instanceof GoReferenceExpression ? ((GoReferenceExpression)type).resolve() : null;
    return ObjectUtils.tryCast(target, GoTypeSpec.class);
  }

  /**
   * The type of a method expression T.m or (*T).m: the method's function type with the receiver (*T for
   * the pointer's) as its first parameter, read where the method stands.
   */
  @Nullable
  private static GoType getMethodExpressionType(@NotNull GoMethodDeclaration method, boolean pointer) {
    GoReceiver receiver = method.getReceiver();
    GoSignature signature = method.getSignature();
    // Without a receiver type or a signature, no function type can be formed.
    if (receiver == null || receiver.getType() == null || signature == null) return null;
    List<GoParameterDeclaration> parameters = signature.getParameters().getParameterDeclarationList();
    // Go does not allow named and unnamed parameters to be mixed, so the receiver gets a name only
    // when the first parameter has one; a receiver without a name becomes _.
    boolean named = !parameters.isEmpty() && !parameters.get(0).getParamDefinitionList().isEmpty();
    // The extra star is added only for (*T).m on a value receiver; a method declared on *T keeps
    // its receiver type as written.
    String star = pointer && !(receiver.getType() instanceof GoPointerType) ? "*" : "";
    // Example: func (p Point) Scale(f float64) Point, taken as (*Point).Scale, gives the text
    // func(p *Point, f float64) Point {}.
    String text = "func(" + (named ? ObjectUtils.notNull(receiver.getName(), "_") + " " : "") + star + receiver.getType().getText() +
                  (parameters.isEmpty() ? "" : ", " + StringUtil.join(parameters, PsiElement::getText, ", ")) + ")" +
                  (signature.getResult() != null ? " " + signature.getResult().getText() : "") + " {}";
    // The literal is parsed in the method's context and its type is cached on the method, with one
    // key for the value form and one for the pointer form. The text is still built on every call,
    // before the cache lookup.
    return CachedValuesManager.getCachedValue(method, star.isEmpty() ? METHOD_EXPRESSION_TYPE : POINTER_METHOD_EXPRESSION_TYPE, () -> {
      GoExpression literal = GoCodeFragment.createExpression(method.getProject(), text, false, method, false).getExpression();
      return CachedValueProvider.Result.create(literal != null ? literal.getGoType(null) : null, method);
    });
  }

  private static boolean isNilType(@NotNull GoType type) {
    // A type written as the plain name nil, as in case nil of a type switch.
    return type.getTypeReferenceExpression() != null && "nil".equals(type.getText());
  }

  @Nullable
  private static GoType getCallType(@NotNull GoCallExpr call, @Nullable ResolveState context) {
    // A parenthesized callee such as (f)(x) is unwrapped first.
    GoExpression callee = unwrapParentheses(call.getExpression());
    PsiElement target = callee instanceof GoReferenceExpression ? ((GoReferenceExpression)callee).resolve() : null;
    // A call of a type name, T(x), is a conversion to T.
    if (target instanceof GoTypeSpec) return getConversionType(call, (GoReferenceExpression)callee, (GoTypeSpec)target);
    // Builtins whose result follows their arguments are special-cased: append takes the type of
    // its first argument, complex gives complex128, and real and imag give float64. Other builtins
    // fall through to their declared signature in the builtin file.
    if (target instanceof GoFunctionDeclaration && builtin(target)) {
      String name = ((GoFunctionDeclaration)target).getName();
      List<GoExpression> arguments = call.getArgumentList() != null ? call.getArgumentList().getExpressionList() : Collections.emptyList();
      if ("append".equals(name)) return arguments.isEmpty() ? null : arguments.get(0).getGoType(context);
      if ("complex".equals(name)) return getBuiltinType("complex128", call);
      if ("real".equals(name) || "imag".equals(name)) return getBuiltinType("float64", call);
    }
    // Otherwise the callee's type, followed to its underlying type, must be a function type whose
    // signature gives the result, as for a variable of type func() int.
    GoType calleeType = callee != null ? callee.getGoType(context) : null;
    GoType underlying = calleeType != null ? calleeType.getUnderlyingType(call) : null;
    if (underlying instanceof GoFunctionType && ((GoFunctionType)underlying).getSignature() != null) {
      return getResultType(((GoFunctionType)underlying).getSignature());
    }
    return null;
  }

  /**
   * The type a conversion T(x) converts to, as written (the name, resolving where the call stands),
   * like the declared types of variables; the spec's type when the name cannot stand as a type.
   */
  @Nullable
  private static GoType getConversionType(@NotNull GoCallExpr call, @NotNull GoReferenceExpression callee, @NotNull GoTypeSpec spec) {
    // The callee text is reparsed as T{} in the call's context, so the result is the type name as
    // written and resolved at the call. The result is cached on the call. When the fragment is not
    // a composite literal, the spec's type is used instead.
    GoType type = CachedValuesManager.getCachedValue(call, () -> {
      GoCodeFragment fragment = GoCodeFragment.createExpression(call.getProject(), callee.getText() + "{}", false, call, true);
      GoCompositeLit literal = ObjectUtils.tryCast(fragment.getExpression(), GoCompositeLit.class);
      return CachedValueProvider.Result.create(literal != null ? literal.getType() : null, call);
    });
    return type != null ? type : spec.getSpecType();
  }

  @Nullable
  private static GoType getIndexType(@NotNull GoIndexOrSliceExpr expression, @Nullable ResolveState context) {
    GoExpression base = expression.getExpression();
    GoType baseType = base != null ? base.getGoType(context) : null;
    GoType underlying = baseType != null ? baseType.getUnderlyingType(expression) : null;
    // A pointer whose pointee is an array or slice is indexed as that pointee: p[i] with p of type
    // *[3]int gives int.
    if (underlying instanceof GoPointerType) {
      GoType pointee = ((GoPointerType)underlying).getType();
      GoType pointeeUnderlying = pointee != null ? pointee.getUnderlyingType(expression) : null;
      if (pointeeUnderlying instanceof GoArrayOrSliceType) underlying = pointeeUnderlying;
    }
    // Any colon among the direct children makes this a slice expression, s[1:2], rather than an
    // index.
    boolean slice = expression.getNode().findChildByType(GoTypes.COLON) != null;
    if (underlying instanceof GoArrayOrSliceType) {
      GoType element = ((GoArrayOrSliceType)underlying).getType();
      // Indexing gives the element type. Slicing an array gives a light slice of the element type,
      // so a[1:2] with a [4]int is []int, while slicing a slice keeps the base type.
      if (!slice) return element;
      return ((GoArrayOrSliceType)underlying).isArray() && element != null ? new GoLightType.LightSliceType(element) : baseType;
    }
    if (underlying instanceof GoMapType) return ((GoMapType)underlying).getValueType();
    // A string indexes to byte and slices to the same string type.
    if (underlying != null && isBuiltinTypeNamed(underlying, "string")) return slice ? baseType : getBuiltinType("byte", expression);
    // An untyped string constant is matched by its kind: "abc"[0] is byte and "abc"[1:] is string.
    if (baseType instanceof GoLightType.LightUntypedType && "string".equals(((GoLightType.LightUntypedType)baseType).getKind())) {
      return slice ? getBuiltinType("string", expression) : getBuiltinType("byte", expression);
    }
    return null;
  }

  @Nullable
  private static GoType getUnaryType(@NotNull GoUnaryExpr unary, @Nullable ResolveState context) {
    GoExpression operand = unary.getExpression();
    GoType type = operand != null ? operand.getGoType(context) : null;
    // An operand without a known type gives null.
    if (type == null) return null;
    // &x is *T for x of type T, built as a light pointer type.
    if (unary.getBitAnd() != null) return new GoLightType.LightPointerType(type);
    if (unary.getNot() != null) return type;
    GoType underlying = type.getUnderlyingType(unary);
    // *p gives the pointee when p's underlying type is a pointer, and null otherwise.
    if (unary.getMul() != null) return underlying instanceof GoPointerType ? ((GoPointerType)underlying).getType() : null;
    // <-ch gives the channel's element type; receiving from anything that is not a channel gives
    // null.
    if (unary.getArrow() != null) return underlying instanceof GoChannelType ? ((GoChannelType)underlying).getType() : null;
    // Other operators, such as -x and ^x, keep the operand's type.
    return type;
  }

  /**
   * The type of a declared name.
   */
  @Nullable
  public static GoType getGoType(@NotNull GoNamedElement element, @Nullable ResolveState context) {
    // A type name's type is its spec type, which getUnderlyingType then follows.
    if (element instanceof GoTypeSpec) return ((GoTypeSpec)element).getSpecType();
    // Functions, methods and other signature owners get a light function type.
    if (element instanceof GoSignatureOwner) return new GoLightType.LightFunctionType((GoSignatureOwner)element);
    if (element instanceof GoReceiver) return ((GoReceiver)element).getType();
    if (element instanceof GoAnonymousFieldDefinition) return ((GoAnonymousFieldDefinition)element).getType();
    // Named fields share the type of their declaration: in x, y int, both are int.
    if (element instanceof GoFieldDefinition) {
      GoFieldDeclaration declaration = ObjectUtils.tryCast(element.getParent(), GoFieldDeclaration.class);
      return declaration != null ? declaration.getType() : null;
    }
    if (element instanceof GoParamDefinition) {
      GoParameterDeclaration declaration = ObjectUtils.tryCast(element.getParent(), GoParameterDeclaration.class);
      GoType type = declaration != null ? declaration.getType() : null;
      // A variadic parameter args ...string is seen inside the body as []string, so it gets a
      // light slice type.
      return type != null && declaration.isVariadic() ? new GoLightType.LightSliceType(type) : type;
    }
    if (element instanceof GoConstDefinition) {
      GoConstSpec spec = ObjectUtils.tryCast(element.getParent(), GoConstSpec.class);
      // An explicit type on the constant's own spec wins; otherwise the type of the spec that
      // supplies the repeated expression is used. In const ( A Weekday = iota; B ), B is Weekday.
      if (spec != null && spec.getType() != null) return spec.getType();
      GoExpression expression = ((GoConstDefinition)element).findExpression();
      GoConstSpec expressionSpec = expression != null ? PsiTreeUtil.getParentOfType(expression, GoConstSpec.class) : null;
      if (expressionSpec != null && expressionSpec.getType() != null) return expressionSpec.getType();
      // Null when asked for again while it is computed: "const a = a + 1" has none.
      return expression != null ? RecursionManager.doPreventingRecursion(element, false, () -> expression.getGoType(context)) : null;
    }
    if (element instanceof GoVarDefinition) {
      // Null when asked for again while it is computed: "var a = a + 1" has none.
      return RecursionManager.doPreventingRecursion(element, false, () -> getVarType((GoVarDefinition)element, context));
    }
    // Named elements of other kinds get null.
    return null;
  }

  @Nullable
  private static GoType getVarType(@NotNull GoVarDefinition definition, @Nullable ResolveState context) {
    PsiElement parent = definition.getParent();
    // The guard variable of switch v := x.(type) itself has the type of x, with the assertion
    // unwrapped; the per-clause types are applied in getReferenceType.
    if (parent instanceof GoTypeSwitchGuard) {
      GoExpression expression = ((GoTypeSwitchGuard)parent).getExpression();
      if (expression instanceof GoTypeAssertionExpr) expression = ((GoTypeAssertionExpr)expression).getExpression();
      return expression != null ? expression.getGoType(context) : null;
    }
    if (!(parent instanceof GoVarSpec)) return null;
    GoVarSpec spec = (GoVarSpec)parent;
    // The name's position in the spec selects among the values below; it is -1 when the name is
    // not found.
    int index = spec.getVarDefinitionList().indexOf(definition);
    if (spec instanceof GoRangeClause) {
      GoExpression range = ((GoRangeClause)spec).getRangeExpression();
      GoType rangeType = range != null ? range.getGoType(context) : null;
      GoType underlying = rangeType != null ? rangeType.getUnderlyingType(definition) : null;
      // A pointer to a collection is ranged over as that collection.
      if (underlying instanceof GoPointerType && ((GoPointerType)underlying).getType() != null) {
        underlying = ((GoPointerType)underlying).getType().getUnderlyingType(definition);
      }
      // In for k, v := range m, k gets the key type and v the value type.
      if (underlying instanceof GoMapType) return index == 0 ? ((GoMapType)underlying).getKeyType() : ((GoMapType)underlying).getValueType();
      // Over a channel, each name gets the element type.
      if (underlying instanceof GoChannelType) return ((GoChannelType)underlying).getType();
      // Over an array or slice, the first name is the int index and the second gets the element
      // type.
      if (underlying instanceof GoArrayOrSliceType) return index == 0 ? getBuiltinType("int", definition) : ((GoArrayOrSliceType)underlying).getType();
      // Over a string, typed or untyped, the first name is the int byte index and the second a
      // rune.
      if (underlying != null && (isBuiltinTypeNamed(underlying, "string") ||
                                 underlying instanceof GoLightType.LightUntypedType && "string".equals(((GoLightType.LightUntypedType)underlying).getKind()))) {
        return getBuiltinType(index == 0 ? "int" : "rune", definition);
      }
      // Over a typed integer, as in for i := range n, the first name is int. Everything else,
      // untyped constants included, gives null.
      return underlying != null && index == 0 && !(underlying instanceof GoLightType.LightUntypedType) &&
             GoTypeUtil.isIntegerType(underlying, definition) ? getBuiltinType("int", definition) : null;
    }
    // An explicit type on the spec, as in var a, b int, applies to each name.
    if (spec.getType() != null) return spec.getType();
    List<GoExpression> expressions = spec.getRightExpressionsList();
    // With one expression per name, each name takes its expression's type, and untyped constants
    // turn into their default type: in var x, y = 1, 1.5, x is int and y float64.
    if (expressions.size() == spec.getVarDefinitionList().size() && index >= 0) {
      GoType type = expressions.get(index).getGoType(context);
      return type instanceof GoLightType.LightUntypedType ? ((GoLightType.LightUntypedType)type).getDefaultType() : type;
    }
    // Otherwise only a single right-side expression is handled; any other mismatch in counts gives
    // null.
    if (expressions.size() != 1) return null;
    GoExpression expression = unwrapParentheses(expressions.get(0));
    // The second name in the comma-ok forms var v, ok = m[k], x.(T) or <-ch, and in a receive
    // statement, is bool.
    if (index == 1 && (expression instanceof GoIndexOrSliceExpr || expression instanceof GoTypeAssertionExpr ||
                       expression instanceof GoUnaryExpr && ((GoUnaryExpr)expression).getArrow() != null ||
                       spec instanceof GoRecvStatement)) {
      return getBuiltinType("bool", definition);
    }
    GoType type = expression != null ? expression.getGoType(context) : null;
    // var a, b = f(), with f returning (int, error), takes the type at the name's position from
    // the type list.
    if (type instanceof GoTypeList) {
      List<GoType> types = ((GoTypeList)type).getTypeList();
      return index >= 0 && index < types.size() ? types.get(index) : null;
    }
    // A single-valued right side types only the first name.
    return index == 0 ? type : null;
  }

  /**
   * The type is the predeclared type of that name, after aliases.
   */
  public static boolean isBuiltinTypeNamed(@Nullable GoType type, @NotNull String name) {
    // A builtin alias is followed before names are compared, so a type declared as type byte =
    // uint8 matches the name uint8. Types not declared in the builtin file never match.
    GoTypeSpec spec = getTypeSpecSafe(type);
    if (spec != null && builtin(spec) && spec.isTypeAlias() && spec.getSpecType() != null && spec.getSpecType().getType() != null) {
      return isBuiltinTypeNamed(spec.getSpecType().getType(), name);
    }
    return spec != null && builtin(spec) && name.equals(spec.getName());
  }

  /**
   * The type with names followed to what they define; a predeclared type is its own underlying
   * type.
   */
  @Nullable
  public static GoType getUnderlyingType(@NotNull GoType type, @Nullable PsiElement context) {
    GoType current = type;
    // Type specs already followed stop the walk, so type A B together with type B A returns
    // instead of looping.
    Set<GoTypeSpec> visited = new HashSet<>();
    while (true) {
      // Parenthesized types are transparent.
      if (current instanceof GoParType) {
        current = ((GoParType)current).getType();
        if (current == null) return null;
        continue;
      }
      GoTypeSpec spec = getTypeSpecSafe(current);
      // For a type that names no spec, a spec type gives the type written in it, and any other
      // type, such as a struct, slice or pointer, is its own underlying type.
      if (spec == null) return current instanceof GoSpecType ? ((GoSpecType)current).getType() : current;
      GoSpecType specType = spec.getSpecType();
      GoType inner = specType != null ? specType.getType() : null;
      // On a cycle or an empty spec, the last type reached is returned.
      if (!visited.add(spec) || inner == null) return current;
      // The builtin file declares predeclared types as type int int. Following that would reach
      // int again, so the spec type stands as int's own underlying type.
      if (builtin(spec) && !spec.isTypeAlias() && inner.getTypeReferenceExpression() != null) return specType;
      // For a named type, the walk continues with the type its spec defines: type Celsius float64
      // leads to float64 and then to the builtin float64 spec type.
      current = inner;
    }
  }

  /**
   * How a type is shown: a named type by its name (with its package name when it is written so),
   * other types as written.
   */
  @NotNull
  public static String getPresentationText(@NotNull GoType type) {
    if (type instanceof GoSpecType) {
      GoTypeSpec spec = ObjectUtils.tryCast(type.getParent(), GoTypeSpec.class);
      // A spec type is shown by its spec's name.
      return spec != null && spec.getName() != null ? spec.getName() : type.getText();
    }
    // Runs of whitespace, line breaks included, collapse to one space, so a multi-line struct type
    // shows on one line.
    return type.getText().replaceAll("\\s+", " ");
  }

  /**
   * A field of a struct, named or embedded.
   */
  public static boolean isFieldDefinition(@Nullable PsiElement element) {
    return element instanceof GoFieldDefinition || element instanceof GoAnonymousFieldDefinition;
  }

  /**
   * A name the universe scope declares (a predeclared type, constant or function).
   */
  public static boolean isBuiltinName(@NotNull String name) {
    // A fixed list of universe-scope names, checked by text only, so a local variable named len
    // also matches.
    return Set.of("bool", "byte", "complex64", "complex128", "error", "float32", "float64", "int", "int8", "int16", "int32", "int64",
                  "rune", "string", "uint", "uint8", "uint16", "uint32", "uint64", "uintptr", "any", "true", "false", "iota", "nil",
                  "append", "cap", "close", "complex", "copy", "delete", "imag", "len", "make", "new", "panic", "print", "println",
                  "real", "recover").contains(name);
  }

  // Constants and string literals.

  public static boolean isConstant(@NotNull GoExpression expression) {
    return GoExpressionEvaluator.isConstant(expression);
  }

  @Nullable
  public static Value<?> getValue(@NotNull GoExpression expression) {
    return GoExpressionEvaluator.getValue(expression);
  }

  /**
   * The value of a string literal as far as it can be decoded, also when an escape is invalid or
   * the literal unterminated.
   */
  @NotNull
  public static String getDecodedText(@NotNull GoStringLiteral literal) {
    return GoStringUtil.decodeStringLiteralExpression(literal.getText()).unescapedString;
  }

  /**
   * Replaces the literal with one of the given text (quotes included).
   */
  @NotNull
  public static GoStringLiteral updateText(@NotNull GoStringLiteral literal, @NotNull String text) {
    // Returns the literal now in the tree; the old element is replaced and no longer part of the
    // file.
    return (GoStringLiteral)literal.replace(GoElementFactory.createStringLiteral(literal.getProject(), text));
  }

  // Members of the type system.

  /**
   * Which way values go on a channel: both (chan), SENDER (chan<-) or RECEIVER (<-chan).
   */
  public enum ChannelDirection {BOTH, SENDER, RECEIVER}

  @NotNull
  public static ChannelDirection getDirection(@NotNull GoChannelType channel) {
    // The arrow's position relative to the chan keyword gives the direction. chan<- int has the
    // arrow after chan and is SENDER; <-chan int has it before and is RECEIVER. With no chan
    // keyword, the arrow counts as RECEIVER.
    PsiElement arrow = channel.getArrow(), chan = channel.getChan();
    if (arrow == null) return ChannelDirection.BOTH;
    return chan != null && arrow.getTextOffset() > chan.getTextOffset() ? ChannelDirection.SENDER : ChannelDirection.RECEIVER;
  }

  /**
   * The file of package unsafe of the SDK.
   */
  public static boolean isUnsafeFile(@Nullable PsiFile file) {
    VirtualFile virtualFile = file instanceof GoFile ? file.getOriginalFile().getVirtualFile() : null;
    // Recognized by its place in the tree: a file of package unsafe, in a directory named unsafe,
    // whose parent directory also holds a builtin directory.
    return virtualFile != null && virtualFile.getParent() != null && virtualFile.getParent().getName().equals("unsafe") &&
           "unsafe".equals(((GoFile)file).getPackageName()) && virtualFile.getParent().getParent() != null &&
           virtualFile.getParent().getParent().findChild("builtin") != null;
  }

  /**
   * An index (not a slice) of a map: m[k].
   */
  public static boolean isMapIndexExpr(@Nullable GoExpression expression) {
    // A colon among the direct children marks a slice, which is excluded.
    if (!(expression instanceof GoIndexOrSliceExpr) || expression.getNode().findChildByType(GoTypes.COLON) != null) return false;
    GoExpression base = ((GoIndexOrSliceExpr)expression).getExpression();
    // The base is followed to its underlying type, so a named type such as type Set
    // map[string]bool counts too.
    return base != null && base.getGoUnderlyingType(null) instanceof GoMapType;
  }

  @Nullable
  public static GoType unwrapPointerIfNeeded(@Nullable GoType type) {
    // Only one level is removed: **T gives *T.
    return type instanceof GoPointerType ? ((GoPointerType)type).getType() : type;
  }

  /**
   * The type name of a type, inside any parentheses.
   */
  @Nullable
  public static GoTypeReferenceExpression findTypeReference(@Nullable GoType type) {
    GoType current = type;
    while (current instanceof GoParType) current = ((GoParType)current).getType();
    return current != null ? current.getTypeReferenceExpression() : null;
  }

  /**
   * What a call calls: a function, a method, a function literal, or the function type of a value;
   * null for conversions and what cannot be resolved.
   */
  @Nullable
  public static GoSignatureOwner resolveCall(@NotNull GoCallExpr call) {
    GoExpression callee = unwrapParentheses(call.getExpression());
    // An immediately called literal, func(){...}(), is its own target.
    if (callee instanceof GoFunctionLit) return (GoFunctionLit)callee;
    PsiElement target = callee instanceof GoReferenceExpression ? ((GoReferenceExpression)callee).resolve() : null;
    // T(x) is a conversion, not a call.
    if (target instanceof GoTypeSpec) return null;
    if (target instanceof GoSignatureOwner) return (GoSignatureOwner)target;
    // A callee that resolves to a variable or field is typed instead. A light function type leads
    // back to the function or literal it was built from, and a written func type is itself the
    // signature owner.
    GoType type = callee != null ? callee.getGoType(null) : null;
    GoType underlying = type != null ? type.getUnderlyingType(call) : null;
    if (underlying instanceof GoLightType.LightFunctionType) return ((GoLightType.LightFunctionType)underlying).myElement;
    return underlying instanceof GoFunctionType ? (GoFunctionType)underlying : null;
  }

  /**
   * The type spec of a method receiver (T or *T).
   */
  @Nullable
  public static GoTypeSpec getTypeSpecFromReceiver(@Nullable GoReceiver receiver) {
    // Parentheses are stripped on both sides of one pointer, so T, *T, (*T) and *(T) all give T's
    // spec.
    GoType type = receiver != null ? receiver.getType() : null;
    while (type instanceof GoParType) type = ((GoParType)type).getType();
    type = unwrapPointerIfNeeded(type);
    while (type instanceof GoParType) type = ((GoParType)type).getType();
    return getTypeSpecSafe(type);
  }

  @Nullable
  public static GoTypeSpec resolveTypeSpec(@NotNull GoMethodDeclaration method) {
    return getTypeSpecFromReceiver(method.getReceiver());
  }

  /**
   * make or new of the universe scope, not a function of the same name.
   */
  public static boolean isTrulyBuiltin(@NotNull GoBuiltinCallExpr call) {
    GoReferenceExpression callee = call.getExpression();
    // The callee is resolved, so a user function named new or make in scope makes this false.
    PsiElement target = callee != null ? callee.resolve() : null;
    return target instanceof GoFunctionDeclaration && builtin(target);
  }

  /**
   * The doc comment of the declaration has a paragraph that starts with "Deprecated: ".
   */
  public static boolean isDeprecated(@NotNull GoNamedElement element) {
    // The doc comments of var, const and field definitions sit before their spec or field
    // declaration, so that element is checked instead of the name.
    PsiElement anchor = element instanceof GoVarOrConstDefinition || element instanceof GoFieldDefinition ||
                        element instanceof GoAnonymousFieldDefinition ? element.getParent() : element;
    List<PsiComment> comments = commentsBefore(anchor);
    PsiElement declaration = anchor != null ? anchor.getParent() : null;
    // When the spec has no comment, the comments before the enclosing type, var or const
    // declaration count, as with a comment placed above a whole var group.
    if (comments.isEmpty() && (declaration instanceof GoTypeDeclaration || declaration instanceof GoVarOrConstDeclaration)) {
      comments = commentsBefore(declaration);
    }
    for (PsiComment comment : comments) {
      for (String line : comment.getText().split("\\n")) {
        if (line.replaceFirst("^\\s*(//|/\\*)?\\s*", "").startsWith("Deprecated: ")) return true;
      }
    }
    return false;
  }

  /**
   * The comments right before an element, without an empty line between.
   */
  @NotNull
  private static List<PsiComment> commentsBefore(@Nullable PsiElement element) {
    List<PsiComment> result = new ArrayList<>();
    // Comments are collected nearest first. Each whitespace run adds its line breaks to a count
    // that resets at every comment. Two or more line breaks, that is a blank line, end the
    // collection, as does any element that is neither blank nor a comment.
    int newLines = 0;
    for (PsiElement e = element != null ? element.getPrevSibling() : null; e != null; e = e.getPrevSibling()) {
      if (e instanceof PsiComment) {
        result.add((PsiComment)e);
        newLines = 0;
      }
      else if (!e.getText().isBlank() || (newLines += e.getText().chars().filter(c -> c == '\n').count()) > 1) {
        break;
      }
    }
    return result;
  }

  /**
   * The number of parameters: one per name, or one per type where the names are left out; a
   * variadic parameter counts once. Method fingerprints ("Read/1") are made of it.
   */
  public static int getArity(@Nullable GoSignatureOwner owner) {
    GoSignature signature = owner != null ? owner.getSignature() : null;
    GoParameters parameters = signature != null ? signature.getParameters() : null;
    // (a, b int, c ...string) has arity 3 and (int, string) arity 2; a missing signature or
    // parameter list gives 0.
    if (parameters == null) return 0;
    int arity = 0;
    for (GoParameterDeclaration declaration : parameters.getParameterDeclarationList()) {
      arity += Math.max(1, declaration.getParamDefinitionList().size());
    }
    return arity;
  }

  /**
   * The name qualified by the package qualifier; the name alone without one.
   */
  @NotNull
  public static String getFqn(@Nullable String qualifier, @NotNull String name) {
    // A null or empty qualifier, as for a dot import, gives the bare name: "" and Println give
    // Println.
    return StringUtil.isEmpty(qualifier) ? name : qualifier + "." + name;
  }

  /**
   * The qualifiers the declarations of the imported package take in the spec's file: its alias,
   * "" for a dot import, none for a blank one, else the names of the packages it imports.
   */
  @NotNull
  public static Collection<String> getImportQualifiersToUseInFile(@NotNull GoImportSpec importSpec) {
    // A spec that lies outside a Go file has no qualifiers.
    return importSpec.getContainingFile() instanceof GoFile
           ? getImportQualifiersToUseInFile(importSpec, importSpec.getContainingFile())
           : Collections.emptyList();
  }

  /**
   * The qualifiers for an import (possibly made outside the file) as it would stand in the file.
   */
  @NotNull
  public static Collection<String> getImportQualifiersToUseInFile(@NotNull GoImportSpec importSpec, @NotNull GoFile file) {
    String alias = importSpec.getAlias();
    // A blank import gives no qualifier, an alias gives itself, and a dot import gives the empty
    // qualifier. An unaliased path is resolved from the given file's module, which may not be the
    // module of the spec's own file.
    if ("_".equals(alias)) return Collections.emptyList();
    if (alias != null) return Collections.singletonList(importSpec.isDot() ? "" : alias);
    String path = importSpec.getPath();
    if (path == null) return Collections.emptyList();
    return getImportQualifiersToUseInFile(GoPackageUtil.findByImportPath(path, file.getProject(), GoUtil.module(file),
                                                                         createContextOnElement(file)), path);
  }

  /**
   * The names of the packages an import path denotes, test packages left out; the sanitized last
   * element of the path when none is found.
   */
  @NotNull
  public static Collection<String> getImportQualifiersToUseInFile(@NotNull Collection<GoPackage> packages, @Nullable String path) {
    // The LinkedHashSet drops duplicate names and keeps the order in which they were found.
    Set<String> names = new LinkedHashSet<>();
    for (GoPackage aPackage : packages) {
      if (!aPackage.getName().endsWith("_test")) names.add(aPackage.getName());
    }
    // When no non-test package is found, the last path element is sanitized, so a/go-yaml gives
    // go_yaml.
    if (names.isEmpty() && !StringUtil.isEmpty(path)) names.add(sanitizePackageName(path.substring(path.lastIndexOf('/') + 1)));
    return names;
  }

  /**
   * The declaration at file level that holds the element (or is it).
   */
  @Nullable
  public static PsiElement getTopLevelDeclaration(@Nullable PsiElement element) {
    while (element != null && !(element.getParent() instanceof GoFile)) element = element.getParent();
    // Climbs to the file's direct child. A child that is not a top-level declaration gives null,
    // as does an element with no file above it.
    return element instanceof GoTopLevelDeclaration ? element : null;
  }

  /**
   * A package name made of a directory name: lower case, other characters than letters, digits
   * and "_" turned to "_", and no leading digit.
   */
  @NotNull
  public static String sanitizePackageName(@NotNull String name) {
    StringBuilder result = new StringBuilder();
    // Letters and digits stay and everything else becomes _: 3D-Tools gives 3d_tools, and then
    // _3d_tools because of the leading digit. An empty name gives _.
    for (char c : StringUtil.toLowerCase(name).toCharArray()) result.append(Character.isLetterOrDigit(c) ? c : '_');
    if (result.length() == 0 || Character.isDigit(result.charAt(0))) result.insert(0, '_');
    return result.toString();
  }

  /**
   * Whether a reference expression writes its variable (left of "=" or of a range or receive
   * clause), reads and writes it (compound assignment, "++", "--"), or only reads it.
   */
  @NotNull
  public static ReadWriteAccessDetector.Access getReadWriteAccess(@NotNull GoReferenceExpression expression) {
    // Parentheses around the name are skipped, so (x) = 1 counts as a write of x.
    PsiElement e = expression;
    while (e.getParent() instanceof GoParenthesesExpr) e = e.getParent();
    PsiElement parent = e.getParent();
    // x++ and x-- both read and write x.
    if (parent instanceof GoIncDecStatement) return ReadWriteAccessDetector.Access.ReadWrite;
    if (parent instanceof GoLeftHandExprList && parent.getParent() instanceof GoAssignmentStatement) {
      GoAssignOp op = ((GoAssignmentStatement)parent.getParent()).getAssignOp();
      // A plain = writes. Compound operators such as += read and then write. A missing operator
      // node counts as a plain write.
      return op == null || op.getAssign() != null ? ReadWriteAccessDetector.Access.Write : ReadWriteAccessDetector.Access.ReadWrite;
    }
    // In k, v = range m and v = <-ch, the expressions before the = are assigned, so they are
    // writes.
    if (parent instanceof GoRangeClause && ((GoRangeClause)parent).getLeftExpressionsList().contains(e) ||
        parent instanceof GoRecvStatement && ((GoRecvStatement)parent).getLeftExpressionsList().contains(e)) {
      return ReadWriteAccessDetector.Access.Write;
    }
    // Everything else reads, including the right sides of these statements.
    return ReadWriteAccessDetector.Access.Read;
  }

  /**
   * The declarations of the file can be seen in a build of the module (see
   * GoUtil.matchedForModuleBuildTarget) from the reference file, or from anywhere when it is null;
   * those of a test file only from test files.
   */
  public static boolean allowed(@NotNull PsiFile declarationFile, @Nullable PsiFile referenceFile, @Nullable Module module) {
    // The build target must match. In addition, a declaration in a _test.go file is visible only
    // from another _test.go file, or when no reference file is given.
    return GoUtil.matchedForModuleBuildTarget(declarationFile, module) &&
           (referenceFile == null || !declarationFile.getName().endsWith("_test.go") || referenceFile.getName().endsWith("_test.go"));
  }

  /** The literal's value is one character (code point), e.g. "a" or "\n". */
  public static boolean isSingleCharLiteral(@NotNull GoStringLiteral literal) {
    String value = getDecodedText(literal);
    // Code points are counted rather than chars, so a character stored as a surrogate pair still
    // counts as one; an empty literal does not.
    return !value.isEmpty() && value.codePointCount(0, value.length()) == 1;
  }

  /**
   * The outermost ancestor of the class, or the element itself when it is of the class and no
   * ancestor is.
   */
  @Nullable
  public static <T extends PsiElement> T getNonStrictTopmostParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    // getTopmostParentOfType does not count the element itself, so the element is returned only
    // when no ancestor of the class exists.
    T topmost = PsiTreeUtil.getTopmostParentOfType(element, aClass);
    return topmost != null ? topmost : aClass.isInstance(element) ? aClass.cast(element) : null;
  }

  /**
   * The expression a variable or constant gets its value from: its own one, else the one
   * multi-valued expression of a spec defining several names (a, b := f()); null without one.
   */
  @Nullable
  public static GoExpression findVarOrConstExpression(@NotNull GoVarOrConstDefinition definition) {
    // A constant's own expression, including Go's implicit repetition, is the only one it can
    // have, so constants return at once. A var in a range clause gets null; in var a, b = f(),
    // both names get f().
    GoExpression expression = definition.findExpression();
    if (expression != null || definition instanceof GoConstDefinition) return expression;
    GoVarSpec spec = PsiTreeUtil.getParentOfType(definition, GoVarSpec.class);
    List<GoExpression> expressions = spec != null && !(spec instanceof GoRangeClause) ? spec.getRightExpressionsList() : null;
    return expressions != null && expressions.size() == 1 ? expressions.get(0) : null;
  }

  /** Whether the element is a reference to the builtin iota. */
  public static boolean isIota(@Nullable PsiElement element) {
    // The text is checked first, so only names spelled iota are resolved; a local constant named
    // iota resolves elsewhere and gives false.
    if (!(element instanceof GoReferenceExpression) || !"iota".equals(element.getText())) return false;
    PsiElement target = ((GoReferenceExpression)element).resolve();
    return target instanceof GoConstDefinition && builtin(target);
  }
}
