package com.selradex.quickfix;

import com.selradex.intentions.expressions.structLiteral.GoAddKeysToStructLiteralValueIntention;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoNamedElement;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.function.BiConsumer;

public class GoAddKeysToStructLiteralValueQuickFix {
  private GoAddKeysToStructLiteralValueQuickFix() {
  }

  /**
   * Pairs the unkeyed elements of a struct literal with the fields they stand for, in order; false,
   * pairing none, when there are more elements than fields.
   */
  public static boolean processElements(@NotNull List<GoElement> elements, @NotNull List<GoNamedElement> fields,
                                        @NotNull BiConsumer<GoElement, GoNamedElement> processor) {
    return GoAddKeysToStructLiteralValueIntention.processElements(elements, fields, processor::accept);
  }
}
