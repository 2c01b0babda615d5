/*
 * Rebuilds a struct literal's braces as a GoTemplate and starts it over the literal's text range,
 * so the result replaces the old literal. Entries already present keep their text and nearby
 * comments. Chosen missing fields get zero values as editable template variables, or nested
 * literals for struct and pointer-to-struct fields in recursive mode. Four flags fixed at
 * construction control line breaks, keys, recursion and whether the template is finished at once.
 * The static canFillRecursively check is used by the intention to decide whether recursive mode
 * applies.
 */
package com.selradex.intentions.expressions.structLiteral;

import com.selradex.GoTypes;
import com.selradex.formatter.GoFormatterUtil;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoValue;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.refactor.template.GoTemplate;
import com.selradex.util.GoUtil;
import com.selradex.util.GoZeroValue;
import com.google.common.base.Predicates;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

class GoFillStructHandler {
  private final boolean myRecursiveMode;
  private final boolean myMultiline;
  private final boolean myRemoveKeys;
  private final boolean myInteractive;

  GoFillStructHandler(boolean recursiveMode, boolean multiline, boolean removeKeys, boolean interactive) {
    myRecursiveMode = recursiveMode;
    myMultiline = multiline;
    myRemoveKeys = removeKeys;
    myInteractive = interactive;
  }

  void fill(@NotNull Project project,
            @NotNull Editor editor,
            @NotNull GoFillStructInfo structInfo,
            @NotNull Predicate<GoNamedElement> shouldFill) {
    GoFile currentFile = ObjectUtils.tryCast(structInfo.getLiteralValue().getContainingFile(), GoFile.class);
    // A literal outside a GoFile is skipped without changes.
    if (currentFile == null) return;

    GoTemplate contents = new GoTemplate(currentFile);
    contents.addTextSegment("{");
    generateContents(contents, structInfo.getStructType(), structInfo.getFilledFields(), shouldFill);
    contents.addTextSegment("}");

    // The template covers the literal value's whole range, braces included, which is why fill
    // emits its own "{" and "}".
    contents.startTemplate(editor, structInfo.getLiteralValue().getTextOffset(),
                           "Fill struct", structInfo.getLiteralValue().getTextRange());
    // Without interactivity the template is finished immediately, so every variable keeps its
    // default text instead of being stepped through by the user.
    if (!myInteractive) {
      TemplateManager.getInstance(project).finishTemplate(editor);
    }
  }

  private void generateContents(@NotNull GoTemplate contents,
                                @NotNull GoStructType structType,
                                @NotNull Map<GoNamedElement, GoElement> filledFields,
                                @NotNull Predicate<GoNamedElement> shouldFill) {
    List<GoNamedElement> fields = structType.getFieldDefinitions();
    // A struct with no fields leaves the generated text as just "{}".
    if (fields.isEmpty()) return;
    // Passed to canAccessField, so whether a field is reachable depends on the literal's package,
    // not the struct's.
    boolean isStructFromCurrentPackage = GoUtil.inSamePackage(contents.getFile(), structType.getContainingFile());

    boolean isAnythingAppended = false;
    for (int i = 0; i < fields.size(); i++) {
      GoNamedElement field = fields.get(i);
      // Fields whose name is null or empty turn into "", so the check below skips them.
      String key = StringUtil.defaultIfEmpty(field.getName(), "");
      if (key.isEmpty() || !GoInspectionUtil.canAccessField(field, isStructFromCurrentPackage)) {
        continue;
      }

      GoElement filledElement = filledFields.get(field);
      // This is measured against the full field list, not the last emitted entry. For example,
      // single-line fields X and Y, both generated, give "{ X: v1, Y: v2}": X gets a comma and Y,
      // the final field, does not.
      boolean isLastField = i == fields.size() - 1;
      // Existing entries are always kept, even if shouldFill rejects that field.
      if (filledElement != null) {
        append(contents, filledElement, isLastField);
        isAnythingAppended = true;
      }
      else if (shouldFill.test(field)) {
        appendKey(contents, key);
        appendValue(contents, field);
        if (myMultiline || !isLastField) {
          contents.addTextSegment(",");
        }
        isAnythingAppended = true;
      }
    }
    // In multiline mode every entry already ends with a comma, and this newline puts "}" on its
    // own line.
    if (isAnythingAppended && myMultiline) {
      contents.addTextSegment("\n");
    }
  }

  private void append(@NotNull GoTemplate contents, @NotNull GoElement filledElement, boolean isLastField) {
    // Same separator rule as appendKey, so copied and generated entries line up.
    contents.addTextSegment(myMultiline ? "\n" : " ");
    contents.addTextSegment(getCommentsBefore(filledElement));
    GoValue value = filledElement.getValue();
    // With keys kept, the whole entry text is copied. With removeKeys, only the value and its
    // leading comments are copied, so "X: 1" becomes "1", and an entry with no value contributes
    // only its comments.
    if (!myRemoveKeys) {
      contents.addTextSegment(filledElement.getText());
    }
    else if (value != null) {
      contents.addTextSegment(getCommentsBefore(value));
      contents.addTextSegment(value.getText());
    }
    contents.addTextSegment(getCommentsAfter(filledElement));
    if (myMultiline || !isLastField) {
      contents.addTextSegment(",");
    }
    // Comments that followed the original comma, as in "X: 1, // note", are carried over after the
    // new comma.
    PsiElement afterFilledElement = PsiTreeUtil.skipSiblingsForward(filledElement, PsiWhiteSpace.class, PsiComment.class);
    if (afterFilledElement != null && afterFilledElement.getNode().getElementType() == GoTypes.COMMA) {
      contents.addTextSegment(getCommentsAfter(afterFilledElement));
    }
  }

  @NotNull
  private static String getCommentsBefore(@NotNull PsiElement element) {
    List<PsiElement> result = new SmartList<>();
    // Collects preceding whitespace and comments: comments on the element's own line,
    // and after a line break only comments that start their own line.
    boolean onTheSameLine = true;
    while ((element = element.getPrevSibling()) != null) {
      if (element instanceof PsiComment && (onTheSameLine || GoFormatterUtil.isFirstElementOnLine(element))
          || element instanceof PsiWhiteSpace) {
        result.add(element);
        if (element instanceof PsiWhiteSpace && element.textContains('\n')) onTheSameLine = false;
      }
      else {
        break;
      }
    }
    // Siblings were collected walking backwards, so they are reversed into source order before
    // joining.
    String joined = StringUtil.join(ContainerUtil.reverse(result), PsiElement::getText, "");
    // Leading whitespace is stripped because the caller has already emitted its own separator.
    return joined.replaceAll("^\\s+", "");
  }

  @NotNull
  private static String getCommentsAfter(@NotNull PsiElement element) {
    List<PsiElement> result = new SmartList<>();
    while ((element = element.getNextSibling()) != null) {
      // Whitespace holding a newline stops the walk, so only comments on the element's own line
      // are collected.
      if (element instanceof PsiComment || element instanceof PsiWhiteSpace && !element.textContains('\n')) {
        result.add(element);
      }
      else {
        break;
      }
    }
    String joined = StringUtil.join(result, PsiElement::getText, "");
    // Trailing whitespace is dropped so the comma that follows sits right after the text.
    return joined.replaceAll("\\s+$", "");
  }

  private void appendKey(@NotNull GoTemplate contents, @NotNull String key) {
    contents.addTextSegment(myMultiline ? "\n" : " ");
    // With removeKeys no key is written, which produces a positional entry.
    contents.addTextSegment(myRemoveKeys ? "" : key  + ":");
  }

  private void appendValue(@NotNull GoTemplate contents, @NotNull GoNamedElement field) {
    // Types are resolved in the context of the literal's file, because that is where the generated
    // text will appear.
    ResolveState resolveState = GoPsiImplUtil.createContextOnElement(contents.getFile());
    GoType type = field.getGoType(resolveState);
    GoType underlyingType = type != null ? type.getUnderlyingType(resolveState) : null;
    if (underlyingType instanceof GoStructType) {
      generateStructTypeDefaultValue(contents, type, (GoStructType)underlyingType);
    }
    else if (underlyingType instanceof GoPointerType) {
      generatePointerTypeDefaultValue(contents, (GoPointerType)underlyingType);
    }
    else if (underlyingType instanceof GoArrayOrSliceType && ((GoArrayOrSliceType)underlyingType).isArray()) {
      // Arrays get an empty composite literal, since nil is not a valid value for a Go array;
      // slices fall through to the zero-value branch.
      contents.addEmptyCompositeLiteral(type, true, myMultiline, false);
    }
    else {
      // "nil" is passed as the second argument to GoZeroValue.getText, and the result becomes an
      // editable variable.
      contents.addVariable(GoZeroValue.getText(type, "nil"), true);
    }
  }

  private void generateStructTypeDefaultValue(@NotNull GoTemplate contents,
                                              @NotNull GoType structType,
                                              @NotNull GoStructType underlyingType) {
    if (!myRecursiveMode) {
      // Without recursion, a struct field just gets an empty literal of its declared type.
      contents.addEmptyCompositeLiteral(structType, true, myMultiline, false);
      return;
    }

    // The declared type name is kept, and the underlying struct's fields are written inside the
    // braces that follow.
    contents.addTypeVariable(structType, false, myMultiline, false);
    contents.addTextSegment("{");
    // Guards against endless expansion of self-referencing types. For type Node struct{Next
    // *Node}, the inner Node is blocked, so Next gets "&Node{}".
    RecursionManager.doPreventingRecursion(
      underlyingType, true,
      () -> {
        // Nested literals start with nothing filled and generate every accessible field.
        generateContents(contents, underlyingType, Collections.emptyMap(), Predicates.alwaysTrue());
        return null;
      });
    contents.addTextSegment("}");
  }

  private void generatePointerTypeDefaultValue(@NotNull GoTemplate contents, @NotNull GoPointerType pointerType) {
    if (myRecursiveMode) {
      GoType baseType = pointerType.getType();
      // The pointer's base type is resolved from the literal's file to find its underlying struct.
      GoStructType baseStructType = ObjectUtils.tryCast(baseType != null ? baseType.getUnderlyingType(contents.getFile()) : null,
                                                        GoStructType.class);
      if (baseStructType != null) {
        // The "&" turns the nested composite literal into a pointer value.
        contents.addTextSegment("&");
        generateStructTypeDefaultValue(contents, baseType, baseStructType);
        return;
      }
    }
    // Outside recursive mode, or when the base is not a struct, the pointer defaults to an
    // editable nil.
    contents.addVariable("nil", true);
  }

  /**
   * Returns true at the first field whose underlying type is a struct or a pointer to a struct,
   * the same cases appendValue expands. It resolves against the struct's own file rather than the
   * literal's.
   */
  static boolean canFillRecursively(@NotNull GoStructType structType) {
    ResolveState resolveState = GoPsiImplUtil.createContextOnElement(structType);
    for (GoNamedElement field : structType.getFieldDefinitions()) {
      GoType fieldType = field.getGoType(resolveState);
      GoType underlyingType = fieldType != null ? fieldType.getUnderlyingType(resolveState) : null;
      if (underlyingType instanceof GoStructType) {
        return true;
      }
      else if (underlyingType instanceof GoPointerType) {
        GoType baseType = ((GoPointerType)underlyingType).getType();
        if (baseType != null && baseType.getUnderlyingType(resolveState) instanceof GoStructType) {
          return true;
        }
      }
    }
    return false;
  }
}
