/*
 * Rewrites a Go print-style call into its formatting counterpart, as a quick fix anchored on the
 * call expression. invoke derives the new function name from the callee identifier and asks
 * GoFmtStringUtil where the format string sits. It keeps any qualifier and builds the replacement
 * call from text. For names ending in "ln", addNewLineToFormatStringArgument appends a newline to
 * the format literal, so the trailing newline the ln variant printed is kept.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.inspections.fmtstring.GoFmtStringUtil;
import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoQualifier;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoChangeToFormattingCallQuickFix extends LocalQuickFixOnPsiElement {
  @NonNls private static final String NEW_LINE = "\n";
  @NonNls private static final String ESCAPED_NEW_LINE = "\\n";
  @NonNls private static final String NEW_LINE_SUFFIX_FOR_FUNCTION_NAME = "ln";


  public GoChangeToFormattingCallQuickFix(@NotNull GoCallExpr callExpr) {
    super(callExpr);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getText() {
    // Once the call has been replaced or invalidated, this falls back to the generic fix name
    // rather than reading a dead element's callee text.
    PsiElement element = getStartElement();
    return element instanceof GoCallExpr && element.isValid() 
           ? GoBundle.message("go.fix.convert.to.format.function.text", ((GoCallExpr)element).getExpression().getText())
           : getQuickFixName();
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return getQuickFixName();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    if (startElement instanceof GoCallExpr && startElement.isValid()) {
      GoCallExpr call = (GoCallExpr)startElement;
      GoReferenceExpression callExpression = ObjectUtils.tryCast(call.getExpression(), GoReferenceExpression.class);
      if (callExpression == null) return;
      String printFunctionName = callExpression.getIdentifier().getText();
      // Example: Println loses its trailing ln and gains f, giving Printf; Print has no ln and
      // also becomes Printf.
      String formatFunctionName = StringUtil.trimEnd(printFunctionName, NEW_LINE_SUFFIX_FOR_FUNCTION_NAME) + "f";  
      int formatStringArgumentIndex = GoFmtStringUtil.getFormatStringArgumentIndex(formatFunctionName);
      // A negative index means the derived name is not a known formatting function, so the call is
      // left untouched.
      if (formatStringArgumentIndex < 0) return;
      GoQualifier qualifier = callExpression.getQualifier();
      // Keeps a package qualifier such as fmt. so that the new call is written against the same
      // package.
      String qualifierText = qualifier != null ? qualifier.getText() + "." : "";
      // Only ln variants need the format literal changed; other calls reuse the argument list text
      // as is, parentheses included.
      String arguments = !printFunctionName.endsWith(NEW_LINE_SUFFIX_FOR_FUNCTION_NAME)
                         ? call.getArgumentList().getText()
                         : addNewLineToFormatStringArgument(call.getArgumentList(), formatStringArgumentIndex);
      // Null means the format position holds no string literal, so no newline can be added and
      // nothing is replaced.
      if (arguments == null) return;
      String formatCallText = qualifierText + formatFunctionName + arguments;
      call.replace(GoElementFactory.createCallExpression(project, formatCallText));
    }
  }

  @Nullable
  private static String addNewLineToFormatStringArgument(@NotNull GoArgumentList argumentList, int formatStringArgumentIndex) {
    List<GoExpression> arguments = argumentList.getExpressionList();
    // A call with no arguments, such as Println(), ends here when the index is 0.
    if (formatStringArgumentIndex >= arguments.size()) return null;
    GoStringLiteral literal = ObjectUtils.tryCast(arguments.get(formatStringArgumentIndex), GoStringLiteral.class);
    if (literal == null) return null;
    
    String formatStringText = literal.getText();
    // Inserts before the last character, which is the closing delimiter: "hi" (length 4) gets the
    // insertion at index 3, yielding "hi\n". The escape is used when getString is non-null;
    // otherwise a real newline character is inserted.
    String newFormatStringText = new StringBuilder(formatStringText).insert(formatStringText.length() - 1, 
                                                                            literal.getString() != null ? ESCAPED_NEW_LINE : "\n").toString();
    // The literal's offset within its parent is used as an index into the argument list text, so
    // the new literal is spliced in place and the other arguments stay intact.
    int offsetInArgumentList = literal.getStartOffsetInParent();
    return new StringBuilder(argumentList.getText())
      .replace(offsetInArgumentList, offsetInArgumentList + literal.getTextLength(), newFormatStringText).toString();
  }

  @Nls
  @NotNull
  public static String getQuickFixName() {
    return GoBundle.message("go.fix.convert.to.format.function.name");
  }
}
