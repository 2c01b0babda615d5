/*
 * Reports numeric literals that use syntax the module's Go SDK does not yet support: digit
 * separators, binary digits, the octal prefix and hexadecimal floats. The module and its SDK are
 * looked up again for every literal. Each feature test runs on its own, so one literal can get
 * several error annotations, each naming the Go version that first supports the feature.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.psi.GoLiteral;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.util.GoUtil;
import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;

public class GoNumericLiteralSpecChecker extends GoSpecCheckerBase<GoLiteral> {
  public GoNumericLiteralSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void check(@NotNull GoLiteral element) {
    Module module = GoUtil.module(element);
    // Literals outside a module have no SDK to compare against, and literals with a char child are
    // runes, which the rune checker validates.
    if (module == null) return;
    if (element.getChar() != null) return;
    GoSdk sdk = GoSdkService.getInstance(module.getProject()).getSdk(module);
    // Detection is by raw text, so any underscore counts, e.g. 1_000.
    if (!sdk.supportsDigitSeparator() && element.textContains('_')) {
      myHolder.createErrorAnnotation(element, GoInspectionMessage.message("Digit separator is supported starting with Go " 
                                                                          + GoSdk.DIGIT_SEPARATOR_VERSION));
    }
    if (!sdk.supportsBinaryDigits() && element.getBin() != null) {
      myHolder.createErrorAnnotation(element, GoInspectionMessage.message("Binary digits are supported starting with Go " 
                                                                          + GoSdk.BINARY_DIGITS_VERSION));
    }
    // Any 'o' or 'O' in the text counts as the octal prefix, e.g. 0o17 or 0O17.
    if (!sdk.supportsOctalPrefix() && (element.textContains('o') || element.textContains('O'))) {
      myHolder.createErrorAnnotation(element, GoInspectionMessage.message("Octal prefix is supported starting with Go " 
                                                                          + GoSdk.OCTAL_PREFIX_VERSION));
    }
    // Both tests must hold: the literal has a float or floati child and an 'x' in its text, e.g.
    // 0x1p-2; a decimal float such as 1.5e3 has no 'x' and passes.
    if (!sdk.supportsHexFloats() && (element.getFloat() != null || element.getFloati() != null)
        && (element.textContains('x') || element.textContains('X'))) {
      myHolder.createErrorAnnotation(element, GoInspectionMessage.message("Hex floats are supported starting with Go " 
                                                                          + GoSdk.HEX_FLOATS_VERSION));
    }
  }
}
