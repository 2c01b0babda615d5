/*
 * Answers the type questions of the Go PSI from getUnderlyingType, getTypeSpecSafe and the spec
 * tree. Most checks first drop aliases and parentheses with unwrapAlias and then look at the
 * underlying type. Identity is decided by the inner Identity class, which checkAssignable reuses
 * before it turns to checkImplements for interface targets. Field and method lookup goes through
 * members, a level-by-level walk over embedded fields that checkImplements and the public
 * getAllMethods share. Each walk is bounded by MAX_DEPTH, and visited sets end cycles through
 * embedding.
 */
package com.selradex.psi.impl;

import com.selradex.psi.*;
import com.selradex.GoTypes;
import com.selradex.psi.impl.expectedTypes.GoExpectedTypeImpl;
import com.selradex.psi.impl.expectedTypes.GoExpectedTypes;
import com.selradex.psi.impl.expectedTypes.GoStringLikeExpectedType;
import com.selradex.psi.impl.typesCompatibility.GoDoesNotImplementInterfaceDetails;
import com.selradex.psi.impl.typesCompatibility.GoSimpleIncompatibilityDetails;
import com.selradex.psi.impl.typesCompatibility.GoTypesCompatibilityInfo;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.util.GoTargetSystem;
import com.selradex.util.GoUtil;
import com.selradex.psi.impl.manipulator.GoStringManipulator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.math.BigDecimal;
import java.util.*;

/**
 * The Go type system: identity, underlying types, assignability, interface satisfaction, kinds of
 * types and the types an expression is expected to have.
 * <p>
 * "Strict" checks treat what cannot be known (an unresolved type name, a C type) as a mismatch;
 * the others treat it as a match, so that nothing is reported on it.
 */
public class GoTypeUtil {
  /**
   * Bound on every walk here: alias chains, identity and comparability recursion, and embedding
   * levels in members. Past the bound, identity gives the lenient answer (true unless strict),
   * isComparable gives true, and unwrapAlias returns the type it has reached.
   */
  private static final int MAX_DEPTH = 32;
  /**
   * Predeclared integer names. basicName results are looked up in these sets, and
   * getIntegerTypeLimits reads the bit size from the trailing digits of the same names.
   */
  private static final Set<String> SIGNED = new HashSet<>(List.of("int", "int8", "int16", "int32", "int64"));
  private static final Set<String> UNSIGNED = new HashSet<>(List.of("uint", "uint8", "uint16", "uint32", "uint64", "uintptr"));
  private static final Set<String> FLOATS = new HashSet<>(List.of("float32", "float64"));
  private static final Set<String> COMPLEXES = new HashSet<>(List.of("complex64", "complex128"));

  private GoTypeUtil() {
  }

  // Names, aliases and kinds.

  /**
   * The type an alias stands for, through parentheses and chains of aliases; any other type as it
   * is.
   */
  @Nullable
  public static GoType unwrapAlias(@Nullable GoType type, @Nullable PsiElement context) {
    GoType current = type;
    // Each pass removes one layer, either a parenthesised type or one alias step, and stops at the
    // first type that is neither. Example: with type A = (B) and type B int, the reference A leads
    // to the par type, which leads to the reference B; B's spec is not an alias, so B is returned.
    for (int i = 0; current != null && i < MAX_DEPTH; i++) {
      if (current instanceof GoParType) {
        current = ((GoParType)current).getType();
        continue;
      }
      GoTypeSpec spec = GoPsiImplUtil.getTypeSpecSafe(current);
      // An alias spec whose spec type or aliased type is missing ends the walk at the current
      // type.
      GoType aliased = spec != null && spec.isTypeAlias() && spec.getSpecType() != null ? spec.getSpecType().getType() : null;
      if (aliased == null) return current;
      current = aliased;
    }
    return current;
  }

  /**
   * The defined (or predeclared) type a type names, after aliases.
   */
  @Nullable
  private static GoTypeSpec definedSpec(@Nullable GoType type) {
    // Null for type literals and for names that find no spec; because aliases are dropped first,
    // an alias gives the spec of the type it stands for.
    return GoPsiImplUtil.getTypeSpecSafe(unwrapAlias(type, null));
  }

  /**
   * A type name that does not resolve to a type (an unresolved name, or a name of another package
   * that cannot be resolved).
   */
  private static boolean isUnknown(@Nullable GoType type) {
    GoType t = unwrapAlias(type, null);
    // Three cases count as unknown: no type at all, a cgo GoCType, or a type with a reference
    // child whose name finds no spec. && binds tighter than ||, so the last case needs both parts.
    return t == null || t instanceof GoCType || t.getTypeReferenceExpression() != null && definedSpec(t) == null;
  }

  /**
   * A type given by a name (defined, predeclared, or a name that cannot be resolved), not by a
   * type literal.
   */
  public static boolean isNamedType(@Nullable GoType type) {
    GoType t = unwrapAlias(type, null);
    // A GoSpecType, the node that underlying types of defined types come back as (see basicName),
    // counts as named, as does any type with a reference child. checkAssignable uses this to allow
    // identical underlying types when one side is not named.
    return t instanceof GoSpecType || t != null && t.getTypeReferenceExpression() != null;
  }

  /**
   * The predeclared type that is the underlying type of the type, by name.
   */
  @Nullable
  static String basicName(@Nullable GoType type, @Nullable PsiElement context) {
    GoType underlying = type != null ? type.getUnderlyingType(context) : null;
    // A predeclared type's underlying type is the GoSpecType of a builtin spec, so for type
    // Celsius float64 the spec found is float64's and its name is returned. Untyped constant kinds
    // are checked separately through untypedKind in the predicates below.
    GoTypeSpec spec = underlying instanceof GoSpecType ? ObjectUtils.tryCast(underlying.getParent(), GoTypeSpec.class) : null;
    return spec != null && GoPsiImplUtil.builtin(spec) ? spec.getName() : null;
  }

  /**
   * The kind of an untyped constant type: bool, string, int, rune, float or complex.
   */
  @Nullable
  private static String untypedKind(@Nullable GoType type) {
    return type instanceof GoLightType.LightUntypedType ? ((GoLightType.LightUntypedType)type).getKind() : null;
  }

  public static boolean isUntypedType(@Nullable GoType type, @Nullable PsiElement context) {
    return type instanceof GoLightType.LightUntypedType;
  }

  /**
   * The type an untyped constant gets where no type is asked for; other types as they are.
   */
  @Contract("null -> null; !null -> !null")
  public static GoType getDefaultType(@Nullable GoType type) {
    return type instanceof GoLightType.LightUntypedType ? ((GoLightType.LightUntypedType)type).getDefaultType() : type;
  }

  public static boolean isIntegerType(@Nullable GoType type, @Nullable PsiElement context) {
    String name = basicName(type, context);
    // Typed integers are found by the name of their underlying predeclared type, uintptr among
    // them through UNSIGNED; untyped int and rune constants count too.
    return SIGNED.contains(name) || UNSIGNED.contains(name) || "int".equals(untypedKind(type)) || "rune".equals(untypedKind(type));
  }

  public static boolean isUintType(@Nullable GoType type, @Nullable PsiElement context) {
    return UNSIGNED.contains(basicName(type, context));
  }

  public static boolean isFloatType(@Nullable GoType type, @Nullable PsiElement context) {
    // Also accepts untyped float constants, whereas isTypedFloatType accepts only float32 and
    // float64 underlying types.
    return isTypedFloatType(type, context) || "float".equals(untypedKind(type));
  }

  public static boolean isTypedFloatType(@Nullable GoType type, @Nullable PsiElement context) {
    return FLOATS.contains(basicName(type, context));
  }

  public static boolean isComplexType(@Nullable GoType type, @Nullable PsiElement context) {
    // Also accepts untyped complex constants, whereas the typed form needs complex64 or complex128
    // underneath.
    return isTypedComplexType(type, context) || "complex".equals(untypedKind(type));
  }

  public static boolean isTypedComplexType(@Nullable GoType type, @Nullable PsiElement context) {
    return COMPLEXES.contains(basicName(type, context));
  }

  public static boolean isNumericType(@Nullable GoType type, @Nullable PsiElement context) {
    // Each part accepts its untyped constant kinds as well, so an untyped rune constant is numeric
    // through isIntegerType.
    return isIntegerType(type, context) || isFloatType(type, context) || isComplexType(type, context);
  }

  public static boolean isFloat32(@Nullable GoType type, @Nullable PsiElement context) {
    return "float32".equals(basicName(type, context));
  }

  public static boolean isComplex64(@Nullable GoType type, @Nullable PsiElement context) {
    return "complex64".equals(basicName(type, context));
  }

  public static boolean isUintptr(@Nullable GoType type, @Nullable PsiElement context) {
    return "uintptr".equals(basicName(type, context));
  }

  public static boolean isByteType(@Nullable GoType type, @Nullable PsiElement context) {
    return "uint8".equals(basicName(type, context));
  }

  public static boolean isString(@Nullable GoType type, @Nullable PsiElement context) {
    // A defined type over string counts through its underlying name, and so does an untyped string
    // constant.
    return "string".equals(basicName(type, context)) || "string".equals(untypedKind(type));
  }

  public static boolean isBoolean(@Nullable GoType type, @Nullable PsiElement context) {
    return "bool".equals(basicName(type, context)) || "bool".equals(untypedKind(type));
  }

  /**
   * The predeclared interface error itself (or an alias of it).
   */
  public static boolean isError(@Nullable GoType type, @Nullable PsiElement context) {
    // Only aliases are removed before the name test, so a defined type declared over error is not
    // unwrapped here.
    return GoPsiImplUtil.isBuiltinTypeNamed(unwrapAlias(type, context), "error");
  }

  public static boolean isFunction(@Nullable GoType type, @Nullable PsiElement context) {
    return type != null && type.getUnderlyingType(context) instanceof GoFunctionType;
  }

  public static boolean isInterface(@Nullable GoTypeSpec typeSpec) {
    GoSpecType specType = typeSpec != null ? typeSpec.getSpecType() : null;
    // The spec's underlying type is taken with the spec itself as context; a null spec, or one
    // without a spec type, is not an interface.
    return specType != null && specType.getUnderlyingType(typeSpec) instanceof GoInterfaceType;
  }

  /**
   * A slice whose element type is the predeclared type of the name.
   */
  public static boolean isSliceOfType(@Nullable GoType type, @Nullable PsiElement context, @NotNull String elementTypeName) {
    GoType element = sliceElement(type, context);
    // The element is compared after aliases with the builtin of that name, not by its underlying
    // type as isByteSlice and isRuneSlice do.
    return element != null && GoPsiImplUtil.isBuiltinTypeNamed(unwrapAlias(element, context), elementTypeName);
  }

  public static boolean isByteSlice(@Nullable GoType type, @Nullable PsiElement context) {
    return isByteType(sliceElement(type, context), context);
  }

  public static boolean isRuneSlice(@Nullable GoType type, @Nullable PsiElement context) {
    return "int32".equals(basicName(sliceElement(type, context), context));
  }

  @Nullable
  private static GoType sliceElement(@Nullable GoType type, @Nullable PsiElement context) {
    GoType underlying = type != null ? type.getUnderlyingType(context) : null;
    // Only the underlying type is tested, so a named slice type works; arrays, other types and
    // null all give null.
    return underlying instanceof GoArrayOrSliceType && !((GoArrayOrSliceType)underlying).isArray()
           ? ((GoArrayOrSliceType)underlying).getType() : null;
  }

  /**
   * unsafe.Pointer, or its underlying type as found in the SDK (*ArbitraryType).
   */
  public static boolean isUnsafePointerType(@Nullable GoType type, @Nullable PsiElement context) {
    GoType t = unwrapAlias(type, context);
    if (t == null) return false;
    // When the type is the one written inside a spec type, as *ArbitraryType is inside the spec of
    // Pointer, the enclosing spec is taken, so the underlying type of unsafe.Pointer is recognised
    // as well as the name itself. Otherwise the spec that the name leads to is used. Either spec
    // must be named Pointer and lie in the unsafe file.
    GoTypeSpec spec = t.getParent() instanceof GoSpecType ? ObjectUtils.tryCast(t.getParent().getParent(), GoTypeSpec.class) : definedSpec(t);
    return spec != null && "Pointer".equals(spec.getName()) && GoPsiImplUtil.isUnsafeFile(spec.getContainingFile());
  }

  /**
   * A C type of cgo (C.int), which is not analysed.
   */
  public static boolean isCType(@Nullable GoType type, @Nullable PsiElement context) {
    if (type == null) return false;
    // Tried three ways: the node itself, the type after aliases as wrapped by GoCType.of, and the
    // underlying type, which GoTypeImpl.getUnderlyingType can return as a GoCType.
    return type instanceof GoCType || GoCType.of(unwrapAlias(type, context)) != null || type.getUnderlyingType(context) instanceof GoCType;
  }

  /**
   * A type whose values may be constants: boolean, numeric and string types.
   */
  public static boolean isConstantType(@Nullable GoType type, @Nullable PsiElement context) {
    // Types that cannot be known pass, following the lenient policy; the rest need bool or string
    // as their underlying name, or a numeric type.
    if (type == null || isUnknown(type) || isCType(type, context)) return true;
    String name = basicName(type, context);
    return "bool".equals(name) || "string".equals(name) || isNumericType(type, context);
  }

  /**
   * Has values that compare to nil: pointers, functions, slices, maps, channels, interfaces and
   * unsafe.Pointer. Types that cannot be known count as such.
   */
  public static boolean isAllowedComparingToNil(@Nullable GoType type, @Nullable PsiElement context) {
    if (type == null || isUnknown(type) || isCType(type, context)) return true;
    GoType underlying = type.getUnderlyingType(context);
    // Arrays and slices share a node class, so isArray keeps arrays out: an array value never
    // compares to nil.
    return underlying instanceof GoPointerType || underlying instanceof GoFunctionType || underlying instanceof GoMapType ||
           underlying instanceof GoChannelType || underlying instanceof GoInterfaceType ||
           underlying instanceof GoArrayOrSliceType && !((GoArrayOrSliceType)underlying).isArray() ||
           isUnsafePointerType(type, context);
  }

  /**
   * cap applies to it: arrays, pointers to arrays, slices and channels.
   */
  public static boolean isCapAvailableTo(@Nullable GoType type, @Nullable PsiElement context) {
    GoType underlying = type != null ? type.getUnderlyingType(context) : null;
    // A pointer counts only when it points to an array: *[4]int passes, *[]int does not.
    if (underlying instanceof GoPointerType) {
      GoType base = ((GoPointerType)underlying).getType();
      GoType baseUnderlying = base != null ? base.getUnderlyingType(context) : null;
      return baseUnderlying instanceof GoArrayOrSliceType && ((GoArrayOrSliceType)baseUnderlying).isArray();
    }
    // Arrays and slices pass alike here, as do channels of every direction.
    return underlying instanceof GoArrayOrSliceType || underlying instanceof GoChannelType;
  }

  /**
   * range applies to it: arrays, pointers to arrays, slices, strings, maps and channels that can
   * receive.
   */
  public static boolean isIterable(@Nullable GoType type, @Nullable PsiElement context) {
    GoType underlying = type != null ? type.getUnderlyingType(context) : null;
    // A send-only channel cannot be ranged over; receive-only and two-way channels can.
    if (underlying instanceof GoChannelType) return ((GoChannelType)underlying).getDirection() != GoPsiImplUtil.ChannelDirection.SENDER;
    // Arrays, slices and pointers to arrays come through isCapAvailableTo; channels have already
    // returned above.
    return underlying instanceof GoMapType || isString(underlying, context) || isCapAvailableTo(underlying, context);
  }

  /**
   * Values of the type compare with == (map keys need it): not slices, maps and functions, nor
   * structs and arrays of them.
   */
  public static boolean isComparable(@Nullable GoType type, @Nullable PsiElement context) {
    return isComparable(type, context, 0);
  }

  private static boolean isComparable(@Nullable GoType type, @Nullable PsiElement context, int depth) {
    GoType underlying = type != null ? type.getUnderlyingType(context) : null;
    // A type with no underlying type, or nesting past MAX_DEPTH, counts as comparable so that
    // nothing is reported on it.
    if (underlying == null || depth > MAX_DEPTH) return true;
    if (underlying instanceof GoMapType || underlying instanceof GoFunctionType) return false;
    if (underlying instanceof GoArrayOrSliceType) {
      // Slices are never comparable. Arrays are comparable when their elements are, so [2][]int
      // fails through its []int element.
      return ((GoArrayOrSliceType)underlying).isArray() && isComparable(((GoArrayOrSliceType)underlying).getType(), context, depth + 1);
    }
    if (underlying instanceof GoStructType) {
      for (GoFieldDeclaration field : ((GoStructType)underlying).getFieldDeclarationList()) {
        // An embedded field's type comes from its anonymous definition. Named fields share the
        // declaration's type, so a, b int is checked once.
        GoType fieldType = field.getAnonymousFieldDefinition() != null ? field.getAnonymousFieldDefinition().getType() : field.getType();
        if (!isComparable(fieldType, context, depth + 1)) return false;
      }
    }
    // Everything else passes: basic types, pointers, channels, interfaces, and structs whose
    // fields all compare.
    return true;
  }

  /**
   * The smallest and the greatest value of an integer type; uint64 and uint end at the greatest
   * long.
   */
  @Nullable
  public static Pair<Long, Long> getIntegerTypeLimits(@Nullable GoType type, @Nullable PsiElement context) {
    String name = basicName(type, context);
    if (name == null || !SIGNED.contains(name) && !UNSIGNED.contains(name)) return null;
    // Sized names give their bits by suffix: int8 and uint8 end in 8, uint16 ends in 16, and so
    // on. int, uint and uintptr have no digits and take 8 times the word size in bytes of the
    // module's target; with no context, a null module is passed to GoTargetSystem.forModule.
    int bits = name.endsWith("8") ? 8 : name.endsWith("16") ? 16 : name.endsWith("32") ? 32 : name.endsWith("64") ? 64
             : 8 * GoSizes.forTarget(GoTargetSystem.forModule(context != null ? GoUtil.module(context) : null)).getWordSize();
    // Unsigned maximums are 2^bits - 1, so uint8 gives (0, 255) and uint32 gives (0, 4294967295).
    // In Java, 1L << 64 is 1 because shift counts are taken mod 64, so from 63 bits up the maximum
    // is capped at Long.MAX_VALUE.
    if (UNSIGNED.contains(name)) return Pair.create(0L, bits >= 63 ? Long.MAX_VALUE : (1L << bits) - 1);
    // Signed ranges run from -2^(bits-1) to 2^(bits-1) - 1, so int16 gives (-32768, 32767); 64
    // bits takes the range of long directly.
    return bits == 64 ? Pair.create(Long.MIN_VALUE, Long.MAX_VALUE) : Pair.create(-(1L << (bits - 1)), (1L << (bits - 1)) - 1);
  }

  // Lists of types.

  /**
   * The types of a multi-value type; none for void or null; the type itself otherwise.
   */
  @NotNull
  public static List<GoType> getListOfTypesFromTypeList(@Nullable GoType type) {
    if (type == null || type instanceof GoLightType.LightVoidType) return Collections.emptyList();
    return type instanceof GoTypeList ? ((GoTypeList)type).getTypeList() : Collections.singletonList(type);
  }

  /**
   * The types of the values of the expressions: one expression of several values (a call) gives
   * them all; a type that is not known is null.
   */
  @NotNull
  public static List<GoType> getTypesOfExpressions(@NotNull List<GoExpression> expressions) {
    // A lone expression is spread: a call returning (int, error) gives two types, and a call with
    // no result gives none. Several expressions give one entry each, null for an unknown type, so
    // the size matches the expression count; an empty list gives an empty result.
    if (expressions.size() == 1) {
      GoType type = expressions.get(0).getGoType(null);
      return type instanceof GoTypeList || type instanceof GoLightType.LightVoidType
             ? getListOfTypesFromTypeList(type) : Collections.singletonList(type);
    }
    List<GoType> result = new ArrayList<>();
    for (GoExpression expression : expressions) result.add(expression.getGoType(null));
    return result;
  }

  /**
   * The type, or interface{} where it is not known.
   */
  @NotNull
  public static GoType getInterfaceIfNull(@Nullable GoType type, @NotNull PsiElement context) {
    // A new PSI type is made from the text interface{} on each call, in the project of the context
    // element.
    return type != null ? type : GoElementFactory.createType(context.getProject(), "interface{}", context);
  }

  /**
   * A type by the import path of its package and its name; the predeclared types have no path.
   */
  @Nullable
  public static GoType findType(@NotNull Project project, @Nullable String importPath, @NotNull String name) {
    // A null or empty path searches the package whose import path is builtin, where the
    // predeclared types are declared.
    String path = StringUtil.isEmpty(importPath) ? "builtin" : importPath;
    // Packages and files are searched in the order returned. The first file whose top-level
    // declaration of the name is a type spec wins, and its spec type, not the spec, is returned. A
    // declaration of another sort is skipped and the search goes on.
    for (GoPackage aPackage : GoPackageUtil.findByImportPath(path, project, null, null)) {
      for (GoFile file : aPackage.files()) {
        GoNamedElement element = GoPsiImplUtil.getTopLevelDeclarations(file).get(name);
        if (element instanceof GoTypeSpec) return ((GoTypeSpec)element).getSpecType();
      }
    }
    return null;
  }

  // Identity.

  public static boolean identical(@Nullable GoType left, @Nullable GoType right, @Nullable PsiElement context) {
    // Strict, with struct tags counting.
    return identical(left, right, true, false, context);
  }

  public static boolean identical(@Nullable GoType left, @Nullable GoType right, boolean strict, @Nullable PsiElement context) {
    return identical(left, right, strict, false, context);
  }

  /**
   * Type identity of the Go spec: a named type is identical only to itself, type literals are
   * identical when built alike from identical types. An untyped constant type counts as its
   * default type. With ignoreTags, struct tags do not matter (as in conversions).
   */
  public static boolean identical(@Nullable GoType left, @Nullable GoType right, boolean strict, boolean ignoreTags,
                                  @Nullable PsiElement context) {
    return new Identity(strict, ignoreTags).identical(left, right, 0);
  }

  /**
   * Both types absent, or identical.
   */
  public static boolean equalTypes(@Nullable GoType left, @Nullable GoType right, @Nullable PsiElement context, boolean strict) {
    return left == null && right == null || left != null && right != null && identical(left, right, strict, context);
  }

  public static boolean isSignaturesIdentical(@Nullable GoSignature left, @Nullable GoSignature right, boolean strict) {
    return new Identity(strict, false).identical(left, right, 0);
  }

  /**
   * Two interface methods of the same name and identical signatures.
   */
  public static boolean areSignaturesIdentical(@NotNull GoMethodSpec left, @NotNull GoMethodSpec right, boolean strict) {
    // Names compare with Objects.equals, so two specs without names count as equally named.
    return Objects.equals(left.getName(), right.getName()) && isSignaturesIdentical(left.getSignature(), right.getSignature(), strict);
  }

  /**
   * Keeps the two switches of one check so that the recursive overloads need not pass them;
   * checkAssignable builds one and uses it for several comparisons.
   */
  private static final class Identity {
    private final boolean myStrict;
    private final boolean myIgnoreTags;

    Identity(boolean strict, boolean ignoreTags) {
      myStrict = strict;
      myIgnoreTags = ignoreTags;
    }

    boolean identical(@Nullable GoType left, @Nullable GoType right, int depth) {
      // Both sides lose aliases and parentheses first, and untyped types go through
      // getDefaultType, so the tests below look at the types denoted.
      GoType l = getDefaultType(unwrapAlias(left, null)), r = getDefaultType(unwrapAlias(right, null));
      // A missing side, or nesting past MAX_DEPTH, gives true in lenient mode and false in strict
      // mode.
      if (l == null || r == null || depth > MAX_DEPTH) return !myStrict;
      if (l == r) return true;
      if (l instanceof GoLightType.LightVoidType || r instanceof GoLightType.LightVoidType) {
        return l instanceof GoLightType.LightVoidType && r instanceof GoLightType.LightVoidType;
      }
      // Unknown names are identical in lenient mode. In strict mode they are identical only when
      // both are unknown and written with the same text, as with two references to pkg.T that both
      // fail to resolve.
      if (isUnknown(l) || isUnknown(r)) return !myStrict || isUnknown(l) && isUnknown(r) && l.getText().equals(r.getText());
      GoTypeSpec ls = definedSpec(l), rs = definedSpec(r);
      // A named type on either side decides the result here: both sides must lead to the same
      // spec, so a defined type is not matched structurally against a type literal.
      if (ls != null || rs != null) return ls != null && ls.isEquivalentTo(rs);
      if (l instanceof GoPointerType && r instanceof GoPointerType) {
        return identical(((GoPointerType)l).getType(), ((GoPointerType)r).getType(), depth + 1);
      }
      if (l instanceof GoArrayOrSliceType && r instanceof GoArrayOrSliceType) {
        GoArrayOrSliceType la = (GoArrayOrSliceType)l, ra = (GoArrayOrSliceType)r;
        // Arrays and slices share a node class. Both sides must be the same sort, arrays must
        // agree in length through sameLength, and the element types must be identical.
        return la.isArray() == ra.isArray() && (!la.isArray() || sameLength(la, ra)) && identical(la.getType(), ra.getType(), depth + 1);
      }
      if (l instanceof GoMapType && r instanceof GoMapType) {
        return identical(((GoMapType)l).getKeyType(), ((GoMapType)r).getKeyType(), depth + 1) &&
               identical(((GoMapType)l).getValueType(), ((GoMapType)r).getValueType(), depth + 1);
      }
      if (l instanceof GoChannelType && r instanceof GoChannelType) {
        // Channel directions must match exactly here; the looser direction rule for assignment
        // lives in checkAssignable.
        return ((GoChannelType)l).getDirection() == ((GoChannelType)r).getDirection() &&
               identical(((GoChannelType)l).getType(), ((GoChannelType)r).getType(), depth + 1);
      }
      if (l instanceof GoFunctionType && r instanceof GoFunctionType) {
        return identical(((GoFunctionType)l).getSignature(), ((GoFunctionType)r).getSignature(), depth + 1);
      }
      if (l instanceof GoStructType && r instanceof GoStructType) return identicalStructs((GoStructType)l, (GoStructType)r, depth);
      if (l instanceof GoInterfaceType && r instanceof GoInterfaceType) return identicalInterfaces((GoInterfaceType)l, (GoInterfaceType)r, depth);
      // Tuples compare position by position with the list overload.
      if (l instanceof GoTypeList && r instanceof GoTypeList) return identical(((GoTypeList)l).getTypeList(), ((GoTypeList)r).getTypeList(), depth);
      return false;
    }

    boolean identical(@Nullable GoSignature left, @Nullable GoSignature right, int depth) {
      // Two missing signatures match; one missing does not. Otherwise variadicness, the flattened
      // parameter types and the result types must all agree, while parameter and result names are
      // ignored.
      if (left == null || right == null) return left == right;
      return isVariadic(left) == isVariadic(right) &&
             identical(parameterTypes(left.getParameters()), parameterTypes(right.getParameters()), depth) &&
             identical(resultTypes(left), resultTypes(right), depth);
    }

    private boolean identical(@NotNull List<GoType> left, @NotNull List<GoType> right, int depth) {
      // Each pair is compared one level deeper, so deep nesting reaches MAX_DEPTH.
      if (left.size() != right.size()) return false;
      for (int i = 0; i < left.size(); i++) {
        if (!identical(left.get(i), right.get(i), depth + 1)) return false;
      }
      return true;
    }

    private boolean sameLength(@NotNull GoArrayOrSliceType left, @NotNull GoArrayOrSliceType right) {
      // Lengths written as integer literals compare by value, so [0x10]int and [16]int match.
      // Otherwise the length texts must agree once whitespace is removed, as [N+1] and [N + 1] do;
      // any other pair matches only in lenient mode, since such lengths are not evaluated.
      Long l = arrayLength(left), r = arrayLength(right);
      if (l != null && r != null) return l.equals(r);
      String lText = left.getExpression() != null ? left.getExpression().getText().replaceAll("\\s", "") : null;
      String rText = right.getExpression() != null ? right.getExpression().getText().replaceAll("\\s", "") : null;
      return lText != null && lText.equals(rText) || !myStrict;
    }

    private boolean identicalStructs(@NotNull GoStructType left, @NotNull GoStructType right, int depth) {
      // Fields compare by position. Each pair needs the same name, both embedded or both not, the
      // same package when the left field is unexported, the same unquoted tag unless tags are
      // ignored, and identical types. struct{a, b int} and struct{a int; b int} are identical,
      // because fields flattens both into two entries.
      List<Field> l = fields(left), r = fields(right);
      if (l.size() != r.size()) return false;
      for (int i = 0; i < l.size(); i++) {
        Field lf = l.get(i), rf = r.get(i);
        if (!Objects.equals(lf.definition.getName(), rf.definition.getName()) ||
            lf.definition instanceof GoAnonymousFieldDefinition != rf.definition instanceof GoAnonymousFieldDefinition ||
            !lf.definition.isPublic() && !samePackage(lf.definition, rf.definition) ||
            !myIgnoreTags && !lf.tag.equals(rf.tag) ||
            !identical(lf.type, rf.type, depth + 1)) {
          return false;
        }
      }
      return true;
    }

    private boolean identicalInterfaces(@NotNull GoInterfaceType left, @NotNull GoInterfaceType right, int depth) {
      // Order does not matter: each left method is looked up by name on the right, and an
      // unexported one must come from the same package. Since counts are equal and getAllMethods
      // keys by name, finding a match for each left method makes the two sets equal.
      List<GoMethodSpec> l = getAllMethods(left), r = getAllMethods(right);
      if (l.size() != r.size()) return false;
      for (GoMethodSpec method : l) {
        GoMethodSpec other = r.stream().filter(m -> Objects.equals(m.getName(), method.getName()) && (method.isPublic() || samePackage(m, method)))
                              .findFirst().orElse(null);
        if (other == null || !identical(method.getSignature(), other.getSignature(), depth + 1)) return false;
      }
      return true;
    }
  }

  /**
   * One struct field after flattening: its defining element, its type (which may be null) and its
   * tag, unquoted, or empty when it has none.
   */
  private record Field(@NotNull GoNamedElement definition, @Nullable GoType type, @NotNull String tag) {
  }

  /**
   * The fields of a struct in order (a, b int gives two), with their tags unquoted.
   */
  @NotNull
  private static List<Field> fields(@NotNull GoStructType struct) {
    List<Field> result = new ArrayList<>();
    for (GoFieldDeclaration declaration : struct.getFieldDeclarationList()) {
      GoStringLiteral tagLiteral = declaration.getTag() != null ? declaration.getTag().getStringLiteral() : null;
      String tag = tagLiteral != null ? GoStringManipulator.unquote(tagLiteral.getText()) : "";
      GoAnonymousFieldDefinition anonymous = declaration.getAnonymousFieldDefinition();
      // An embedded field gives one entry with its own type; each name in a named field
      // declaration gives an entry with the shared type.
      if (anonymous != null) result.add(new Field(anonymous, anonymous.getType(), tag));
      for (GoFieldDefinition field : declaration.getFieldDefinitionList()) result.add(new Field(field, declaration.getType(), tag));
    }
    return result;
  }

  /**
   * The length of an array type when it is written as an integer literal.
   */
  @Nullable
  private static Long arrayLength(@NotNull GoArrayOrSliceType type) {
    GoExpression length = GoPsiImplUtil.unwrapParentheses(type.getExpression());
    // Only a literal, once out of parentheses, that the literal node reports as an integer is
    // read.
    if (!(length instanceof GoLiteral) || ((GoLiteral)length).getInt() == null) return null;
    try {
      // Underscores are dropped, and Long.decode accepts decimal, 0x hex and leading-zero octal,
      // so 1_000 gives 1000 and 0x10 gives 16. Forms it cannot read, such as 0b101 or 0o17, and
      // values beyond long give null.
      return Long.decode(length.getText().replace("_", ""));
    }
    catch (NumberFormatException e) {
      return null;
    }
  }

  private static boolean samePackage(@NotNull PsiElement left, @NotNull PsiElement right) {
    GoFile file = ObjectUtils.tryCast(left.getContainingFile(), GoFile.class);
    // False when the left element is not in a Go file or the right one has no file; otherwise
    // GoUtil.inSamePackage decides.
    return file != null && right.getContainingFile() != null && GoUtil.inSamePackage(file, right.getContainingFile());
  }

  private static boolean isVariadic(@NotNull GoSignature signature) {
    return signature.getParameters() != null && signature.getParameters().isVariadic();
  }

  /**
   * The types of parameters one by one (a, b int gives int twice); a variadic ...T gives T.
   */
  @NotNull
  private static List<GoType> parameterTypes(@Nullable GoParameters parameters) {
    List<GoType> result = new ArrayList<>();
    if (parameters == null) return result;
    for (GoParameterDeclaration declaration : parameters.getParameterDeclarationList()) {
      // A declaration with n names yields its type n times; an unnamed one, as in func(int,
      // string), still yields its type once because of the max with 1.
      for (int i = Math.max(1, declaration.getParamDefinitionList().size()); i > 0; i--) result.add(declaration.getType());
    }
    return result;
  }

  @NotNull
  private static List<GoType> resultTypes(@NotNull GoSignature signature) {
    GoResult result = signature.getResult();
    if (result == null) return Collections.emptyList();
    // A result given as a single type gives one entry; otherwise its parameter list is flattened
    // like parameters, and no result gives none.
    return result.getType() != null ? Collections.singletonList(result.getType()) : parameterTypes(result.getParameters());
  }

  // Assignability.

  /**
   * A value of the type on the right may be assigned to a variable of the type on the left.
   */
  public static boolean isAssignable(@Nullable GoType left, @Nullable GoType right, @Nullable PsiElement context, boolean strict) {
    // context also serves as the value by which nil and untyped constants are judged.
    return checkAssignable(left, right, strict, context).areCompatible();
  }

  /**
   * Assignability of the Go spec, with the reason when the value does not fit. The value is the
   * expression (or element) of the right type where there is one: nil and untyped constants are
   * judged by it.
   */
  @NotNull
  public static GoTypesCompatibilityInfo checkAssignable(@Nullable GoType left, @Nullable GoType right, boolean strict,
                                                         @Nullable PsiElement value) {
    // nil has no type: the value tells it.
    if (left != null && (value != null && GoExpressionUtil.isNil(value) || right != null && isNilType(right))) {
      // nil is recognised either in the value or in a right type that is the universe Type. The
      // target then needs a kind that compares to nil, so assigning nil to an int gives
      // CANNOT_BE_NIL, while an unknown target passes.
      return isAllowedComparingToNil(unwrapAlias(left, value), value) ? GoTypesCompatibilityInfo.COMPATIBLE
                                                                      : GoTypesCompatibilityInfo.incompatible(GoSimpleIncompatibilityDetails.CANNOT_BE_NIL);
    }
    // From here on, anything that cannot be checked is compatible unless strict.
    if (left == null || right == null) return GoTypesCompatibilityInfo.of(!strict);
    if (isCType(left, value) || isCType(right, value)) return GoTypesCompatibilityInfo.of(!strict);
    GoType l = unwrapAlias(left, value), r = unwrapAlias(right, value);
    if (l == null || r == null) return GoTypesCompatibilityInfo.of(!strict);
    // A value of no type, such as a call without a result, fits nothing, strict or not.
    if (r instanceof GoLightType.LightVoidType) return GoTypesCompatibilityInfo.INCOMPATIBLE;
    // Untyped constants are judged by representability rather than identity. When the untyped side
    // is on the left the roles swap and null is passed as the value, since the value belongs to
    // the right type.
    if (r instanceof GoLightType.LightUntypedType) return checkRepresentable(left, (GoLightType.LightUntypedType)r, strict, value);
    if (l instanceof GoLightType.LightUntypedType) return checkRepresentable(right, (GoLightType.LightUntypedType)l, strict, null);
    // One Identity serves all comparisons below, with struct tags counting.
    Identity identity = new Identity(strict, false);
    if (identity.identical(l, r, 0)) return GoTypesCompatibilityInfo.COMPATIBLE;
    // Unknown names are tested after identity, so in strict mode two unresolved names with the
    // same text still pass.
    if (isUnknown(l) || isUnknown(r)) return GoTypesCompatibilityInfo.of(!strict);
    GoType lu = l.getUnderlyingType(value), ru = r.getUnderlyingType(value);
    if (lu instanceof GoInterfaceType) {
      // The left type as written, not its underlying literal, is passed for the details so they
      // name the interface as expected. asValue is true, so pointer receiver methods of a
      // non-pointer value do not count.
      GoDoesNotImplementInterfaceDetails details = checkImplements(left, (GoInterfaceType)lu, right, strict, true, value);
      return details == null ? GoTypesCompatibilityInfo.COMPATIBLE : GoTypesCompatibilityInfo.incompatible(details);
    }
    if (lu == null || ru == null) return GoTypesCompatibilityInfo.of(!strict);
    // Go allows assignment between types with identical underlying types when at least one side is
    // not named, e.g. a []int value to a variable of type IntSlice []int.
    boolean oneUnnamed = !isNamedType(l) || !isNamedType(r);
    if (oneUnnamed && identity.identical(lu, ru, 0)) return GoTypesCompatibilityInfo.COMPATIBLE;
    // A two-way channel may go to a channel of any direction with an identical element type, again
    // only when one side is unnamed, e.g. chan int to <-chan int.
    if (oneUnnamed && lu instanceof GoChannelType && ru instanceof GoChannelType && ((GoChannelType)ru).getDirection() == GoPsiImplUtil.ChannelDirection.BOTH &&
        identity.identical(((GoChannelType)lu).getType(), ((GoChannelType)ru).getType(), 1)) {
      return GoTypesCompatibilityInfo.COMPATIBLE;
    }
    // Tuples match pairwise under the full rules, so each value of a multi-value call may go to a
    // different but assignable type; the counts must agree.
    if (l instanceof GoTypeList && r instanceof GoTypeList) {
      List<GoType> lTypes = ((GoTypeList)l).getTypeList(), rTypes = ((GoTypeList)r).getTypeList();
      if (lTypes.size() != rTypes.size()) return GoTypesCompatibilityInfo.INCOMPATIBLE;
      for (int i = 0; i < lTypes.size(); i++) {
        if (!isAssignable(lTypes.get(i), rTypes.get(i), null, strict)) return GoTypesCompatibilityInfo.INCOMPATIBLE;
      }
      return GoTypesCompatibilityInfo.COMPATIBLE;
    }
    return GoTypesCompatibilityInfo.INCOMPATIBLE;
  }

  /**
   * The type of nil: the pseudo type Type of the universe scope.
   */
  private static boolean isNilType(@NotNull GoType type) {
    GoTypeSpec spec = definedSpec(type);
    return spec != null && "Type".equals(spec.getName()) && GoPsiImplUtil.builtin(spec);
  }

  /**
   * An untyped constant of the kind fits a type of the same kind; numeric constants fit any
   * numeric type whose kind holds their value (an integer constant fits float64; a float constant
   * fits an integer type only with an integral value).
   */
  @NotNull
  private static GoTypesCompatibilityInfo checkRepresentable(@NotNull GoType target, @NotNull GoLightType.LightUntypedType untyped,
                                                             boolean strict, @Nullable PsiElement value) {
    GoType underlying = target.getUnderlyingType(value);
    // A target with no underlying type, or an unknown one, gives the lenient answer unless strict.
    if (underlying == null || isUnknown(target)) return GoTypesCompatibilityInfo.of(!strict);
    if (underlying instanceof GoInterfaceType) {
      // For an interface target the constant is checked as its default type, whose methods must
      // then cover the interface.
      GoDoesNotImplementInterfaceDetails details = checkImplements(target, (GoInterfaceType)underlying, untyped.getDefaultType(), strict, true, value);
      return details == null ? GoTypesCompatibilityInfo.COMPATIBLE : GoTypesCompatibilityInfo.incompatible(details);
    }
    String kind = untypedKind(untyped);
    // Between untyped types, the same kind matches, and a numeric kind matches any numeric untyped
    // target, e.g. untyped rune to untyped float.
    if (target instanceof GoLightType.LightUntypedType) {
      boolean numeric = !"bool".equals(kind) && !"string".equals(kind);
      return GoTypesCompatibilityInfo.of(Objects.equals(kind, untypedKind(target)) || numeric && isNumericType(target, value));
    }
    boolean fits;
    // bool and string need exactly that underlying name. Complex targets take any numeric kind;
    // float targets take all but complex unless lenient. Integer targets take int and rune, and
    // accept float or complex kinds only with an integral value, so 2.0 fits int and 2.5 does not.
    // Any other target fails.
    if ("bool".equals(kind) || "string".equals(kind)) fits = kind.equals(basicName(target, value));
    else if (isComplexType(target, value)) fits = true;
    else if (isFloatType(target, value)) fits = !"complex".equals(kind) || !strict;
    else if (isIntegerType(target, value)) fits = "int".equals(kind) || "rune".equals(kind) || isIntegral(value, strict);
    else fits = false;
    return GoTypesCompatibilityInfo.of(fits);
  }

  /**
   * The value of a float or complex constant is integral: known for literals, else assumed unless
   * strict.
   */
  private static boolean isIntegral(@Nullable PsiElement value, boolean strict) {
    // Only a float literal, once out of parentheses, is evaluated, and exactly, with BigDecimal;
    // any other value, such as a named constant, gives true unless strict.
    PsiElement literal = value instanceof GoExpression ? GoPsiImplUtil.unwrapParentheses((GoExpression)value) : null;
    if (!(literal instanceof GoLiteral) || ((GoLiteral)literal).getFloat() == null) return !strict;
    try {
      BigDecimal decimal = new BigDecimal(literal.getText().replace("_", ""));
      // Integral means no digits remain after the point once trailing zeros are stripped: 1e3 has
      // scale -3, while 2.50 becomes 2.5 with scale 1, so the first is integral and the second is
      // not. Text BigDecimal cannot read, such as a hex float, falls back to the lenient answer.
      return decimal.stripTrailingZeros().scale() <= 0;
    }
    catch (NumberFormatException e) {
      return !strict;
    }
  }

  // Interfaces and method sets.

  public static boolean isImplementsInterface(@NotNull GoInterfaceType interfaceType, @Nullable GoType type, boolean strict,
                                              @Nullable PsiElement context) {
    // The interface is both the type named in the details and the source of methods; asValue is
    // true, so methods with pointer receivers do not count for a non-pointer type.
    return type != null && checkImplements(interfaceType, interfaceType, type, strict, true, context) == null;
  }

  /**
   * With asValue false the methods of *T count for T as well (as when looking for the types that
   * implement an interface at all).
   */
  public static boolean isImplementsInterface(@NotNull GoInterfaceType interfaceType, @Nullable GoType type, boolean strict,
                                              boolean asValue, @Nullable PsiElement context) {
    return type != null && checkImplements(interfaceType, interfaceType, type, strict, asValue, context) == null;
  }

  /**
   * Why the type does not implement the interface, or null when it does.
   *
   * @param shownInterface the interface as expected (e.g. a named type), for the details
   */
  @Nullable
  private static GoDoesNotImplementInterfaceDetails checkImplements(@NotNull GoType shownInterface, @NotNull GoInterfaceType interfaceType,
                                                                    @NotNull GoType type, boolean strict, boolean asValue,
                                                                    @Nullable PsiElement context) {
    List<GoMethodSpec> required = getAllMethods(interfaceType);
    // An interface without methods, such as interface{}, is satisfied by every type, unknown ones
    // included.
    if (required.isEmpty()) return null;
    type = getDefaultType(type);
    // For unknown and cgo types, strict mode reports every required method as missing, and lenient
    // mode lets them pass.
    if (isUnknown(type) || isCType(type, context)) {
      return strict ? new GoDoesNotImplementInterfaceDetails.MethodMissing(shownInterface, type, required) : null;
    }
    // With asValue false the walk starts as if through a pointer, so pointer receiver methods need
    // no pointer; with asValue true they are found but marked needsPointer.
    Map<String, List<Member>> members = members(type, !asValue, context);
    List<GoMethodSpec> missing = new ArrayList<>();
    GoDoesNotImplementInterfaceDetails other = null;
    for (GoMethodSpec method : required) {
      // An unexported interface method is matched only by members from its own package.
      List<Member> found = ContainerUtil.filter(members.getOrDefault(method.getName(), Collections.emptyList()),
                                                m -> method.isPublic() || samePackage(m.element, method));
      // Several members at the least depth make the name ambiguous; the first such case is kept as
      // the reason, and the method is not counted as missing.
      if (found.size() > 1) {
        List<GoNamedSignatureOwner> ambiguous = new ArrayList<>();
        for (Member member : found) ContainerUtil.addIfNotNull(ambiguous, ObjectUtils.tryCast(member.element, GoNamedSignatureOwner.class));
        if (other == null) other = new GoDoesNotImplementInterfaceDetails.AmbiguousMethods(shownInterface, type, ambiguous);
        continue;
      }
      Member member = ContainerUtil.getFirstItem(found);
      GoNamedSignatureOwner owner = member != null ? ObjectUtils.tryCast(member.element, GoNamedSignatureOwner.class) : null;
      // A field, or an interface method with a different signature, counts as missing; a declared
      // method with a different signature is reported as a signature difference.
      if (owner == null || owner instanceof GoMethodSpec && !isSignaturesIdentical(method.getSignature(), owner.getSignature(), strict)) {
        missing.add(method);
      }
      else if (owner instanceof GoMethodDeclaration && !isSignaturesIdentical(method.getSignature(), owner.getSignature(), strict)) {
        if (other == null) other = new GoDoesNotImplementInterfaceDetails.SignatureDiffers(shownInterface, type, method, (GoMethodDeclaration)owner);
      }
      else if (member.needsPointer && other == null) {
        // Reached for a matching method with a pointer receiver found through a value. Only method
        // declarations are ever marked needsPointer, so the cast to GoMethodDeclaration holds.
        other = new GoDoesNotImplementInterfaceDetails.CannotUsePointerReceiverMethod(shownInterface, type, (GoMethodDeclaration)owner);
      }
    }
    // Missing methods outrank the other reasons, which show only when nothing is missing; among
    // those, the first one found is kept.
    if (!missing.isEmpty()) {
      // If a missing method is unexported and the type's spec, found after unwrapPointerIfNeeded,
      // lies in another package, no method of that type could satisfy it, and a dedicated detail
      // says so.
      GoTypeSpec spec = definedSpec(GoPsiImplUtil.unwrapPointerIfNeeded(type));
      boolean foreign = spec != null && ContainerUtil.exists(missing, m -> !m.isPublic() && !samePackage(m, spec));
      return foreign ? new GoDoesNotImplementInterfaceDetails.InterfaceWithNonExportedMethodInDifferentPackage(shownInterface, type)
                     : new GoDoesNotImplementInterfaceDetails.MethodMissing(shownInterface, type, missing);
    }
    return other;
  }

  /**
   * The methods of an interface with those of the interfaces it embeds.
   */
  @NotNull
  public static List<GoMethodSpec> getAllMethods(@NotNull GoInterfaceType interfaceType) {
    // Methods are keyed by name in the order met; a name already present keeps its first spec, and
    // the visited set stops an interface that embeds itself.
    Map<String, GoMethodSpec> result = new LinkedHashMap<>();
    collectInterfaceMethods(interfaceType, result, new HashSet<>());
    return new ArrayList<>(result.values());
  }

  private static void collectInterfaceMethods(@NotNull GoInterfaceType interfaceType, @NotNull Map<String, GoMethodSpec> result,
                                              @NotNull Set<GoInterfaceType> visited) {
    if (!visited.add(interfaceType)) return;
    for (GoMethodSpec spec : interfaceType.getMethodSpecList()) {
      // A spec with an identifier is a method. One without an identifier names an embedded
      // interface through a reference, and embeds that resolve to a non-interface or to nothing
      // add no methods.
      if (spec.getIdentifier() != null) {
        if (spec.getName() != null) result.putIfAbsent(spec.getName(), spec);
        continue;
      }
      GoTypeReferenceExpression reference = spec.getTypeReferenceExpression();
      GoType embedded = reference != null ? reference.resolveType(null) : null;
      GoType underlying = embedded != null ? embedded.getUnderlyingType(spec) : null;
      if (underlying instanceof GoInterfaceType) collectInterfaceMethods((GoInterfaceType)underlying, result, visited);
    }
  }

  /**
   * The methods of the type (for a type spec, those of *T) and of the types it embeds, at every
   * depth, the shallower first: a method shadowed by one of the same name is there too.
   */
  @NotNull
  public static List<GoNamedSignatureOwner> getAllMethods(@NotNull GoTypeSpec typeSpec) {
    GoSpecType specType = typeSpec.getSpecType();
    if (specType == null) return Collections.emptyList();
    List<GoNamedSignatureOwner> result = new ArrayList<>();
    // pointer is true, so pointer receiver methods come without needsPointer, and everyDepth keeps
    // shadowed members. Elements that are not signature owners, such as fields, are dropped.
    for (List<Member> found : members(specType, true, typeSpec, true).values()) {
      for (Member member : found) ContainerUtil.addIfNotNull(result, ObjectUtils.tryCast(member.element, GoNamedSignatureOwner.class));
    }
    return result;
  }

  /**
   * A field or method found by name in a type.
   */
  private static final class Member {
    /**
     * The field definition, method declaration or interface method spec that was found.
     */
    @NotNull final GoNamedElement element;
    /** A method with a pointer receiver, reached where no pointer is. */
    final boolean needsPointer;

    Member(@NotNull GoNamedElement element, boolean needsPointer) {
      this.element = element;
      this.needsPointer = needsPointer;
    }
  }

  /**
   * The fields and methods of a type by name, at their least depth, the promoted ones of
   * embedded fields included. Several at the least depth make the name ambiguous.
   *
   * @param pointer the value is addressed through a pointer, so pointer receiver methods apply
   */
  @NotNull
  private static Map<String, List<Member>> members(@NotNull GoType type, boolean pointer, @Nullable PsiElement context) {
    return members(type, pointer, context, false);
  }

  /**
   * @param everyDepth keep the members of each name at every depth, not only at the least one
   */
  @NotNull
  private static Map<String, List<Member>> members(@NotNull GoType type, boolean pointer, @Nullable PsiElement context, boolean everyDepth) {
    Map<String, List<Member>> result = new LinkedHashMap<>();
    // Breadth first: each level lists the types to look into, each with a flag telling whether it
    // is reached through a pointer; level 0 is the type itself.
    List<Pair<GoType, Boolean>> level = Collections.singletonList(Pair.create(type, pointer));
    Set<GoTypeSpec> visitedSpecs = new HashSet<>();
    for (int depth = 0; depth < MAX_DEPTH && !level.isEmpty(); depth++) {
      Map<String, List<Member>> found = new LinkedHashMap<>();
      List<Pair<GoType, Boolean>> next = new ArrayList<>();
      for (Pair<GoType, Boolean> entry : level) {
        GoType base = unwrapAlias(entry.first, context);
        // A pointer is looked through once, and from there on pointer receiver methods apply. A
        // pointer to a pointer is skipped, as **T has no methods or fields to promote.
        boolean viaPointer = entry.second, dereferenced = base instanceof GoPointerType;
        if (dereferenced) {
          base = unwrapAlias(((GoPointerType)base).getType(), context);
          viaPointer = true;
        }
        if (base == null || base instanceof GoPointerType) continue;
        GoTypeSpec spec = definedSpec(base);
        if (spec != null) {
          // Each spec is expanded once per walk, so type Node struct{ *Node } does not loop.
          if (!visitedSpecs.add(spec)) continue;
          for (GoMethodDeclaration method : GoPsiImplUtil.getMethodDeclarations(spec)) {
            // needsPointer is set when the value is not addressed through a pointer and the
            // receiver is a pointer, e.g. func (t *T) M() reached from a plain T.
            add(found, method, !viaPointer && unwrapAlias(method.getReceiverType(), method) instanceof GoPointerType);
          }
        }
        GoType underlying = base.getUnderlyingType(context);
        // Interface methods are taken only when the interface is reached directly, not through a
        // pointer to it, because a pointer to an interface has no methods.
        if (underlying instanceof GoInterfaceType && !dereferenced) {
          for (GoMethodSpec method : getAllMethods((GoInterfaceType)underlying)) add(found, method, false);
        }
        else if (underlying instanceof GoStructType) {
          // Every field is a member at this depth; embedded fields also queue their type for the
          // next level, carrying the pointer flag down.
          for (GoNamedElement field : ((GoStructType)underlying).getFieldDefinitions()) {
            add(found, field, false);
            if (field instanceof GoAnonymousFieldDefinition && ((GoAnonymousFieldDefinition)field).getType() != null) {
              next.add(Pair.create(((GoAnonymousFieldDefinition)field).getType(), viaPointer));
            }
          }
        }
      }
      // By default a name keeps only its shallowest members, so a deeper member of that name is
      // shadowed, and several at one depth stay together as ambiguous. For example, in struct{ A;
      // B } with M on both A and B, M gets two members at depth 1. With everyDepth, all depths are
      // appended, shallowest first.
      if (everyDepth) found.forEach((name, members) -> result.computeIfAbsent(name, n -> new ArrayList<>()).addAll(members));
      else found.forEach(result::putIfAbsent);
      level = next;
    }
    return result;
  }

  private static void add(@NotNull Map<String, List<Member>> found, @NotNull GoNamedElement element, boolean needsPointer) {
    String name = element.getName();
    if (name == null) return;
    List<Member> members = found.computeIfAbsent(name, n -> new ArrayList<>());
    // Nameless elements are ignored. An element already listed under its name is not added again,
    // as when two embedded interfaces embed the same one.
    if (!ContainerUtil.exists(members, m -> m.element == element)) members.add(new Member(element, needsPointer));
  }

  // Expected types.

  /**
   * The types the expression is expected to have where it stands.
   */
  @NotNull
  public static GoExpectedTypes getExpectedTypes(@NotNull GoExpression expression) {
    // Parentheses around the expression are climbed first, so in f((x)) the outer parenthesised
    // expression is the one looked up in the argument list.
    PsiElement child = expression, parent = expression.getParent();
    while (parent instanceof GoParenthesesExpr) {
      child = parent;
      parent = parent.getParent();
    }
    GoExpectedTypeImpl expected = expectedType((GoExpression)child, parent);
    // At most one expected type is given; a place with none gives EMPTY.
    return expected != null ? new GoExpectedTypes(Collections.singletonList(expected)) : GoExpectedTypes.EMPTY;
  }

  @Nullable
  private static GoExpectedTypeImpl expectedType(@NotNull GoExpression e, @Nullable PsiElement parent) {
    // Each branch matches one place by its parent node; the first match decides, and a place not
    // listed has no expected type.
    if (parent instanceof GoArgumentList && parent.getParent() instanceof GoCallExpr) {
      return argumentType((GoCallExpr)parent.getParent(), ((GoArgumentList)parent).getExpressionList(), e);
    }
    if (parent instanceof GoAssignmentStatement) return assignedType((GoAssignmentStatement)parent, e);
    if (parent instanceof GoVarOrConstSpec && !(parent instanceof GoRangeClause)) {
      GoVarOrConstSpec<?> spec = (GoVarOrConstSpec<?>)parent;
      // A var or const spec gives its declared type only when it has one and each name has its own
      // expression; a range clause is left out of this branch.
      boolean oneEach = spec.getExpressionList().size() == spec.getDefinitionList().size();
      return spec.getType() != null && oneEach && spec.getExpressionList().contains(e) ? new GoExpectedTypeImpl(spec.getType()) : null;
    }
    if (parent instanceof GoReturnStatement) return returnedType((GoReturnStatement)parent, e);
    // In a composite literal element, the value and key parts are told apart by their wrapper
    // nodes.
    if (parent instanceof GoValue && parent.getParent() instanceof GoElement) return elementType((GoElement)parent.getParent(), false);
    if (parent instanceof GoKey && parent.getParent() instanceof GoElement) return elementType((GoElement)parent.getParent(), true);
    if (parent instanceof GoSendStatement) {
      List<GoExpression> expressions = ((GoSendStatement)parent).getExpressionList();
      // Only the sent value, the second expression of ch <- v, gets the channel's element type;
      // the channel operand, or a non-channel, gets none.
      GoType channel = expressions.size() == 2 && expressions.get(1) == e ? expressions.get(0).getGoUnderlyingType(null) : null;
      return channel instanceof GoChannelType ? new GoExpectedTypeImpl(((GoChannelType)channel).getType()) : null;
    }
    if (parent instanceof GoIfStatement && ((GoIfStatement)parent).getExpression() == e ||
        parent instanceof GoForStatement && ((GoForStatement)parent).getExpression() == e ||
        parent instanceof GoForClause && ((GoForClause)parent).getExpression() == e ||
        parent instanceof GoAndExpr || parent instanceof GoOrExpr) {
      // Conditions and the operands of && and || expect any boolean type; the bool type passed
      // here is only what is shown.
      return new KindExpectedType(Kind.BOOLEAN, GoLightType.getBoolType(e));
    }
    if (parent instanceof GoRangeClause && ((GoRangeClause)parent).getRangeExpression() == e) return new KindExpectedType(Kind.ITERABLE, null);
    if (parent instanceof GoExprCaseClause && parent.getParent() instanceof GoExprSwitchStatement) {
      GoExpression tag = ((GoExprSwitchStatement)parent.getParent()).getCondition();
      // With no tag, case values are conditions; otherwise they take the tag's type, with an
      // untyped tag at its default type.
      if (tag == null) return new KindExpectedType(Kind.BOOLEAN, GoLightType.getBoolType(e));
      GoType tagType = getDefaultType(tag.getGoType(null));
      return tagType != null ? new GoExpectedTypeImpl(tagType) : null;
    }
    // Any expression of an index or slice other than the base is an index or a bound.
    if (parent instanceof GoIndexOrSliceExpr && ((GoIndexOrSliceExpr)parent).getExpression() != e) return indexType((GoIndexOrSliceExpr)parent);
    if (parent instanceof GoBinaryExpr) {
      GoBinaryExpr binary = (GoBinaryExpr)parent;
      // For shifts, only the count on the right has an expected type, any integer; the shifted
      // operand has none.
      if (GoPsiImplUtil.isShift(binary.getOperator())) return binary.getRight() == e ? new KindExpectedType(Kind.INTEGER, GoLightType.getIntType(e)) : null;
      GoExpression other = binary.getLeft() == e ? binary.getRight() : binary.getLeft();
      GoType otherType = other != null && !GoExpressionUtil.isNil(other) ? other.getGoType(null) : null;
      // Other operands expect the type of the other side, so in x == y with x of type T, y expects
      // T; nil or a multi-value operand gives nothing.
      return otherType != null && !(otherType instanceof GoTypeList) ? new GoExpectedTypeImpl(otherType) : null;
    }
    return null;
  }

  @Nullable
  private static GoExpectedTypeImpl argumentType(@NotNull GoCallExpr call, @NotNull List<GoExpression> arguments, @NotNull GoExpression e) {
    int index = arguments.indexOf(e);
    GoExpression callee = GoPsiImplUtil.unwrapParentheses(call.getExpression());
    PsiElement target = callee instanceof GoReferenceExpression ? ((GoReferenceExpression)callee).resolve() : null;
    // Builtins are handled by name in builtinArgumentType rather than through their declared
    // signatures.
    if (target instanceof GoFunctionDeclaration && GoPsiImplUtil.builtin(target)) {
      return builtinArgumentType(((GoFunctionDeclaration)target).getName(), arguments, index);
    }
    GoSignatureOwner owner = GoPsiImplUtil.resolveCall(call);
    GoSignature signature = owner != null ? owner.getSignature() : null;
    // No signature, an expression not in the list, or a single multi-value call spread over the
    // parameters, as in f(g()), gives no expected type.
    if (signature == null || index < 0 || arguments.size() == 1 && arguments.get(0).getGoType(null) instanceof GoTypeList) return null;
    GoQualifier qualifier = target instanceof GoMethodDeclaration ? ((GoReferenceExpression)callee).getQualifier() : null;
    // A method expression's own type has the receiver (*T for (*T).m) as its first parameter.
    GoType own = GoPsiImplUtil.getMethodExpressionTypeSpec(qualifier) != null ? callee.getGoType(null) : null;
    GoSignature ownSignature = own instanceof GoFunctionType ? ((GoFunctionType)own).getSignature() : null;
    // When a method expression's own type is known its parameters are used, so in T.m(t, x) the
    // first argument expects the receiver type and x expects the method's first parameter.
    List<GoType> parameters = parameterTypes((ownSignature != null ? ownSignature : signature).getParameters());
    boolean variadic = isVariadic(signature);
    // Arguments at or past the last parameter of a variadic signature expect its element type and
    // are flagged variadic: for f(a int, b ...string), arguments 1, 2 and 3 all expect string.
    if (variadic && index >= parameters.size() - 1) return new GoExpectedTypeImpl(parameters.get(parameters.size() - 1), true);
    // Arguments past the end of a non-variadic list get nothing.
    return index < parameters.size() ? new GoExpectedTypeImpl(parameters.get(index)) : null;
  }

  /**
   * The builtins whose parameters say something: append's elements, copy's source, delete's key.
   */
  @Nullable
  private static GoExpectedTypeImpl builtinArgumentType(@Nullable String name, @NotNull List<GoExpression> arguments, int index) {
    // Only arguments after the first get a type, taken from the first argument's underlying type.
    // A map gives delete's key type. A slice gives its element type for append's values, flagged
    // variadic, and a slice of that element for copy's source.
    GoType first = index > 0 ? arguments.get(0).getGoUnderlyingType(null) : null;
    if ("delete".equals(name) && index == 1 && first instanceof GoMapType) return new GoExpectedTypeImpl(((GoMapType)first).getKeyType());
    GoType element = first instanceof GoArrayOrSliceType && !((GoArrayOrSliceType)first).isArray() ? ((GoArrayOrSliceType)first).getType() : null;
    if (element == null) return null;
    if ("append".equals(name)) return new GoExpectedTypeImpl(element, true);
    if (!"copy".equals(name) || index != 1) return null;
    GoType slice = new GoLightType.LightSliceType(element);
    // For a byte element a string-like expected type is used, as Go lets copy read from a string
    // into a []byte.
    return isByteType(element, arguments.get(0)) ? new GoStringLikeExpectedType(slice) : new GoExpectedTypeImpl(slice);
  }

  @Nullable
  private static GoExpectedTypeImpl assignedType(@NotNull GoAssignmentStatement assignment, @NotNull GoExpression e) {
    List<GoExpression> right = assignment.getExpressionList();
    List<GoExpression> left = assignment.getLeftHandExprList() != null ? assignment.getLeftHandExprList().getExpressionList()
                                                                        : Collections.emptyList();
    int index = right.indexOf(e);
    // Only one-to-one assignments are typed, and not for the blank identifier, which takes any
    // value.
    if (index < 0 || left.size() != right.size() || GoExpressionUtil.isBlankGoReferenceExpression(left.get(index))) return null;
    GoAssignOp op = assignment.getAssignOp();
    // For <<= and >>= the right side is a shift count, so any integer is expected.
    if (op != null && (op.getShiftLeftAssign() != null || op.getShiftRightAssign() != null)) {
      return new KindExpectedType(Kind.INTEGER, GoLightType.getIntType(e));
    }
    // Otherwise the expected type is the target's own type: in x, y = a, b the expression b
    // expects y's type.
    GoType type = left.get(index).getGoType(null);
    return type != null ? new GoExpectedTypeImpl(type) : null;
  }

  @Nullable
  private static GoExpectedTypeImpl returnedType(@NotNull GoReturnStatement statement, @NotNull GoExpression e) {
    // The nearest enclosing signature owner gives the result types, and the counts must agree, so
    // return f() in a function with two results gives nothing.
    GoSignatureOwner owner = PsiTreeUtil.getParentOfType(statement, GoSignatureOwner.class);
    List<GoType> results = owner != null ? getListOfTypesFromTypeList(owner.getResultType()) : Collections.emptyList();
    List<GoExpression> expressions = statement.getExpressionList();
    int index = expressions.indexOf(e);
    return index >= 0 && expressions.size() == results.size() ? new GoExpectedTypeImpl(results.get(index)) : null;
  }

  /**
   * The type of a key or value of a composite literal element: a struct field's type, an array
   * or slice element type (an int index as key), a map key or value type.
   */
  @Nullable
  private static GoExpectedTypeImpl elementType(@NotNull GoElement element, boolean key) {
    GoLiteralValue literalValue = ObjectUtils.tryCast(element.getParent(), GoLiteralValue.class);
    // The literal's type is taken unwrapped through GoPsiImplUtil, and its underlying kind decides
    // what is expected.
    GoType type = literalValue != null ? GoPsiImplUtil.getUnwrappedTypeOfLiteralValue(literalValue) : null;
    GoType underlying = type != null ? type.getUnderlyingType(element) : null;
    if (underlying instanceof GoMapType) {
      GoMapType map = (GoMapType)underlying;
      return new GoExpectedTypeImpl(key ? map.getKeyType() : map.getValueType());
    }
    if (underlying instanceof GoArrayOrSliceType) {
      // Array and slice keys are indices, so any integer is expected.
      return key ? new KindExpectedType(Kind.INTEGER, GoLightType.getIntType(element))
                 : new GoExpectedTypeImpl(((GoArrayOrSliceType)underlying).getType());
    }
    // Struct keys are field names, which expect no type; other kinds give nothing.
    if (!(underlying instanceof GoStructType) || key) return null;
    List<Field> fields = fields((GoStructType)underlying);
    GoFieldName fieldName = element.getKey() != null ? element.getKey().getFieldName() : null;
    // A keyed element takes the type of the field its key resolves to. A positional element takes
    // the field at its index, so the second element of T{1, "a"} gets T's second field type, with
    // a, b int flattened by fields.
    if (fieldName != null) {
      PsiElement field = fieldName.resolve();
      return field instanceof GoNamedElement ? new GoExpectedTypeImpl(((GoNamedElement)field).getGoType(null)) : null;
    }
    int index = literalValue.getElementList().indexOf(element);
    return element.getKey() == null && index < fields.size() ? new GoExpectedTypeImpl(fields.get(index).type) : null;
  }

  /**
   * A map index has the key type; other indices and slice bounds are integers.
   */
  @Nullable
  private static GoExpectedTypeImpl indexType(@NotNull GoIndexOrSliceExpr indexExpr) {
    GoExpression base = indexExpr.getExpression();
    GoType underlying = base != null ? base.getGoUnderlyingType(null) : null;
    // A colon among the direct children marks a slice expression.
    boolean slice = indexExpr.getNode().findChildByType(GoTypes.COLON) != null;
    // A map index takes the key type; slicing a map gets nothing.
    if (underlying instanceof GoMapType) return slice ? null : new GoExpectedTypeImpl(((GoMapType)underlying).getKeyType());
    // Every other base with a known type expects integer indices and bounds.
    return underlying != null ? new KindExpectedType(Kind.INTEGER, GoLightType.getIntType(indexExpr)) : null;
  }

  /**
   * Selects the check made in KindExpectedType.checkCompatibility.
   */
  private enum Kind {BOOLEAN, INTEGER, ITERABLE}

  /**
   * Any type of a kind: any boolean type for a condition, any integer type for an index,
   * anything to range over.
   */
  private static final class KindExpectedType extends GoExpectedTypeImpl {
    @NotNull private final Kind myKind;

    /**
     * shownType is only for presentation; ITERABLE passes null and shows fixed text instead.
     */
    KindExpectedType(@NotNull Kind kind, @Nullable GoType shownType) {
      super(shownType);
      myKind = kind;
    }

    @NotNull
    @Override
    public String getPresentationText() {
      return myKind == Kind.ITERABLE ? "array, slice, string, map or channel" : super.getPresentationText();
    }

    @NotNull
    @Override
    public GoTypesCompatibilityInfo checkCompatibility(@Nullable GoType type, @Nullable PsiElement value, boolean strict, boolean variadic) {
      // A kind-typed place never takes a spread argument x..., whatever x is.
      if (variadic) return GoTypesCompatibilityInfo.incompatible(GoSimpleIncompatibilityDetails.INVALID_USE_OF_TRIPLE_DOT);
      // Unknown and cgo types follow the usual lenient rule.
      if (isUnknown(type) || isCType(type, value)) return GoTypesCompatibilityInfo.of(!strict);
      switch (myKind) {
        case BOOLEAN:
          return GoTypesCompatibilityInfo.of(isBoolean(type, value));
        case INTEGER:
          // An untyped numeric constant type also passes as an integer when isIntegral accepts its
          // value, as for a literal 4.0 used as an index.
          return GoTypesCompatibilityInfo.of(isIntegerType(type, value) || type instanceof GoLightType.LightUntypedNumericType && isIntegral(value, strict));
        default:
          return GoTypesCompatibilityInfo.of(isIterable(type, value));
      }
    }
  }

  /**
   * The type of the values in a composite literal: the element type of an array or slice, the
   * value type of a map.
   */
  @Nullable
  public static GoType getExpectedValueType(@NotNull GoCompositeLit compositeLit) {
    // Takes the type written on the literal; structs and other kinds give null.
    GoType type = compositeLit.getType();
    GoType underlying = type != null ? type.getUnderlyingType(compositeLit) : null;
    if (underlying instanceof GoArrayOrSliceType) return ((GoArrayOrSliceType)underlying).getType();
    return underlying instanceof GoMapType ? ((GoMapType)underlying).getValueType() : null;
  }
}
