/*
 * Inspects Go calls to print-, log-, panic- and format-style functions and reports misuse of their
 * arguments. The visitor first drops calls by identifier text, then resolves the callee. Formatted
 * calls go to checkPrintf, which parses the constant format string into tokens, validates
 * placeholder syntax and indices, counts operands and checks each placeholder's width, precision
 * and verb operand through checkOperands, checkFlags and typeMatches. Unformatted calls go to
 * checkPrint, which inspects only the variadic arguments. Whether a verb or flag is accepted
 * depends on the module's SDK version, looked up through the static version maps and
 * isSupportedBySdk.
 */
package com.selradex.inspections;

import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.inspections.fmtstring.GoFmtStringUtil;
import com.selradex.inspections.fmtstring.parser.GoFmtStringParser;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringBadPlaceholder;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringEscapedPercent;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringPlaceholder;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringToken;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoChannelType;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoMapType;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.quickfix.GoChangeToFormattingCallQuickFix;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkVersion;
import com.selradex.util.GoStdlibUtil;
import com.selradex.util.GoUtil;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.util.Consumer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoPrintFunctionsInspection extends GoInspectionBase {

  /**
   * Lower-cased names of unformatted printers. Callers lower-case the name before the lookup, so
   * "Println" and "println" both match. Membership alone is not enough: isUnformattedPrintFunction
   * also requires isFromAppropriatePackage to accept the declaration.
   */
  @NotNull private static final Set<String> PRINTING_FUNCTIONS =
    ContainerUtil.newHashSet("error", "fatal", "fatalln", "fprint", "fprintln", "log", "panic",
                             "panicln", "print", "println", "skip", "sprint", "sprintln");

  @NotNull private static final String FLAGS_RE = "[+\\-#]*";
  @NotNull private static final String INDEX_OPT_RE = "(\\[[0-9]+])?";
  @NotNull private static final String NUM_OPT_RE = "([0-9]+|(\\[[0-9]+])?\\*)?";
  @NotNull private static final String VERB_RE = "[bcdefgopqstvxEFGTUXO]";
  /**
   * The pieces combine into one directive: a percent sign, optional '+', '-' or '#' flags, an
   * optional width (digits, or '*' with an optional [n] before it), an optional dot, an optional
   * precision of the same shape, an optional [n] index and one verb letter. For example,
   * "%-8.2[1]f" matches as flag '-', width 8, dot, precision 2, index [1] and verb 'f'.
   */
  @NotNull private static final String PRINT_FORMAT_REGEXP = '%' + FLAGS_RE + NUM_OPT_RE + "\\.?" + NUM_OPT_RE + INDEX_OPT_RE + VERB_RE;
  @NotNull private static final Pattern PRINT_FORMAT_PATTERN = Pattern.compile(PRINT_FORMAT_REGEXP);

  /**
   * Baseline for verbs that need no newer SDK. isSupportedBySdk still needs a resolved SDK whose
   * major version is at least this one.
   */
  @NotNull private static final GoSdkVersion ANY_SDK_VERSION = GoSdkVersion.GO_1_1;
  /**
   * Maps each verb character to the minimum SDK major version that accepts it. verbSdkMap expands
   * each string one character at a time. A character missing from the map counts as an unknown
   * verb, and 'w' and 'O' are accepted only from the versions named by the GoSdk constants.
   */
  @NotNull private static final Map<Character, GoSdkVersion> VERBS =
    verbSdkMap(Pair.pair("vTtbcdoqxXUeEfFgGsp", ANY_SDK_VERSION),
               Pair.pair("w", GoSdk.ERROR_WRAPPERS_VERSION),
               Pair.pair("O", GoSdk.OCTAL_PREFIX_VERSION));

  /**
   * Verbs that typeMatches accepts for float and complex operands. 'x' and 'X' count here only
   * from the hex-floats SDK version onward.
   */
  @NotNull private static final Map<Character, GoSdkVersion> FLOAT_AND_COMPLEX_VERBS =
    verbSdkMap(Pair.pair("beEfFgG", ANY_SDK_VERSION),
               Pair.pair("xX", GoSdk.HEX_FLOATS_VERSION));

  /**
   * '-' and '0' are never reported as ignored, because applicableToVerb accepts them for every
   * verb before it consults VERBS_FOR_FLAG.
   */
  @NotNull private static final Set<Character> FLAGS_FOR_ANY_VERB =
    ContainerUtil.set('-', '0');

  /**
   * For the '+', '#' and ' ' flags, lists the verbs each flag affects and their minimum SDK. Any
   * other flag gets an empty map from getOrDefault, and that map's lookup yields null, which
   * isSupportedBySdk treats as unsupported. For example, "%+s" fails because the '+' entry has no
   * 's', so '+' is reported as ignored.
   */
  @NotNull private static final Map<Character, Map<Character, GoSdkVersion>> VERBS_FOR_FLAG =
    ContainerUtil.newHashMap(
      Pair.pair('+', verbSdkMap(Pair.pair("vbdoxXeEfFgGq", ANY_SDK_VERSION))),
      Pair.pair('#', verbSdkMap(Pair.pair("voxXpqeEfFgGU", ANY_SDK_VERSION), Pair.pair("b", GoSdk.BINARY_DIGITS_VERSION))),
      Pair.pair(' ', verbSdkMap(Pair.pair("dxX", ANY_SDK_VERSION)))
    );

  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitCallExpr(@NotNull GoCallExpr o) {

        // This cheap check compares only the identifier text, so most calls are dropped before the
        // costlier resolve. It also returns false for a null ref, so ref is non-null from here on.
        GoReferenceExpression ref = GoPsiUtil.getCallReference(o);
        if (!isPrintLikeFunction(ref, true, true, true)) {
          return;
        }

        GoFunctionOrMethodDeclaration declaration = ObjectUtils.tryCast(ref.resolve(), GoFunctionOrMethodDeclaration.class);
        String functionName = declaration != null ? StringUtil.toLowerCase(declaration.getName()) : null;
        if (declaration == null || functionName == null) {
          return;
        }

        // The formatted family is tested first, so a name accepted by both families is only
        // checked by checkPrintf.
        if (GoFmtStringUtil.isFormattedPrintFunction(functionName, declaration)) {
          checkPrintf(holder, new GoFmtStringUtil.FmtFunctionInfo(o, declaration));
        }
        else if (isUnformattedPrintFunction(functionName, declaration)) {
          checkPrint(holder, o, declaration);
        }
      }
    };
  }

  /**
   * Selects calls by name. With cheapCheck it lower-cases the identifier text and passes a null
   * declaration, with no resolution. Otherwise it resolves to a function or method declaration and
   * tests its declared name. The formatted and printing flags choose which families count; with
   * both false the result is always false.
   */
  @Contract("null, _, _, _ -> false")
  public static boolean isPrintLikeFunction(@Nullable GoReferenceExpression ref, boolean cheapCheck, boolean formatted,
                                            boolean printing) {
    if (ref == null || (!formatted && !printing)) {
      return false;
    }

    if (cheapCheck) {
      String functionName = StringUtil.toLowerCase(ref.getIdentifier().getText());
      return formatted && GoFmtStringUtil.isFormattedPrintFunction(functionName, null) ||
             printing && isUnformattedPrintFunction(functionName, null);
    }
    else {
      PsiElement resolved = ref.resolve();
      GoFunctionOrMethodDeclaration declaration = ObjectUtils.tryCast(resolved, GoFunctionOrMethodDeclaration.class);
      String functionName = declaration != null ? StringUtil.toLowerCase(declaration.getName()) : null;
      if (declaration == null || functionName == null) {
        return false;
      }

      return formatted && GoFmtStringUtil.isFormattedPrintFunction(functionName, declaration) ||
             printing && isUnformattedPrintFunction(functionName, declaration);
    }
  }

  private static boolean isUnformattedPrintFunction(@NotNull String functionName, @Nullable GoFunctionOrMethodDeclaration declaration) {
    return PRINTING_FUNCTIONS.contains(functionName) && GoFmtStringUtil.isFromAppropriatePackage(declaration);
  }

  /**
   * Inspects only the arguments bound to the trailing variadic parameter. It stops quietly when
   * there is no signature, when the last parameter is not variadic, or when no variadic argument
   * is supplied.
   */
  private static void checkPrint(@NotNull GoProblemsHolder holder,
                                 @NotNull GoCallExpr callExpr,
                                 @NotNull GoFunctionOrMethodDeclaration declaration) {
    GoSignature signature = declaration.getSignature();
    if (signature == null) {
      return;
    }
    GoParameters parameters = signature.getParameters();
    if (!parameters.isVariadic()) {
      return;
    }

    // The last parameter declaration is the variadic one, so its argument position is the
    // declaration count minus one. For example, with declarations (w io.Writer, a ...any),
    // firstArgIndex is 1 and only arguments from position 1 on are checked.
    int firstArgIndex = parameters.getParameterDeclarationList().size() - 1;
    List<GoExpression> allArguments = callExpr.getArgumentList().getExpressionList();
    if (allArguments.size() <= firstArgIndex) {
      return;
    }
    List<GoExpression> arguments = allArguments.subList(firstArgIndex, allArguments.size());
    GoExpression firstArg = ContainerUtil.getFirstItem(arguments);
    if (firstArg == null) {
      return;
    }

    // A standard stream is suspicious only when the variadic list starts at position 0, meaning
    // the function has no writer parameter. fmt.Println(os.Stderr, "x") is reported; an os.Stderr
    // passed at position 1 of Fprintln is not.
    if (firstArgIndex == 0 && isStdIOWriter(firstArg)) {
      String argText = firstArg.getText();
      GoInspectionMessage message =
        message("Function does not take <code>io.Writer</code> but the first argument is <code>%s</code> #loc", argText);
      holder.registerProblem(firstArg, message);
    }

    String firstArgText = GoFmtStringUtil.getStringValue(firstArg);
    if (firstArgText != null) {
      // Trailing percent signs are stripped first, so a string such as "100%" is not flagged. A
      // full directive must still be found: "value %d" matches "%d" and gets the quick fix that
      // switches to the formatting variant.
      String trimmed = StringUtil.trimEnd(firstArgText, '%');
      if (trimmed.contains("%") && PRINT_FORMAT_PATTERN.matcher(trimmed).find()) {
        holder.registerProblem(firstArg, message("Possible formatting directive in <code>#ref</code> #loc"), new GoChangeToFormattingCallQuickFix(callExpr));
      }
    }

    String declarationName = declaration.getName();
    // Uses the declared name as written. For Println("done\n") the last argument is constant and
    // ends in "\n", which is reported as redundant.
    if (declarationName != null && declarationName.endsWith("ln")) {
      GoExpression lastArg = ContainerUtil.getLastItem(arguments);
      String argText = lastArg != null ? GoFmtStringUtil.getStringValue(lastArg) : null;
      if (argText != null && argText.endsWith("\n")) {
        holder.registerProblem(lastArg, message("Last argument of <code>%s</code> ends with redundant newline #loc", declarationName));
      }
    }

    // Each variadic argument is checked twice. A function-typed value gets one of two messages:
    // one when it is a call returning a function, another when it is a bare function value.
    // Separately, passing the enclosing String method's receiver is reported.
    for (GoExpression argument : arguments) {
      GoType goType = argument.getGoType(null);
      if (GoTypeUtil.isFunction(goType, argument)) {
        GoInspectionMessage message = argument instanceof GoCallExpr
                                      ? message("Return value of <code>#ref</code> has a function type #loc")
                                      : message("Argument <code>#ref</code> is not a function call #loc");
        holder.registerProblem(argument, message);
      }
      if (isStringer(argument)) {
        holder.registerProblem(argument, message("Argument <code>#ref</code> causes recursive call to <code>String</code> method #loc"));
      }
    }
  }

  /**
   * Matching text is not enough: the reference must also resolve into the SDK's "os" package.
   */
  private static boolean isStdIOWriter(@NotNull GoExpression expression) {
    GoReferenceExpression ref = ObjectUtils.tryCast(expression, GoReferenceExpression.class);
    return ref != null && (ref.textMatches("os.Stdout") || ref.textMatches("os.Stderr") || ref.textMatches("os.Stdin")) &&
           GoInspectionUtil.isInSdkPackage(ref.resolve(), "os");
  }

  /**
   * True when the argument is the receiver of the enclosing method and isStringMethod accepts that
   * method, as in printing t inside func (t T) String() string. An operand wrapped in a unary
   * expression carrying the bit-and operator is unwrapped before the receiver lookup.
   */
  private static boolean isStringer(@NotNull GoExpression expression) {
    boolean isUnaryMul = expression instanceof GoUnaryExpr && ((GoUnaryExpr)expression).getBitAnd() != null;
    GoExpression unwrapped = isUnaryMul ? ((GoUnaryExpr)expression).getExpression() : expression;
    GoReferenceExpression ref = ObjectUtils.tryCast(unwrapped, GoReferenceExpression.class);
    if (ref == null) {
      return false;
    }

    PsiElement resolve = ref.resolve();
    GoReceiver receiver = ObjectUtils.tryCast(resolve, GoReceiver.class);
    if (receiver == null) {
      return false;
    }

    // If the receiver is already a pointer and the argument is the unwrapped unary form, the
    // result is false without consulting isStringMethod.
    if (receiver.getType() instanceof GoPointerType && isUnaryMul) {
      return false;
    }

    return GoStdlibUtil.isStringMethod((GoNamedSignatureOwner)ObjectUtils.tryCast(receiver.getParent(), GoMethodDeclaration.class),
                                       expression);
  }

  /**
   * Runs the format-string checks in a fixed order, and each step can end the check. It needs a
   * constant format string, reports any syntax errors and stops, skips scan functions and indexed
   * escapes, checks indices, skips calls that spread a slice, and only then checks argument counts
   * and each placeholder's operands.
   */
  private void checkPrintf(@NotNull GoProblemsHolder holder, @NotNull GoFmtStringUtil.FmtFunctionInfo fmtFunctionInfo) {
    GoFmtStringUtil.FmtCallArguments args = fmtFunctionInfo.getFmtStringAndRestArguments();
    if (args == null) {
      return;
    }

    // Wraps the holder so that warnings attach to the format string expression, or to a single
    // token within it when one is given.
    GoFmtStringUtil.FmtStringProblemsHolder holderWrapper = new GoFmtStringUtil.FmtStringProblemsHolder(holder, args.getFmtString());
    String fmtStringValue = GoFmtStringUtil.getStringValue(args.getFmtString());
    if (fmtStringValue == null) {
      return;
    }

    // Without any '%', a call like Printf("hello") is fine, but Printf("hello", x) warns because
    // the extra operand is never used.
    if (!fmtStringValue.contains("%")) {
      if (args.getRestArguments().isEmpty()) {
        return;
      }
      else {
        holderWrapper.registerWarning(message("No placeholders in format string"));
        return;
      }
    }

    List<GoFmtStringToken> tokens = GoFmtStringParser.parse(fmtStringValue);
    List<GoFmtStringToken> badPlaceholders = ContainerUtil.filter(tokens, t -> t instanceof GoFmtStringBadPlaceholder);
    if (!badPlaceholders.isEmpty()) {
      // Every bad placeholder is reported, then checking stops, because indices and operand counts
      // from a broken parse would give misleading follow-up warnings.
      badPlaceholders.forEach(bad -> holderWrapper.registerWarning(message("Placeholder syntax error"), bad));
      return;
    }

    // operands of scan functions are not checked
    if (fmtFunctionInfo.isScanFunction()) {
      return;
    }

    // ignore format strings with indexed escape percent signs, e.g. "%% %[3]% with %[2]s"
    if (ContainerUtil.or(tokens, t -> t instanceof GoFmtStringEscapedPercent && !Comparing.equal("%%", t.getText()))) {
      return;
    }

    List<GoFmtStringPlaceholder> placeholders = GoFmtStringUtil.filterPlaceholders(tokens);
    // With no placeholders, any remaining argument is too many, so 0 is reported as the expected
    // count.
    if (placeholders.isEmpty() && !args.getRestArguments().isEmpty()) {
      holderWrapper.registerWarning(message("Too many arguments for format string: expected = %d, actual = %d",
                                            0,
                                            args.getRestArguments().size()));
      return;
    }

    boolean isIndicesOk = GoFmtStringUtil.checkIndices(holderWrapper, placeholders);
    // Operands are skipped when the indices are invalid or when the call passes a slice with
    // "...", since the real operand count is then unknown.
    boolean canCheckOperands = isIndicesOk && !fmtFunctionInfo.getCallExpression().getArgumentList().isVariadic();
    if (!canCheckOperands) {
      return;
    }

    List<GoFmtStringUtil.Indices> indicesList = GoFmtStringUtil.operandsIndices(placeholders);
    // Operand indices are zero-based, so the count is the highest index plus one. For "%d %s" the
    // indices are 0 and 1, giving 2, and passing three arguments warns "expected = 2, actual = 3".
    // Explicit [n] indices turn this warning off.
    int requiredOperandsCount = GoFmtStringUtil.maxIndex(indicesList) + 1;
    if (args.getRestArguments().size() > requiredOperandsCount && !GoFmtStringUtil.hasExplicitIndices(placeholders)) {
      holderWrapper.registerWarning(message("Too many arguments for format string: expected = %d, actual = %d",
                                            requiredOperandsCount,
                                            args.getRestArguments().size()));
      return;
    }

    // Remembers whether an accepted %w has already been seen, so that a second one is reported.
    boolean wPlaceholderAlreadySeen = false;

    // check format string placeholder and its operands
    for (int i = 0, n = placeholders.size(); i < n; i++) {
      GoFmtStringPlaceholder placeholder = placeholders.get(i);

      // 'w' verb is allowed only once and only in fmt.Errorf calls
      if (placeholder.getVerb() == 'w' && isKnownVerb(fmtFunctionInfo.getCallExpression(), 'w')) {
        if (!fmtFunctionInfo.isFmtErrorfFunction()) {
          holderWrapper.registerWarning(message("This verb can be used only in <code>fmt.Errorf</code> calls"), placeholder);
          continue;
        }
        else if (wPlaceholderAlreadySeen) {
          holderWrapper.registerWarning(message("This verb can be used only once in a format string"), placeholder);
          continue;
        }
        else {
          wPlaceholderAlreadySeen = true;
        }
      }

      // indicesList comes from the same placeholders list, so position i holds the indices of
      // placeholder i.
      checkOperands(holderWrapper, placeholder, indicesList.get(i), args.getRestArguments());
    }
  }

  /**
   * Checks the width operand and the precision operand (present when '*' is used), then the verb
   * operand. Each of them is reported as missing when its index is past the argument list.
   */
  private void checkOperands(@NotNull GoFmtStringUtil.FmtStringProblemsHolder holder,
                             @NotNull GoFmtStringPlaceholder placeholder,
                             @NotNull GoFmtStringUtil.Indices operandsIndices,
                             @NotNull List<GoExpression> allOperands) {
    Integer widthIndex = operandsIndices.getWidthIndex();
    if (widthIndex != null) {
      checkParameter(holder, placeholder, "width", widthIndex, allOperands);
    }

    Integer precisionIndex = operandsIndices.getPrecisionIndex();
    if (precisionIndex != null) {
      checkParameter(holder, placeholder, "precision", precisionIndex, allOperands);
    }

    checkOperand(holder, placeholder, "verb", operandsIndices.getVerbIndex(), allOperands, operand -> {
      char verb = placeholder.getVerb();
      GoType type = operand.getGoType(null);
      // Built once per operand, so the Formatter lookup it caches is shared by the flag check and
      // by every warning below.
      TypeInfo operandTypeInfo = new TypeInfo(type, operand);

      // Unknown verbs, like the other verb warnings here, are suppressed when the operand's type
      // implements Formatter, because registerWarning filters them.
      if (!isKnownVerb(operand, verb)) {
        registerWarning(holder, message("Unknown verb <code>%c</code>", verb), placeholder, operandTypeInfo);
        return;
      }

      checkFlags(holder, operand, placeholder, operandTypeInfo);

      if (verb == 'p' || verb == 'T' || !GoTypeUtil.isFunction(type, operand)) {
        // verb 'p' is applicable to functions
        // verb 'T' treats function like any other operand
      }
      else {
        GoInspectionMessage message = operand instanceof GoCallExpr
                                      ? message("Return value of placeholder argument has a function type")
                                      : message("Placeholder argument is not a function call");
        registerWarning(holder, message, placeholder, operandTypeInfo);
        return;
      }

      ResolveState resolveState = GoPsiImplUtil.createContextOnElement(operand);
      // A nil operand with %p is accepted even when the type does not match.
      if (!typeMatches(verb, type, resolveState) && (verb != 'p' || !GoExpressionUtil.isNil(operand))) {
        String message = "Placeholder argument <code>%s</code> has wrong type <code>%s</code>";
        registerWarning(holder, message(message, operand.getText(), type.getText()), placeholder, operandTypeInfo);
        return;
      }

      // %#v is excluded because the '#' form does not go through String. Plain %v and the string
      // verbs on the receiver inside its own String method would recurse.
      if ((isForString(verb) || verb == 'v') && !placeholder.getFlags().contains('#') && isStringer(operand)) {
        registerWarning(holder, message("Placeholder argument causes recursive call to <code>String</code> method"),
                        placeholder, operandTypeInfo);
      }
    });
  }

  /**
   * Width and precision operands must be of integer type. These warnings go straight to the
   * holder, so an operand implementing Formatter does not suppress them.
   */
  private static void checkParameter(@NotNull GoFmtStringUtil.FmtStringProblemsHolder holder,
                                     @NotNull GoFmtStringPlaceholder placeholder,
                                     @NotNull String parameter,
                                     int operandIndex,
                                     @NotNull List<GoExpression> allOperands) {
    checkOperand(holder, placeholder, parameter, operandIndex, allOperands, operand -> {
      if (!GoTypeUtil.isIntegerType(operand.getGoType(null), operand)) {
        String format = "%s is specified with non integer expression <code>%s</code>";
        holder.registerWarning(message(format, StringUtil.capitalize(parameter), operand.getText()), placeholder);
      }
    });
  }

  /**
   * Looks up the operand by zero-based index and reports a missing one with a one-based index. For
   * example, "%d %d" with a single argument reports "argument index = 2, arguments count = 1".
   */
  private static void checkOperand(@NotNull GoFmtStringUtil.FmtStringProblemsHolder holder,
                                   @NotNull GoFmtStringPlaceholder placeholder,
                                   @NotNull String placeholderPart,
                                   int operandIndex,
                                   @NotNull List<GoExpression> allOperands,
                                   @NotNull Consumer<GoExpression> operandChecker) {
    GoExpression operand = ContainerUtil.getOrElse(allOperands, operandIndex, null);
    if (operand == null) {
      String format = "No argument for %s: argument index = %d, arguments count = %d";
      holder.registerWarning(message(format, placeholderPart, operandIndex + 1, allOperands.size()), placeholder);
    }
    else {
      operandChecker.consume(operand);
    }
  }

  /**
   * Reports each flag the verb ignores as a weak warning, unless the operand implements Formatter.
   * For example, "%+ s" yields "Verb will ignore '+', ' ' flags", and the suffix is plural
   * whenever more than one flag is listed.
   */
  private void checkFlags(@NotNull GoFmtStringUtil.FmtStringProblemsHolder holder,
                          @NotNull PsiElement context,
                          @NotNull GoFmtStringPlaceholder placeholder,
                          @NotNull TypeInfo operandTypeInfo) {
    List<Character> flags = placeholder.getFlags();
    List<Character> ignoredFlags = ContainerUtil.filter(flags, flag -> !applicableToVerb(context, flag, placeholder.getVerb()));
    if (!ignoredFlags.isEmpty() && !operandTypeInfo.implementsFormatter()) {
      String flagsText = StringUtil.join(ContainerUtil.map(ignoredFlags, f -> "'" + f + "'"), ", ");
      GoInspectionMessage message = message("Verb will ignore %s flag%s", flagsText, ignoredFlags.size() == 1 ? "" : "s");
      holder.reportToken(message, nonDefaultHighlightingType(ProblemHighlightType.WEAK_WARNING, holder.getFmtStringExpr()), placeholder);
    }
  }

  /**
   * Drops the warning when the operand's type implements Formatter, since such a type can
   * interpret any verb itself.
   */
  private static void registerWarning(@NotNull GoFmtStringUtil.FmtStringProblemsHolder holder,
                                      @NotNull GoInspectionMessage message,
                                      @NotNull GoFmtStringPlaceholder placeholder,
                                      @NotNull TypeInfo operandTypeInfo) {
    if (!operandTypeInfo.implementsFormatter()) {
      holder.registerWarning(message, placeholder);
    }
  }

  private static boolean applicableToVerb(@NotNull PsiElement context, @NotNull Character flag, char verb) {
    return FLAGS_FOR_ANY_VERB.contains(flag) ||
           isSupportedBySdk(context, VERBS_FOR_FLAG.getOrDefault(flag, Collections.emptyMap()).get(verb));
  }

  /**
   * A null type always matches, and 'v' and 'T' accept any type. String verbs accept Stringer or
   * error types, and 'w' requires an error type. Everything else is decided by the underlying
   * type. For example, []byte with %s matches through the byte rule, []int with %d matches through
   * its elements, and map[string]int with %d fails because the string key rejects 'd'.
   */
  @Contract("_, null, _ -> true")
  private static boolean typeMatches(char verb, @Nullable GoType type, @Nullable ResolveState resolveState) {
    if (type == null) return true;
    if (verb == 'v' || verb == 'T') {
      return true;
    }

    PsiElement context = GoPsiImplUtil.getContextElement(resolveState);
    if (isForString(verb) && GoStdlibUtil.implementsStringerOrError(type, context)) {
      return true;
    }
    if (verb == 'w') {
      return GoStdlibUtil.implementsError(type, context);
    }

    GoType underlyingType = type.getUnderlyingType(resolveState);
    // Self-referential types, such as a struct holding a pointer to itself, would recurse without
    // end. On re-entry doPreventingRecursion returns null, which the final line treats as a match.
    Boolean match = RecursionManager.doPreventingRecursion(underlyingType, true, () -> {
      if (underlyingType instanceof GoFunctionType || underlyingType instanceof GoChannelType) {
        return verb == 'p'; // support %p format for functions and channels
      }
      else if (underlyingType instanceof GoMapType) {
        return verb == 'p' || // support %p format for maps
               typeMatches(verb, ((GoMapType)underlyingType).getKeyType(), resolveState) &&
               typeMatches(verb, ((GoMapType)underlyingType).getValueType(), resolveState);
      }
      else if (underlyingType instanceof GoArrayOrSliceType) {
        GoType elementType = ((GoArrayOrSliceType)underlyingType).getType();
        return verb == 'p' || // support %p format for slices
               // byte slices are allowed to use verbs for strings
               isForString(verb) && GoTypeUtil.isByteType(elementType, context) ||
               typeMatches(verb, elementType, resolveState);
      }
      else if (underlyingType instanceof GoPointerType) {
        if (verb == 'p') return true;

        GoType elementType = ((GoPointerType)underlyingType).getType();
        GoType elementUnderlyingType = elementType != null ? elementType.getUnderlyingType(resolveState) : null;
        if (elementUnderlyingType == null) return true;
        // Behind a pointer, struct fields are checked against the verb; a pointer to anything else
        // accepts only the integer verbs.
        if (elementUnderlyingType instanceof GoStructType) {
          return structTypeMatches(verb, (GoStructType)elementUnderlyingType, resolveState);
        }
        else {
          return isForInteger(verb);
        }
      }
      else if (underlyingType instanceof GoStructType) {
        return structTypeMatches(verb, (GoStructType)underlyingType, resolveState);
      }
      else if (underlyingType instanceof GoInterfaceType) {
        return true; // don't check if interface can contain needed type
      }
      else if (GoTypeUtil.isBoolean(underlyingType, context)) {
        return verb == 't';
      }
      else if (GoTypeUtil.isIntegerType(underlyingType, context)) {
        return isForInteger(verb);
      }
      else if (GoTypeUtil.isFloatType(underlyingType, context) || GoTypeUtil.isComplexType(underlyingType, context)) {
        return isForFloatOrComplex(context, verb);
      }
      else if (GoTypeUtil.isString(underlyingType, context)) {
        return isForString(verb);
      }
      else if (GoTypeUtil.isUnsafePointerType(underlyingType, context)) {
        return verb == 'p' || isForInteger(verb);
      }
      else {
        return false;
      }
    });
    return match == null || match;
  }

  /**
   * Every field must match the verb, and the first mismatching field decides false. A field whose
   * type cannot be computed ends the check with true.
   */
  private static boolean structTypeMatches(char verb, @NotNull GoStructType type, @Nullable ResolveState resolveState) {
    for (GoNamedElement field : type.getFieldDefinitions()) {
      GoType fieldType = field.getGoType(resolveState);
      if (fieldType == null) {
        // don't check if can't get field type
        return true;
      }
      else if (!typeMatches(verb, fieldType, resolveState)) {
        return false;
      }
    }
    return true;
  }

  private static boolean isForString(char verb) {
    // 'x' and 'X' are for both strings and integer types
    return verb == 'q' || verb == 's' || verb == 'x' || verb == 'X';
  }

  /**
   * 'q', 'x' and 'X' appear both here and in isForString, so integers and strings both accept
   * them.
   */
  private static boolean isForInteger(char verb) {
    return verb == 'b' || verb == 'c' || verb == 'd' || verb == 'o' || verb == 'O' || verb == 'q' || verb == 'U' ||
           verb == 'x' || verb == 'X';
  }

  /**
   * Uses the version map, so a verb not listed there, or one the SDK is too old for, is rejected.
   */
  private static boolean isForFloatOrComplex(@Nullable PsiElement context, char verb) {
    return isSupportedBySdk(context, FLOAT_AND_COMPLEX_VERBS.get(verb));
  }

  private static boolean isKnownVerb(@NotNull PsiElement context, char verb) {
    return isSupportedBySdk(context, VERBS.get(verb));
  }

  /**
   * Returns false when the verb has no version entry, when there is no context, or when no SDK
   * resolves for the context's module. Otherwise it compares the SDK's major version with the
   * minimum.
   */
  private static boolean isSupportedBySdk(@Nullable PsiElement context, @Nullable GoSdkVersion minSdkVersion) {
    if (minSdkVersion == null) {
      return false;
    }
    GoSdk sdk = context != null ? GoSdkService.getInstance(context.getProject()).getSdk(GoUtil.module(context)) : null;
    return sdk != null && sdk.getMajorVersion().isAtLeast(minSdkVersion);
  }

  @NotNull
  private static Map<Character, GoSdkVersion> verbSdkMap(Pair<String, GoSdkVersion>... verbVersions) {
    Map<Character, GoSdkVersion> result = new HashMap<>();
    for (Pair<String, GoSdkVersion> verbsAndSdk : verbVersions) {
      String verbs = verbsAndSdk.first;
      GoSdkVersion sdkVersion = verbsAndSdk.second;
      for (int i = 0; i < verbs.length(); i++) {
        result.put(verbs.charAt(i), sdkVersion);
      }
    }
    return result;
  }

  /**
   * Caches whether an operand type implements Formatter. A null field means not computed yet, so
   * the lookup runs at most once for each instance.
   */
  private static class TypeInfo {
    private final GoType myType;
    @Nullable private final PsiElement myContext;
    private Boolean myImplementsFormatter;

    TypeInfo(@Nullable GoType type, @Nullable PsiElement context) {
      myType = type;
      myContext = context;
    }

    boolean implementsFormatter() {
      if (myImplementsFormatter == null) {
        myImplementsFormatter = GoStdlibUtil.implementsFormatter(myType, myContext);
      }
      return myImplementsFormatter == Boolean.TRUE;
    }
  }
}
