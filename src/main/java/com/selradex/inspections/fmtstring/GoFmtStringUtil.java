/*
 * Recognizes calls to Go formatting functions from the fmt, log and testing SDK packages, finds
 * their format-string argument, parses its constant value into tokens and maps each placeholder to
 * the operands it consumes. findFormattingFunction resolves a call into an FmtFunctionInfo, whose
 * getFmtStringAndRestArguments splits the arguments into the format string and the operands. parse
 * and filterPlaceholders produce placeholders; checkIndices rejects [0] indices; operandsIndices
 * assigns 0-based operand slots, and maxIndex gives the highest slot used. FmtStringProblemsHolder
 * attaches warnings either to the whole format-string expression or to one token's span inside a
 * string literal.
 */
package com.selradex.inspections.fmtstring;

import com.selradex.inspections.GoDecodedStringLiteralRangeConverter;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.inspections.GoPrintFunctionsInspection;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.inspections.fmtstring.parser.GoFmtStringParser;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringPlaceholder;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringPlaceholder.OperandBased;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringToken;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.util.Value;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFmtStringUtil {
  /**
   * Keys are lowercased function names, and values are the 0-based position of the format-string
   * argument; Fscanf and Sscanf take a reader or source string first, so their format sits at 1.
   */
  public static final Map<String, Integer> SCANF_FUNCTIONS = ContainerUtil.newHashMap(
    Pair.pair("fscanf", 1),
    Pair.pair("scanf", 0),
    Pair.pair("sscanf", 1)
  );
  
  /**
   * Holds the scan entries plus the print-like ones, all lowercased, so a lookup after lowercasing
   * matches Printf, Errorf, or a testing method such as Fatalf.
   */
  private static final Map<String, Integer> FORMATTING_FUNCTIONS = new HashMap<>();

  static {
    // Copying SCANF_FUNCTIONS first makes every scan function count as a formatting function too.
    FORMATTING_FUNCTIONS.putAll(SCANF_FUNCTIONS);
    FORMATTING_FUNCTIONS.put("errorf", 0);
    FORMATTING_FUNCTIONS.put("fatalf", 0);
    FORMATTING_FUNCTIONS.put("fprintf", 1);
    FORMATTING_FUNCTIONS.put("logf", 0);
    FORMATTING_FUNCTIONS.put("panicf", 0);
    FORMATTING_FUNCTIONS.put("printf", 0);
    FORMATTING_FUNCTIONS.put("skipf", 0);
    FORMATTING_FUNCTIONS.put("sprintf", 0);
  }
  
  @Nullable
  public static FmtFunctionInfo findFormattingFunction(@Nullable PsiElement context) {
    // Passing false lets context itself be the call expression, not only an element nested inside
    // one.
    GoCallExpr callExpression = PsiTreeUtil.getParentOfType(context, GoCallExpr.class, false);
    GoReferenceExpression callRef = callExpression != null ? GoPsiUtil.getCallReference(callExpression) : null;
    if (!GoPrintFunctionsInspection.isPrintLikeFunction(callRef, true, true, false)) {
      return null;
    }
    
    // The reference may resolve to something other than a function or method declaration, and
    // tryCast then yields null, so no FmtFunctionInfo is made.
    GoFunctionOrMethodDeclaration declaration = ObjectUtils.tryCast(callRef.resolve(), GoFunctionOrMethodDeclaration.class);
    // Lowercasing lets a declared name like "Sprintf" match the key "sprintf".
    String functionName = declaration != null ? StringUtil.toLowerCase(declaration.getName()) : null;
    return (declaration != null) && (functionName != null) && isFormattedPrintFunction(functionName, declaration)
           ? new FmtFunctionInfo(callExpression, declaration) 
           : null;
  }

  public static boolean isFormattedPrintFunction(@NotNull String functionName, @Nullable GoFunctionOrMethodDeclaration declaration) {
    return FORMATTING_FUNCTIONS.containsKey(functionName) && isFromAppropriatePackage(declaration);
  }
  
  /**
   * Returns -1 for a name that is not listed, so callers must check for a negative result before
   * indexing arguments.
   */
  public static int getFormatStringArgumentIndex(@Nullable String functionName) {
    return FORMATTING_FUNCTIONS.getOrDefault(StringUtil.toLowerCase(functionName), -1);
  }

  public static boolean isFromAppropriatePackage(@Nullable GoFunctionOrMethodDeclaration declaration) {
    // A null declaration counts as acceptable, so an unresolved function is then judged by its
    // name alone.
    return (declaration == null) || GoInspectionUtil.isInSdkPackage(declaration, "fmt", "log", "testing");
  }

  @NotNull
  public static List<GoFmtStringToken> parse(@NotNull GoStringLiteral fmtStringLiteral) {
    // Non-string or non-constant expressions give a null value, and the result is then an empty
    // token list.
    String fmtString = getStringValue(fmtStringLiteral);
    return fmtString != null ? GoFmtStringParser.parse(fmtString) : Collections.emptyList();
  }

  @Nullable
  public static String getStringValue(@NotNull GoExpression expr) {
    // The type must be string, and getValue must produce a constant; otherwise the result is null.
    return GoTypeUtil.isString(expr.getGoType(null), expr) 
           ? ObjectUtils.doIfNotNull(expr.getValue(), Value::getString) 
           : null;  
  }
  
  @NotNull
  public static List<GoFmtStringPlaceholder> filterPlaceholders(@NotNull List<GoFmtStringToken> tokens) {
    return tokens.stream()
      .map(token -> ObjectUtils.tryCast(token, GoFmtStringPlaceholder.class))
      .filter(Objects::nonNull)
      .collect(Collectors.toList());
  }

  /**
   * Only operand-based width and precision can carry an index, so the other parameter kinds are
   * skipped by doIfCast returning null.
   */
  public static boolean hasExplicitIndices(@NotNull List<GoFmtStringPlaceholder> placeholders) {
    for (GoFmtStringPlaceholder p : placeholders) {
      Integer index = ObjectUtils.doIfCast(p.getWidth(), OperandBased.class, OperandBased::getIndex);
      if (index != null) return true;

      index = ObjectUtils.doIfCast(p.getPrecision(), OperandBased.class, OperandBased::getIndex);
      if (index != null) return true;
      
      if (p.getVerbIndex() != null) return true;
    }
    
    return  false;
  }
  
  /**
   * Go's explicit argument indices start at 1, so an index of 0 on width, precision or verb marks
   * the placeholder as invalid.
   */
  public static boolean hasZeroIndices(@NotNull GoFmtStringPlaceholder p) {
    Integer widthIndex = ObjectUtils.doIfCast(p.getWidth(), OperandBased.class, OperandBased::getIndex);
    if ((widthIndex != null) && (widthIndex == 0)) return true;
    
    Integer precisionIndex = ObjectUtils.doIfCast(p.getPrecision(), OperandBased.class, OperandBased::getIndex);
    if ((precisionIndex != null) && (precisionIndex == 0)) return true;

    Integer verbIndex = p.getVerbIndex();
    return (verbIndex != null) && (verbIndex == 0);
  }

  /**
   * Width, precision and verb are resolved in that order, because each one that takes an operand
   * consumes the next slot. For "%[2]d %d", the first verb gets slot 1 and the second gets slot 2.
   * For "%*.*d", width gets 0, precision 1 and verb 2. Width and precision stay null when they are
   * not operand-based.
   */
  public static List<Indices> operandsIndices(@NotNull List<GoFmtStringPlaceholder> placeholders) {
    List<Indices> operandsIndices = new SmartList<>();
    int currentIndex = 0;

    // Explicit indices are 1-based; implicit operands continue after the last one used.
    for (GoFmtStringPlaceholder placeholder : placeholders) {
      Integer widthIndex = null;
      GoFmtStringPlaceholder.Parameter width = placeholder.getWidth();
      if (width instanceof OperandBased) {
        Integer index = ((OperandBased)width).getIndex();
        widthIndex = index == null ? currentIndex : (index - 1);
        currentIndex = widthIndex + 1;
      }

      Integer precisionIndex = null;
      GoFmtStringPlaceholder.Parameter precision = placeholder.getPrecision();
      if (precision instanceof OperandBased) {
        Integer index = ((OperandBased)precision).getIndex();
        precisionIndex = index == null ? currentIndex : (index - 1);
        currentIndex = precisionIndex + 1;
      }

      Integer index = placeholder.getVerbIndex();
      int verbIndex = index == null ? currentIndex : (index - 1);
      currentIndex = verbIndex + 1;

      operandsIndices.add(new Indices(widthIndex, precisionIndex, verbIndex));
    }

    return operandsIndices;
  }

  /**
   * Null width and precision map to -1, so they never raise the maximum; an empty list yields 0,
   * the same result as a single operand at slot 0.
   */
  public static int maxIndex(@NotNull List<Indices> indices) {
    int max = 0;
    for (Indices index : indices) {
      max = Math.max(max, ObjectUtils.notNull(index.getWidthIndex(), -1));
      max = Math.max(max, ObjectUtils.notNull(index.getPrecisionIndex(), -1));
      max = Math.max(max, index.getVerbIndex());
    }
    return max;
  }

  /**
   * Holds the format-string expression and the arguments after it, which are the operands its
   * placeholders consume.
   */
  public static class FmtCallArguments {
    @NotNull
    private final GoExpression myFmtString;
    
    @NotNull
    private final List<GoExpression> myRestArguments;

    public FmtCallArguments(@NotNull GoExpression fmtString, @NotNull List<GoExpression> arguments) {
      myFmtString = fmtString;
      myRestArguments = arguments;
    }

    @NotNull
    public GoExpression getFmtString() {
      return myFmtString;
    }

    @NotNull
    public List<GoExpression> getRestArguments() {
      return myRestArguments;
    }
  }

  /**
   * Pairs a call with the resolved declaration that findFormattingFunction accepted by name and
   * package.
   */
  public static class FmtFunctionInfo {
    @NotNull
    private final GoCallExpr myCallExpression;

    @NotNull
    private final GoFunctionOrMethodDeclaration myDeclaration;

    public FmtFunctionInfo(@NotNull GoCallExpr call, @NotNull GoFunctionOrMethodDeclaration declaration) {
      myCallExpression = call;
      myDeclaration = declaration;
    }

    @NotNull
    public GoCallExpr getCallExpression() {
      return myCallExpression;
    }

    public boolean isScanFunction() {
      // Lowercases the declared name so it matches the lowercase keys of SCANF_FUNCTIONS.
      return SCANF_FUNCTIONS.containsKey(StringUtil.toLowerCase(myDeclaration.getName()));
    }

    public boolean isFmtErrorfFunction() {
      // The match is case-sensitive and requires the fmt SDK package, so another package's Errorf,
      // such as a testing method, does not qualify.
      return "Errorf".equals(myDeclaration.getName()) && GoInspectionUtil.isInSdkPackage(myDeclaration, "fmt");
    }

    @Nullable
    public FmtCallArguments getFmtStringAndRestArguments() {
      int fmtStringArgIndex = getFormatStringArgumentIndex(myDeclaration.getName());
      if (fmtStringArgIndex < 0) return null;

      List<GoExpression> args = myCallExpression.getArgumentList().getExpressionList();
      // Guards against calls with too few arguments; for Fprintf(w), the index 1 is not below size
      // 1, so the result is null.
      if (fmtStringArgIndex >= args.size()) {
        return null;
      }

      // For Printf(format, a, b), the rest is [a, b]; with only a format string, the rest is
      // empty.
      return new FmtCallArguments(args.get(fmtStringArgIndex), ContainerUtil.subList(args, fmtStringArgIndex + 1));
    }
  }

  /**
   * Holds the 0-based operand slots of one placeholder; width and precision are null when not
   * taken from an operand, and only operandsIndices can build one.
   */
  public static class Indices {
    @Nullable
    private final Integer myWidthIndex;

    @Nullable
    private final Integer myPrecisionIndex;

    private final int myVerbIndex;

    private Indices(@Nullable Integer widthIndex, @Nullable Integer precisionIndex, int index) {
      myWidthIndex = widthIndex;
      myPrecisionIndex = precisionIndex;
      myVerbIndex = index;
    }

    @Nullable
    public Integer getWidthIndex() {
      return myWidthIndex;
    }

    @Nullable
    public Integer getPrecisionIndex() {
      return myPrecisionIndex;
    }

    public int getVerbIndex() {
      return myVerbIndex;
    }
  }

  public static class FmtStringProblemsHolder {
    private final GoProblemsHolder myHolder;
    private final GoExpression myFmtStringExpr;
    /**
     * Set only when the expression is a string literal; it maps offsets in the decoded value back
     * to the source text. When it is null, every report covers the whole expression.
     */
    @Nullable
    private GoDecodedStringLiteralRangeConverter myTokenRangeConverter;

    public FmtStringProblemsHolder(@NotNull GoProblemsHolder holder, @NotNull GoExpression expr) {
      myHolder = holder;
      myFmtStringExpr = expr;

      GoStringLiteral literal = ObjectUtils.tryCast(expr, GoStringLiteral.class);
      if (literal != null) {
        myTokenRangeConverter = new GoDecodedStringLiteralRangeConverter(literal);
      }
    }
    
    @NotNull
    public GoExpression getFmtStringExpr() {
      return myFmtStringExpr;
    }

    public void registerWarning(@NotNull GoInspectionMessage message) {
      myHolder.registerProblem(myFmtStringExpr, message, ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
    }

    public void registerWarning(@NotNull GoInspectionMessage message, @NotNull GoFmtStringToken token) {
      reportToken(message, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, token);
    }

    public void reportToken(@NotNull GoInspectionMessage message,
                            @NotNull ProblemHighlightType highlightType,
                            @NotNull GoFmtStringToken token) {
      // Token start and end are offsets in the decoded string value, because parse works on the
      // decoded value rather than on the raw source text.
      TextRange range = myTokenRangeConverter != null ? myTokenRangeConverter.computeRange(token.getStart(), token.getEnd()) : null;

      // A null or out-of-bounds range falls back to highlighting the whole expression, so the
      // report is still registered.
      if (range != null && isValidRange(range, myFmtStringExpr.getTextRange())) {
        myHolder.registerProblem(myFmtStringExpr, message, highlightType, range);
      }
      else {
        myHolder.registerProblem(myFmtStringExpr, message, highlightType);
      }
    }

    private static boolean isValidRange(@NotNull TextRange tokenRange, @NotNull TextRange fmtStringRange) {
      // Treats the range as relative to the expression start: for an expression spanning offsets
      // 100 to 110, a range ending at 10 fits and one ending at 11 does not. The start offset is
      // not checked.
      return tokenRange.getEndOffset() <= (fmtStringRange.getEndOffset() - fmtStringRange.getStartOffset());
    }
  }

  /**
   * Reports each placeholder with an explicit index [0]; false if there is one, since the operand
   * indices are then not defined.
   */
  public static boolean checkIndices(@NotNull FmtStringProblemsHolder holder, @NotNull List<GoFmtStringPlaceholder> placeholders) {
    // The loop continues after a failure, so every placeholder with a [0] index gets its own
    // warning.
    boolean ok = true;
    for (GoFmtStringPlaceholder placeholder : placeholders) {
      if (hasZeroIndices(placeholder)) {
        holder.registerWarning(GoInspectionMessage.message("Index value <code>[0]</code> is not allowed"), placeholder);
        ok = false;
      }
    }
    return ok;
  }
}
