/*
 * Checks the tags on Go struct fields. For each tagged field it first tests whether the tag text
 * is a valid run of key:"value" pairs. It then reports a tag shared by several field names. It
 * also reports a tag on an unexported field, offering a rename that capitalizes the name, unless
 * every value in the tag is "-". An unexported embedded type is reported only when its struct has
 * no exported fields, searched recursively with a set of visited types.
 */
package com.selradex.inspections;

import com.selradex.GoStringUtil;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoAnonymousFieldDefinition;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoTag;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoVisitor;
import com.intellij.codeInsight.daemon.impl.quickfix.RenameElementFix;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class GoStructTagInspection extends GoInspectionBase {
  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull final GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitStructType(@NotNull GoStructType o) {
        for (GoFieldDeclaration field : o.getFieldDeclarationList()) {
          GoTag tag = field.getTag();
          if (tag == null) continue;

          // The first flag tells whether the syntax is valid; the second is true while every value
          // parsed so far equals "-", so an empty tag yields (true, true).
          Couple<Boolean> couple = isValidTag(tag);
          if (!couple.getFirst()) {
            holder.registerProblem(tag, message("go.inspection.problem.bad.syntax.for.struct.tag.value"));
          }

          List<GoFieldDefinition> list = field.getFieldDefinitionList();
          // Several names share one tag, as in `a, b int` with a tag, so the field-level problem
          // replaces the per-name export checks below.
          if (list.size() > 1) {
            holder.registerProblem(field, message("go.inspection.problem.too.many.fields.for.one.tag"));
            continue;
          }

          // A tag whose values are all "-" is not reported on unexported fields.
          if (couple.getSecond()) continue;

          GoFieldDefinition fieldDefinition = ContainerUtil.getFirstItem(list);
          // Blank `_` names are excluded, since capitalizing them would not export anything.
          if (fieldDefinition != null && !fieldDefinition.isBlank() && !fieldDefinition.isPublic()) {
            holder.registerProblem(fieldDefinition, message("go.inspection.problem.unexported.field.with.tag"), createExportFix(fieldDefinition));
          }

          GoAnonymousFieldDefinition anonymousFieldDefinition = field.getAnonymousFieldDefinition();
          // A fresh visited set per embedded field keeps the recursion independent across fields.
          if (anonymousFieldDefinition != null && !anonymousFieldDefinition.isBlank() && !anonymousFieldDefinition.isPublic() &&
              !embeddedTypeHasExportedFields(anonymousFieldDefinition, new HashSet<>())) {
            holder.registerProblem(field, message("go.inspection.problem.unexported.field.with.tag"), createExportFix(anonymousFieldDefinition));
          }
        }
      }

      private boolean embeddedTypeHasExportedFields(@NotNull GoAnonymousFieldDefinition anonymousField, @NotNull Set<GoType> visitedTypes) {
        GoTypeReferenceExpression typeReferenceExpression = anonymousField.getTypeReferenceExpression();
        GoType type = typeReferenceExpression != null ? typeReferenceExpression.resolveType(null) : null;
        GoStructType structType = type != null
                                   ? ObjectUtils.tryCast(type.getUnderlyingType(typeReferenceExpression), GoStructType.class)
                                   : null;
        // add returns false for a type already seen, which stops cycles of embedding; a non-struct
        // underlying type counts as having no exported fields.
        if (structType == null || !visitedTypes.add(type)) return false;

        for (GoFieldDeclaration declaration : structType.getFieldDeclarationList()) {
          if (ContainerUtil.exists(declaration.getFieldDefinitionList(), GoNamedElement::isPublic)) return true;

          GoAnonymousFieldDefinition anonymousFieldOfEmbeddedType = declaration.getAnonymousFieldDefinition();
          if (anonymousFieldOfEmbeddedType == null) continue;
          if (anonymousFieldOfEmbeddedType.isPublic()) return true;
          // Exported fields reachable through nested embedding also count, depth-first.
          if (embeddedTypeHasExportedFields(anonymousFieldOfEmbeddedType, visitedTypes)) return true;
        }
        return false;
      }

      @NotNull
      private LocalQuickFix[] createExportFix(@NotNull GoNamedElement o) {
        String name = o.getName();
        // Without a name there is nothing to rename, so no fix is offered.
        return name == null ? LocalQuickFix.EMPTY_ARRAY : fixes(new MyExportFieldFix(o, name));
      }
    };
  }

  /**
   * Consumes the decoded tag pair by pair; for `json:"name" xml:"-"` both pairs parse, "name"
   * clears the minus flag, and the result is (true, false).
   */
  private static Couple<Boolean> isValidTag(@NotNull GoTag tag) {
    boolean isOnlyMinus = true;
    StringBuilder tagText = new StringBuilder(tag.getStringLiteral().getDecodedText());

    //loop over all fields
    while (tagText.length() > 0) {
      int i = 0;

      //skip space
      for (; i < tagText.length() && tagText.charAt(i) == ' '; i++) {
      }
      // Leading spaces are dropped so each pass starts at a key.
      tagText.delete(0, i);
      // Only spaces were left, so scanning ends here and the values seen so far decide the result.
      if (tagText.length() == 0) {
        return Couple.of(true, isOnlyMinus);
      }

      // scan to colon.
      // a space or a quote is a syntax error
      for (i = 0; i < tagText.length() && tagText.charAt(i) > ' ' && tagText.charAt(i) != ':' && tagText.charAt(i) != '"' &&
                  tagText.charAt(i) != 0x7f; i++) {
      }
      // The key must be non-empty and end at ':'; in `json "x"` the scan stops at the space, so
      // the tag is invalid.
      if (i == 0 || i + 1 > tagText.length() || tagText.charAt(i) != ':') {
        return Couple.of(false, isOnlyMinus);
      }

      tagText.delete(0, i + 1);

      // scan quoted value.
      for (i = 1; i < tagText.length() && tagText.charAt(i) != '"'; i++) {
        // A backslash skips the next character, so an escaped quote does not close the value.
        if (tagText.charAt(i) == '\\') {
          i++;
        }
      }
      // No closing quote was found before the text ran out.
      if (i >= tagText.length()) {
        return Couple.of(false, isOnlyMinus);
      }
      // The quoted span, including both quotes, must decode as a Go string literal.
      GoStringUtil.GoDecodedString string = GoStringUtil.decodeStringLiteralExpression(tagText.substring(0, i + 1));
      if (!string.correct) {
        return Couple.of(false, isOnlyMinus);
      }
      // The &= means one value other than "-" keeps the flag false for the rest of the tag.
      isOnlyMinus &= "-".equals(string.unescapedString);
      tagText.delete(0, i + 1);
    }

    return Couple.of(true, isOnlyMinus);
  }

  private static class MyExportFieldFix extends RenameElementFix {
    private MyExportFieldFix(@NotNull GoNamedElement o, String name) {
      // For example, the name `name` is renamed to `Name`.
      super(o, StringUtil.capitalize(name), "Export field");
    }
  }
}
