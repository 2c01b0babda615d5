/*
 * Reports numeric literal syntax that the module's Go SDK does not support: digit separators,
 * binary literals, the octal prefix and hexadecimal floats. Each unsupported feature adds its own
 * error naming the version constant for that feature, so one literal can receive several errors.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.GoLiteral;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.util.GoUtil;
import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;

/**
 * Performs all spec-related checks for all numeric literals.
 */
public class GoNumericLiteralSpecChecker extends GoSpecCheckerBase<GoLiteral> {

  public GoNumericLiteralSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void check(@NotNull GoLiteral element) {
    Module module = GoUtil.module(element);
    // The SDK is looked up per module, so literals outside a module are not checked.
    if (module == null) return;
    if (element.getChar() != null) return;   // rune literal is not a numeric literal

    GoSdk sdk = GoSdkService.getInstance(module.getProject()).getSdk(module);
    // The separator test is a plain character search over the literal text, so 1_000 is flagged
    // when the SDK lacks separator support.
    if (!sdk.supportsDigitSeparator() && element.textContains('_')) {
      GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.error.annotator.digit.separator.is.not.supported", GoSdk.DIGIT_SEPARATOR_VERSION);
      myHolder.newErrorAnnotation(element, message).create();
    }
    if (!sdk.supportsBinaryDigits() && element.getBin() != null) {
      myHolder.newErrorAnnotation(element,
                                  GoInspectionMessageWithI18n.message("go.error.annotator.binary.digits.are.not.supported", GoSdk.BINARY_DIGITS_VERSION)).create();
    }
    // Either letter case counts, so 0o17 and 0O17 are both flagged.
    if (!sdk.supportsOctalPrefix() && (element.textContains('o') || element.textContains('O'))) {
      myHolder.newErrorAnnotation(element,
                                  GoInspectionMessageWithI18n.message("go.error.annotator.octal.prefix.is.not.supported", GoSdk.OCTAL_PREFIX_VERSION)).create();
    }
    // Both conditions must hold: a float or floati token, and an x in the text, so an integer such
    // as 0x10 is never flagged here.
    if (!sdk.supportsHexFloats() && (element.getFloat() != null || element.getFloati() != null) &&
        (element.textContains('x') || element.textContains('X'))) {
      myHolder.newErrorAnnotation(element,
                                  GoInspectionMessageWithI18n.message("go.error.annotator.hex.floats.are.not.supported", GoSdk.HEX_FLOATS_VERSION)).create();
    }
  }
}
