/*
 * Converts a positional struct literal into a keyed one. Each unkeyed element is paired by
 * position with the struct's field definitions. It then either gets the field name and a colon
 * inserted before its value, or is removed when its value is the zero value of the field type. It
 * works as an editor intention, which finds the literal from the caret, and as a quick fix on a
 * problem descriptor's element. Both paths end in the private invoke, which runs processElements
 * with addKeyOrDeleteElement inside a write action.
 */
package com.selradex.intentions.expressions.structLiteral;

import com.selradex.GoTypes;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoValue;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.util.GoZeroValue;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFixBase;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.formatter.FormatterUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.PairConsumer;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoAddKeysToStructLiteralValueIntention extends LocalQuickFixBase implements IntentionAction {
  public final static String NAME = "Add keys and delete zero values";

  public GoAddKeysToStructLiteralValueIntention() {
    super(NAME);
  }

  @NotNull
  @Override
  public String getText() {
    return NAME;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    if (element == null) return false;
    Pair<GoLiteralValue, GoStructType> pair = GoInspectionUtil.findValueAndStructType(element);
    if (pair == null) return false;
    List<GoElement> elements = pair.first.getElementList();
    // An empty literal, or one in which any element already has a key, is not offered.
    if (elements.isEmpty() || !elements.stream().allMatch(e -> e.getKey() == null)) return false;
    List<GoNamedElement> fields = pair.second.getFieldDefinitions();
    // There must be a field for every element, since elements are matched to fields by position.
    if (fields.size() < elements.size()) return false;
    List<GoNamedElement> list = fields.subList(0, elements.size());
    // Counts how many of the first N fields the helper reports as accessible from the caret
    // element, where N is the element count. The intention is offered only when that count equals
    // N.
    int definitionsSize = GoFillStructInfo.getAccessibleFieldsCount(pair.second, list, element);
    return definitionsSize == elements.size();
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    invoke(element);
  }

  @Override
  public boolean startInWriteAction() {
    // Returning true makes invoke run inside a write action, which the tree edits in
    // addKeyOrDeleteElement need.
    return true;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    invoke(descriptor.getPsiElement());
  }

  private static void invoke(@Nullable PsiElement element) {
    // Unlike isAvailable, this path does not check keys or field accessibility again. It relies on
    // processElements to refuse a literal with more elements than fields.
    Pair<GoLiteralValue, GoStructType> pair = GoInspectionUtil.findValueAndStructType(element);
    if (pair == null) return;
    List<GoNamedElement> fields = pair.second.getFieldDefinitions();
    List<GoElement> elements = pair.first.getElementList();
    processElements(elements, fields, GoAddKeysToStructLiteralValueIntention::addKeyOrDeleteElement);
  }

  public static boolean processElements(@NotNull List<GoElement> elements,
                                        @NotNull List<GoNamedElement> fields,
                                        @NotNull PairConsumer<? super GoElement, ? super GoNamedElement> consumer) {
    // Returns false without calling the consumer when there are fewer fields than elements. This
    // also means the assert below cannot fail.
    if (fields.size() < elements.size()) return false;
    Iterator<GoNamedElement> iterator = fields.iterator();
    for (GoElement element : elements) {
      assert iterator.hasNext();
      GoNamedElement field = iterator.next();
      // Fields are consumed in declaration order, so the first element gets the first field, the
      // second gets the second, and so on; surplus fields are ignored.
      consumer.consume(element, field);
    }
    return true;
  }

  private static void addKeyOrDeleteElement(@NotNull GoElement element, @NotNull GoNamedElement field) {
    GoValue value = element.getValue();
    // An element without a value is left untouched.
    if (value == null) return;
    GoType fieldType = field.getGoType(null);
    // For a zero value, the element is deleted together with the comma that separates it from the
    // previous element, e.g. T{5, 0} becomes T{5}.
    if (GoZeroValue.isZeroValue(value.getExpression(), fieldType)) {
      ASTNode prevLeaf = FormatterUtil.getPreviousNonWhitespaceSibling(element.getNode());
      PsiElement first = prevLeaf != null && prevLeaf.getElementType() == GoTypes.COMMA 
                         ? prevLeaf.getPsi() 
                         : element;
      // The first element has no preceding comma, so the deletion runs forward through its
      // trailing comma and following whitespace instead, e.g. T{0, 5} becomes T{5}.
      if (prevLeaf != null && prevLeaf.getElementType() == GoTypes.LBRACE) {
        PsiElement last = findLast(element);
        element.getParent().deleteChildRange(first, last);
      }
      else {
        element.getParent().deleteChildRange(first, element);
      }
      return;
    }
    String name = field.getName();
    // A field without a name gets no key, and the element stays positional.
    if (name == null) return;
    Project project = element.getProject();
    // The key goes before the value and the colon leaf is inserted between them, so the value 5
    // for field B becomes B:5.
    element.addBefore(GoElementFactory.createKey(project, name), value);
    element.getNode().addLeaf(GoTypes.COLON, ":", value.getNode());
  }

  @NotNull
  private static PsiElement findLast(@NotNull GoElement element) {
    // Finds the end of the range to delete after a first element. It returns the whitespace after
    // a following comma if there is any, else the comma, else the element itself when nothing
    // separates it from what follows.
    ASTNode elementNode = element.getNode();
    ASTNode next = FormatterUtil.getNextNonWhitespaceSibling(elementNode);
    ASTNode comma = next != null && next.getElementType() == GoTypes.COMMA ? next : null;
    ASTNode node = FormatterUtil.getNext(comma);
    if (node != null && node.getPsi() instanceof PsiWhiteSpace) return node.getPsi();
    if (comma != null) return comma.getPsi();
    return element;
  }
}
