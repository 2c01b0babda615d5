/*
 * Adds an argument to a Go formatting call (scan functions excluded), together with a matching
 * placeholder at the caret inside the format string literal. isAvailable checks that the caret
 * sits within the literal's value and that the literal is the call's format-string argument.
 * invoke repeats those checks, rejects strings it cannot map, and works out which existing
 * argument the new one goes after. The user's expression comes from a code fragment, edited in a
 * popup or taken from TestModeFlags in unit test mode. addFmtStringArgument then inserts the comma
 * and expression, rewrites the literal with a type-based verb, moves the caret and copies the
 * fragment's imports, all in one write command.
 */
package com.selradex.intentions.fmtstring;

import com.selradex.inspections.GoDecodedStringLiteralRangeConverter;
import com.selradex.inspections.fmtstring.GoFmtStringUtil;
import com.selradex.inspections.fmtstring.parser.GoFmtStringParser;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringBadPlaceholder;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringEscapedPercent;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringPlaceholder;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringText;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringToken;
import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoChannelType;
import com.selradex.psi.GoCodeFragment;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.util.Value;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.testFramework.TestModeFlags;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoAddFmtStringArgumentIntention extends GoBaseIntentionAction {
  public static final String NAME = "Add format string argument";
  /**
   * Lets tests supply a prepared code fragment; invoke reads it only in unit test mode and
   * otherwise uses the empty fragment it created.
   */
  static final Key<GoCodeFragment> TEST_CODE_FRAGMENT = Key.create("GoAddFmtStringArgumentIntention.TEST_CODE_FRAGMENT");

  private static final Logger LOG = Logger.getInstance(GoAddFmtStringArgumentIntention.class);

  /**
   * Messages passed to showErrorHint, each tied to one of the rejection checks in invoke.
   */
  public static final String VARIADIC_ARGS_ERROR = "String has ... argument";
  public static final String SYNTAX_ERRORS_ERROR = "String has syntax errors";
  public static final String PERCENT_WITH_ARGS_ERROR = "String has %% with arguments";
  public static final String EXPLICIT_INDICES_ERROR = "String has explicit indices";
  public static final String BAD_POSITION_ERROR = "Bad position";
  public static final String TOO_FEW_ARGUMENTS_ERROR = "String has too few arguments";

  public GoAddFmtStringArgumentIntention() {
    setText(NAME);
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!super.isAvailable(project, editor, element)) {
      return false;
    }
    GoFile file = ObjectUtils.tryCast(element.getContainingFile(), GoFile.class);
    if (file == null || editor == null) {
      return false;
    }
    GoStringLiteral literal = PsiTreeUtil.getParentOfType(element, GoStringLiteral.class);
    // The caret must fall within the literal's value range, so a caret in front of the opening
    // quote does not qualify.
    if (literal == null || !containsOffset(literal, editor.getCaretModel().getOffset())) {
      return false;
    }
    GoFmtStringUtil.FmtFunctionInfo fmtFunctionInfo = GoFmtStringUtil.findFormattingFunction(literal);
    if (fmtFunctionInfo == null || fmtFunctionInfo.isScanFunction()) {
      return false;
    }
    GoFmtStringUtil.FmtCallArguments fmtCallArguments = fmtFunctionInfo.getFmtStringAndRestArguments();
    // Identity comparison: the intention applies only when this literal is the format string
    // itself, not a string among the remaining arguments.
    return fmtCallArguments != null && fmtCallArguments.getFmtString() == literal;
  }

  @Override
  protected boolean isAvailableInCodeFragment() {
    // Keeps the intention from being offered inside code fragments, including the one the popup
    // edits.
    return false;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    // Repeats the checks of isAvailable apart from the base-class check, returning silently if any
    // fails.
    GoFile file = ObjectUtils.tryCast(element.getContainingFile(), GoFile.class);
    if (file == null || editor == null) {
      return;
    }
    GoStringLiteral literal = PsiTreeUtil.getParentOfType(element, GoStringLiteral.class);
    if (literal == null || !containsOffset(literal, editor.getCaretModel().getOffset())) {
      return;
    }
    GoFmtStringUtil.FmtFunctionInfo fmtFunctionInfo = GoFmtStringUtil.findFormattingFunction(literal);
    if (fmtFunctionInfo == null || fmtFunctionInfo.isScanFunction()) {
      return;
    }
    GoFmtStringUtil.FmtCallArguments fmtCallArguments = fmtFunctionInfo.getFmtStringAndRestArguments();
    if (fmtCallArguments == null || fmtCallArguments.getFmtString() != literal) {
      return;
    }

    // When the argument list is variadic, no position among the arguments can be matched to the
    // new placeholder, so the call is rejected.
    if (fmtFunctionInfo.getCallExpression().getArgumentList().isVariadic()) {
      showErrorHint(project, editor, VARIADIC_ARGS_ERROR);
      return;
    }

    List<GoFmtStringToken> tokens = GoFmtStringUtil.parse(literal);
    if (ContainerUtil.or(tokens, token -> token instanceof GoFmtStringBadPlaceholder)) {
      showErrorHint(project, editor, SYNTAX_ERRORS_ERROR);
      return;
    }

    // Escaped-percent tokens are allowed only when their text is exactly "%%"; any other spelling
    // is rejected.
    if (ContainerUtil.or(tokens,
                         token -> token instanceof GoFmtStringEscapedPercent && !Comparing.equal("%%", token.getText()))) {
      showErrorHint(project, editor, PERCENT_WITH_ARGS_ERROR);
      return;
    }

    List<GoFmtStringPlaceholder> placeholders = GoFmtStringUtil.filterPlaceholders(tokens);
    if (GoFmtStringUtil.hasExplicitIndices(placeholders)) {
      showErrorHint(project, editor, EXPLICIT_INDICES_ERROR);
      return;
    }

    // Offset measured from the literal's start, opening quote included, so it indexes the raw
    // literal text rather than the decoded value.
    int caretOffsetInRawLiteral = editor.getCaretModel().getOffset() - literal.getTextOffset();
    if (caretOffsetInRawLiteral < 0) {
      return;
    }
    // Position of the new placeholder among the existing ones, or -1 when the caret lies strictly
    // inside a non-text token.
    int newPlaceholderIndex = getNewPlaceholderIndex(literal, tokens, caretOffsetInRawLiteral);
    if (newPlaceholderIndex < 0) {
      showErrorHint(project, editor, BAD_POSITION_ERROR);
      return;
    }
    
    PsiElement elementBeforeNewArgument =
      findElementBeforeNewArgument(fmtCallArguments.getRestArguments(), literal, caretOffsetInRawLiteral, newPlaceholderIndex);
    // Null means the call lacks the argument the new one would have to follow.
    if (elementBeforeNewArgument == null) {
      showErrorHint(project, editor, TOO_FEW_ARGUMENTS_ERROR);
      return;
    }
    
    GoCodeFragment codeFragment = GoCodeFragment.createExpression(element.getProject(), "", true, element, true);
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      // In tests the fragment stored under TEST_CODE_FRAGMENT is used if present, and the change
      // is applied at once without a popup.
      GoCodeFragment testCodeFragment = ObjectUtils.notNull(TestModeFlags.get(TEST_CODE_FRAGMENT), codeFragment);
      addFmtStringArgument(project, editor, testCodeFragment, file, fmtFunctionInfo.getCallExpression(), literal, caretOffsetInRawLiteral,
                           elementBeforeNewArgument);
    }
    else {
      // The popup lets the user type the expression; the callback applies the change afterwards
      // with the values captured here.
      GoAddFmtStringArgumentPopup.show(editor, project, codeFragment, () -> 
        addFmtStringArgument(project, editor, codeFragment, file, fmtFunctionInfo.getCallExpression(), literal, caretOffsetInRawLiteral,
                             elementBeforeNewArgument));
    }
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return NAME;
  }

  private static boolean containsOffset(@NotNull GoStringLiteral element, int offset) {
    // The value range excludes the quotes and is shifted to document offsets; for a literal "ab"
    // at offset 10, [1,3] becomes [11,13], and since containsOffset includes both ends, carets 11
    // through 13 pass.
    return ElementManipulators.getValueTextRange(element).shiftRight(element.getTextOffset()).containsOffset(offset);
  }

  private static int getNewPlaceholderIndex(@NotNull GoStringLiteral literal, @NotNull List<GoFmtStringToken> tokens, int offsetInLiteral) {
    GoDecodedStringLiteralRangeConverter converter = new GoDecodedStringLiteralRangeConverter(literal);
    List<TextRange> placeholdersRanges = new SmartList<>();

    for (GoFmtStringToken token : tokens) {
      // Ranges from the converter are in raw-literal coordinates, matching offsetInLiteral.
      TextRange range = converter.computeRange(token.getStart(), token.getEnd());
      if (range == null) {
        LOG.error("failed to compute non text token range");
        return -1;
      }

      // A caret strictly inside a placeholder or escape is rejected, while a caret on either
      // boundary is accepted.
      if (!(token instanceof GoFmtStringText) && range.getStartOffset() < offsetInLiteral && offsetInLiteral < range.getEndOffset()) {
        return -1;
      }

      if (token instanceof GoFmtStringPlaceholder) {
        placeholdersRanges.add(range);
      }
    }

    // Counts the placeholders ending at or before the caret. For raw text "a%db%s" with ranges
    // [2,4] and [5,7], caret 5 gives last index 0, so the new placeholder gets index 1; with none
    // before the caret, lastIndexOf returns -1 and the result is 0.
    return ContainerUtil.lastIndexOf(placeholdersRanges, range -> range.getEndOffset() <= offsetInLiteral) + 1;
  }

  @Nullable
  private static PsiElement findElementBeforeNewArgument(@NotNull List<GoExpression> argsAfterFmtString, 
                                                         @NotNull GoStringLiteral literal, int caretOffsetInRawLiteral,
                                                         int newPlaceholderIndex) {
    // A dummy %v is inserted at the caret and the result re-parsed, so
    // GoFmtStringUtil.operandsIndices decides which operand the new placeholder consumes.
    GoStringLiteral literalWithDummyPlaceholder = insertPlaceholder(literal, "%v", caretOffsetInRawLiteral);
    Value value = literalWithDummyPlaceholder.getValue();
    String fmtStringWithDummyPlaceholder = value != null ? value.getString() : null;
    if (fmtStringWithDummyPlaceholder == null) {
      throw new IllegalStateException("failed to get updated fmt string value");
    }
    int newPlaceholderArgumentIndex = getArgumentIndexForPlaceholderVerb(fmtStringWithDummyPlaceholder, newPlaceholderIndex);
    
    // Operand index 0 puts the new argument right after the literal; index n puts it after the
    // n-th argument following the literal, and null results when that argument does not exist.
    return newPlaceholderArgumentIndex == 0 ? literal :
           ContainerUtil.getOrElse(argsAfterFmtString, newPlaceholderArgumentIndex - 1, null);
  }

  @NotNull
  private static GoStringLiteral insertPlaceholder(@NotNull GoStringLiteral literal, @NotNull String placeholderText,
                                                   int caretOffsetInRawLiteral) {
    String rawLiteralText = literal.getText();
    // The offset must be below the text length, so insertion can happen at most just before the
    // closing quote.
    if (rawLiteralText.length() <= caretOffsetInRawLiteral) {
      throw new IllegalArgumentException("caret offset in raw literal is incorrect");
    }
    String rawLiteralTextPlaceholder = new StringBuilder(rawLiteralText).insert(caretOffsetInRawLiteral, placeholderText).toString();
    // Builds a detached literal from the edited text; callers either read its value or swap it
    // into the tree.
    return GoElementFactory.createStringLiteral(literal.getProject(), rawLiteralTextPlaceholder);
  }

  private static int getArgumentIndexForPlaceholderVerb(@NotNull String fmtString, int placeholderIndex) {
    List<GoFmtStringToken> tokens = GoFmtStringParser.parse(fmtString);
    List<GoFmtStringPlaceholder> placeholders = GoFmtStringUtil.filterPlaceholders(tokens);
    if (placeholderIndex >= placeholders.size()) {
      throw new IllegalArgumentException("placeholder index is incorrect");
    }
    return GoFmtStringUtil.operandsIndices(placeholders).get(placeholderIndex).getVerbIndex();
  }

  private void addFmtStringArgument(@NotNull Project project, @NotNull Editor editor, @NotNull GoCodeFragment codeFragment,
                                    @NotNull GoFile file, @NotNull GoCallExpr callExpression, @NotNull GoStringLiteral literal,
                                    int caretOffsetInRawLiteral, @NotNull PsiElement elementBeforeNewArgument) {
    // The popup callback runs after the user finishes, so every captured element is checked for
    // validity before editing.
    if (!file.isValid() || !callExpression.isValid() || !literal.isValid() || !elementBeforeNewArgument.isValid()) {
      return;
    }

    WriteCommandAction.runWriteCommandAction(project, getText(), null, () -> {
      GoExpression expression = codeFragment.getExpression();
      // An empty or non-expression fragment yields no expression, and nothing is changed.
      if (expression == null) {
        return;
      }

      // The comma is added after the anchor first and the expression after the comma, giving ",
      // expr" in that order.
      PsiElement comma = callExpression.getArgumentList().addAfter(GoElementFactory.createComma(project), elementBeforeNewArgument);
      callExpression.getArgumentList().addAfter(expression, comma);

      String newPlaceholderText = getPlaceholderText(expression.getGoType(null), expression);
      // Computed from the old literal's offset before replacement; for a literal at 100, caret
      // offset 4 and "%d", the caret ends at 106, just after the new verb.
      int finalCaretPosition = literal.getTextOffset() + caretOffsetInRawLiteral + newPlaceholderText.length();

      GoStringLiteral newLiteral = insertPlaceholder(literal, newPlaceholderText, caretOffsetInRawLiteral);
      // After replace the old literal is no longer in the tree, which is why the caret position
      // was computed first.
      literal.replace(newLiteral);

      editor.getCaretModel().moveToOffset(finalCaretPosition);
      
      // Imports the fragment collected while the user typed are added to the file so the inserted
      // expression resolves.
      for (GoImportSpec importSpec : codeFragment.getImports()) {
        file.addImport(importSpec.getPath(), importSpec.getAlias());
      }
    }, file);
  }

  @NotNull
  private static String getPlaceholderText(@Nullable GoType type, @Nullable PsiElement context) {
    // Without a known type, the generic %v verb is used.
    if (type == null) {
      return "%v";
    }
    // Only builtin or untyped types get specific verbs; other resolved types fall through to %v
    // unless they are pointers or channels.
    boolean isBuiltinType = type instanceof GoLightType.LightUntypedType || GoPsiImplUtil.builtin(type.resolve(context));
    if (isBuiltinType) {
      if (GoTypeUtil.isString(type, context)) {
        return "%s";
      }
      if (GoTypeUtil.isIntegerType(type, context)) {
        return "%d";
      }
      if (GoTypeUtil.isBoolean(type, context)) {
        return "%t";
      }
      if (GoTypeUtil.isFloatType(type, context)) {
        return "%g";
      }
    }
    else if (type instanceof GoPointerType || type instanceof GoChannelType) {
      return "%p";
    }
    return "%v";
  }

  private static void showErrorHint(@NotNull Project project, @NotNull Editor editor, @NotNull String message) {
    CommonRefactoringUtil.showErrorHint(project, editor, message, "Cannot add fmt string argument", null);
  }
}
