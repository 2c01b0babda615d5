/*
 * Renders a Go-style printf format string against argument values read from a debugger variable,
 * returning the text or null. parseFormat turns the format into tokens and replaces plain text
 * tokens with a local text type. eval walks those tokens, copying text, turning escaped percents
 * into '%', and sending each placeholder to a verb-specific helper. Each helper reads argument
 * number index through getArgument and getValue against the receiver, and returns null when the
 * value lacks the kind it needs. The diagnostics flag decides whether a failed placeholder writes
 * a marker or makes the whole result null.
 */
package com.selradex.dlv;

import com.selradex.dlv.protocol.DlvApi;
import com.selradex.inspections.fmtstring.parser.GoFmtStringParser;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringBadPlaceholder;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringEscapedPercent;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringPlaceholder;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringText;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringToken;
import com.selradex.util.Value;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ObjectUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

class GoFmtSprintfEvaluator {
  @NotNull private final String myFormat;
  /**
   * Arguments are matched to placeholders by position: the n-th placeholder reads element n.
   */
  @NotNull private final List<GoFmtSprintfArgument> myArgs;
  /**
   * When true, a placeholder that can't be formatted writes a "%!" marker; when false, eval gives
   * up and returns null.
   */
  private final boolean myPrintDiagnostics;

  GoFmtSprintfEvaluator(@NotNull String format, @NotNull List<GoFmtSprintfArgument> args, boolean printDiagnostics) {
    myFormat = format;
    myArgs = args;
    myPrintDiagnostics = printDiagnostics;
  }

  /**
   * Returns null at the first placeholder that can't be formatted unless diagnostics are on.
   */
  @Nullable
  String eval(@NotNull DlvApi.Variable receiver) {
    List<GoFmtStringToken> tokens = parseFormat(myFormat);
    StringBuilder result = new StringBuilder();
    int index = 0;
    for (GoFmtStringToken token : tokens) {
      if (token instanceof GoFmtStringEscapedPercent) {
        result.append("%");
      }
      else if (token instanceof GoFmtStringTextParsed || token instanceof GoFmtStringBadPlaceholder) {
        result.append(token.getText());
      }
      else if (token instanceof GoFmtStringPlaceholder) {
        GoFmtStringPlaceholder placeholder = (GoFmtStringPlaceholder)token;
        String formatted = null;
        char verb = placeholder.getVerb();
        boolean supportedVerb = true;
        // Only bare placeholders are formatted; with width, precision or an explicit argument
        // index, formatted stays null and supportedVerb stays true.
        if (placeholder.getWidth() == null && placeholder.getPrecision() == null && placeholder.getVerbIndex() == null) {
          switch (verb) {
            case 't':
              formatted = formatBool(receiver, index);
              break;
            case 'd':
              formatted = formatDecimal(receiver, index);
              break;
            case 'b':
              formatted = formatBinary(receiver, index);
              break;
            case 'q':
              formatted = formatQuotedString(receiver, index);
              break;
            case 's':
              formatted = formatString(receiver, index);
              break;
            case 'p':
              formatted = formatPointer(receiver, index);
              break;
            case 'X':
            case 'x':
              formatted = formatHex(receiver, index, verb == 'X');
              break;
            case 'F':
            case 'f':
              formatted = formatFloat(receiver, index);
              break;
            default:
              supportedVerb = false;
              break;
          }
        }
        if (formatted != null) {
          result.append(formatted);
        }
        else if (myPrintDiagnostics) {
          // This check must come before the supportedVerb check, because supportedVerb is still
          // true when the switch was skipped.
          if (placeholder.getWidth() != null || placeholder.getPrecision() != null || placeholder.getVerbIndex() != null) {
            result.append("%!").append(placeholder.getText()).append("(unsupported format)");
          }
          else if (!supportedVerb) {
            result.append("%!").append(placeholder.getText()).append("(unsupported verb)");
          }
          else {
            // The verb is handled but the argument is absent or of the wrong kind, e.g. %d on a
            // string argument gives "%!d(cannot format value)".
            result.append("%!").append(verb).append("(cannot format value)");
          }
        }
        else {
          return null;
        }
        // The index advances even after a diagnostic, so later placeholders stay paired with their
        // own arguments.
        index++;
      }
    }
    return result.toString();
  }

  @Nullable
  private String formatFloat(@NotNull DlvApi.Variable receiver, int index) {
    Value value = getValue(receiver, index);
    Double d = value != null ? value.getDouble() : null;
    // Locale.ROOT keeps '.' as the decimal separator; %f gives six fraction digits, e.g. 2.5
    // becomes "2.500000".
    return d != null ? String.format(Locale.ROOT, "%f", d) : null;
  }

  @Nullable
  private String formatQuotedString(@NotNull DlvApi.Variable receiver, int index) {
    Value value = getValue(receiver, index);
    if (value == null) return null;
    String s = value.getString();
    if (s != null) {
      // Strings are escaped with Java-style escapes; if the value has no string, its bytes are
      // decoded as UTF-8 and quoted the same way.
      return "\"" + StringUtil.escapeStringCharacters(s) + "\"";
    }
    byte[] bytes = value.getBytes();
    return bytes != null ? "\"" + StringUtil.escapeStringCharacters(new String(bytes, StandardCharsets.UTF_8)) + "\"" : null;
  }

  @Nullable
  private String formatString(@NotNull DlvApi.Variable receiver, int index) {
    Value value = getValue(receiver, index);
    if (value == null) return null;
    String s = value.getString();
    if (s != null) return s;
    byte[] bytes = value.getBytes();
    return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : null;
  }

  @Nullable
  private String formatPointer(@NotNull DlvApi.Variable receiver, int index) {
    // Only dynamic arguments can give an address; any other argument yields null.
    GoFmtSprintfArgumentDynamic arg = ObjectUtils.tryCast(getArgument(index), GoFmtSprintfArgumentDynamic.class);
    if (arg != null) {
      BigInteger address = arg.getValueAddress(receiver);
      // Printed in lowercase without padding, e.g. address 4096 becomes "0x1000".
      return address != null ? "0x" + address.toString(16) : null;
    }
    return null;
  }

  @Nullable
  private String formatHex(@NotNull DlvApi.Variable receiver, int index, boolean upperCase) {
    Value value = getValue(receiver, index);
    if (value == null) return null;
    Long val = value.getInteger();
    // Tries an integer first, then raw bytes at two digits each, e.g. {1, -1} gives "01ff", then
    // the string's UTF-8 bytes.
    if (val != null) return formatHex(val, 0, upperCase);
    byte[] bytes = value.getBytes();
    if (bytes != null) {
      StringBuilder result = new StringBuilder();
      for (byte b : bytes) {
        // toUnsignedInt keeps negative bytes from sign-extending, so -1 prints as "ff" rather than
        // a long run of f's.
        result.append(formatHex((long)Byte.toUnsignedInt(b), 2, upperCase));
      }
      return result.toString();
    }
    String valStr = value.getString();
    if (valStr != null) return formatCharsAsHex(valStr, upperCase);
    return null;
  }

  @NotNull
  private static String formatCharsAsHex(@NotNull String s, boolean upperCase) {
    StringBuilder result = new StringBuilder();
    String format = upperCase ? "%02X" : "%02x";
    for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
      result.append(String.format(format, Byte.toUnsignedInt(b)));
    }
    return result.toString();
  }

  @Nullable
  private static String formatHex(@Nullable Long val, int zeroPaddingWidth, boolean upperCase) {
    if (val == null) return null;
    // Builds the format pattern, e.g. width 2 with upperCase gives "%02X" and width 0 gives "%x".
    String padding = zeroPaddingWidth > 0 ? "0" + zeroPaddingWidth : "";
    String conversion = upperCase ? "X" : "x";
    String format = "%" + padding + conversion;
    // Java's %x prints a negative long in two's complement, so the sign and magnitude are printed
    // separately, e.g. -255 becomes "-ff".
    return val < 0 ? "-" + String.format(format, Math.abs(val)) : String.format(format, val);
  }

  @Nullable
  private String formatDecimal(@NotNull DlvApi.Variable receiver, int index) {
    Value value = getValue(receiver, index);
    return formatDecimal(value != null ? value.getInteger() : null);
  }

  @Nullable
  private static String formatDecimal(@Nullable Long val) {
    return val != null ? String.format("%d", val) : null;
  }

  @Nullable
  private String formatBinary(@NotNull DlvApi.Variable receiver, int index) {
    Value value = getValue(receiver, index);
    return formatBinary(value != null ? value.getInteger() : null);
  }

  @Nullable
  private static String formatBinary(@Nullable Long val) {
    if (val == null) return null;
    // Same sign handling as hex, e.g. -5 becomes "-101" rather than the 64-bit two's complement
    // pattern.
    return val < 0 ? "-" + Long.toBinaryString(Math.abs(val)) : Long.toBinaryString(val);
  }

  @Nullable 
  private String formatBool(@NotNull DlvApi.Variable receiver, int index) {
    Value value = getValue(receiver, index);
    Boolean bool = value != null ? value.getBool() : null;
    // Yields "true" or "false", matching Go's %t.
    return bool == null ? null : bool.toString();
  }

  @Nullable
  private Value getValue(@NotNull DlvApi.Variable receiver, int index) {
    GoFmtSprintfArgument arg = getArgument(index);
    return arg != null ? arg.getValue(receiver) : null;
  }

  @Nullable
  private GoFmtSprintfArgument getArgument(int index) {
    // An index beyond the argument list gives null, which ends as "cannot format value" or a null
    // result.
    return index < myArgs.size() ? myArgs.get(index) : null;
  }

  @NotNull
  private static List<GoFmtStringToken> parseFormat(@NotNull String format) {
    // The parser's text tokens are rebuilt below so their ranges exactly fill the gaps between the
    // other tokens.
    List<GoFmtStringToken> tokens = GoFmtStringParser.parse(format);
    // replace GoFmtStringText with GoFmtStringTextParsed 
    List<GoFmtStringToken> result = new ArrayList<>(tokens.size());
    // End offset of the previous token, where the next text run begins.
    int prevEnd = 0;
    for (int i = 0; i < tokens.size(); i++) {
      GoFmtStringToken token = tokens.get(i);
      if (token instanceof GoFmtStringText) {
        GoFmtStringTextParsed text = new GoFmtStringTextParsed();
        // A text run spans from the previous end to the next token's start, e.g. "a%db" yields
        // text [0,1), placeholder [1,3), text [3,4).
        int end = i < tokens.size() - 1 ? tokens.get(i + 1).getStart() : format.length(); // if there is no next token, then use end of string 
        text.setRange(prevEnd, end);
        text.setOriginalText(format);
        result.add(text);
        prevEnd = end;
      }
      else {
        result.add(token);
        prevEnd = token.getEnd();
      }
    }
    return result;
  }

  /**
   * Token whose text comes from setRange and setOriginalText over the whole format string.
   */
  private static class GoFmtStringTextParsed extends GoFmtStringToken {
    private GoFmtStringTextParsed() { super("TEXT"); }
  }

  /**
   * The most fields one argument reads below the receiver, so the receiver is loaded that deep before eval.
   */
  int getMaxDynamicArgumentAccessorsDepth() {
    // Stays 0 when no argument is dynamic.
    int depth = 0;
    for (GoFmtSprintfArgument arg : myArgs) {
      if (arg instanceof GoFmtSprintfArgumentDynamic) depth = Math.max(depth, ((GoFmtSprintfArgumentDynamic)arg).getAccessorsDepth());
    }
    return depth;
  }

  /**
   * eval in the form the renderers call: the value's variable, loaded deep enough, is the receiver.
   */
  @NotNull
  Promise<String> eval(@NotNull DlvXValue value, @NotNull DlvApi.Variable receiver) {
    // The result is computed synchronously and wrapped in an already resolved promise; a null
    // result resolves to null.
    return Promises.resolvedPromise(eval(receiver));
  }
}
