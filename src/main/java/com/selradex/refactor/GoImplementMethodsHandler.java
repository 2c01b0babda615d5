package com.selradex.refactor;

import com.selradex.psi.GoFile;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Adds to a type the methods of an interface that it lacks, with bodies that panic. Headless the
 * template has no editing session: its text goes in as generated.
 */
public final class GoImplementMethodsHandler {
  private GoImplementMethodsHandler() {}

  /**
   * Adds the methods after the declaration of the anchor, in the anchor's file, with the receiver of
   * the type's methods (else a value receiver: then both T and *T implement the interface); the
   * caret goes to the first body when that file is the given one.
   */
  public static void generateTemplate(@NotNull GoFile file, @Nullable Editor editor, @NotNull GoTypeSpec typeSpec,
                                      @NotNull GoTypeSpec interfaceTypeSpec, @NotNull GoTypeSpec anchor) {
    GoSpecType specType = interfaceTypeSpec.getSpecType();
    GoInterfaceType interfaceType = specType != null ? ObjectUtils.tryCast(specType.getType(), GoInterfaceType.class) : null;
    GoFile targetFile = ObjectUtils.tryCast(anchor.getContainingFile(), GoFile.class);
    PsiElement declaration = GoPsiImplUtil.getTopLevelDeclaration(anchor);
    String typeName = typeSpec.getName();
    if (interfaceType == null || targetFile == null || declaration == null || StringUtil.isEmpty(typeName)) return;
    Set<String> existing = typeSpec.getAllMethods().stream().map(GoNamedElement::getName).collect(Collectors.toSet());
    List<GoMethodSpec> missing = ContainerUtil.filter(GoTypeUtil.getAllMethods(interfaceType), m -> !existing.contains(m.getName()));

    GoReceiver receiver = typeSpec.getMethods().stream().map(GoMethodDeclaration::getReceiver).filter(r -> r != null).findFirst().orElse(null);
    String receiverName = receiver != null ? receiver.getName() : StringUtil.toLowerCase(typeName.substring(0, 1));
    String receiverType = receiver != null && receiver.getType() != null ? receiver.getType().getText() : typeName;
    PsiElement first = null;
    for (GoMethodSpec method : missing) {
      if (method.getSignature() == null) continue;
      Set<String> parameterNames = PsiTreeUtil.findChildrenOfType(method.getSignature(), GoParamDefinition.class).stream()
        .map(GoNamedElement::getName).collect(Collectors.toSet());
      // a receiver named like a parameter would not compile: it goes without a name then
      String receiverText = receiverName == null || parameterNames.contains(receiverName) ? receiverType : receiverName + " " + receiverType;
      String signature = GoRefactoringUtil.convertToTextImportingReferences(method.getSignature(), targetFile, Collections.emptyList());
      String text = "package " + targetFile.getPackageName() + "\n\nfunc (" + receiverText + ") " + method.getName() + signature +
                    " {\n\tpanic(\"implement me\")\n}";
      GoMethodDeclaration generated = PsiTreeUtil.findChildOfType(GoElementFactory.createFileFromText(file.getProject(), text),
                                                                  GoMethodDeclaration.class);
      if (generated == null) continue;
      PsiElement newLine = GoElementFactory.createNewLine(file.getProject());
      declaration = targetFile.addAfter(newLine, targetFile.addAfter(newLine, declaration));
      declaration = targetFile.addAfter(generated, declaration);
      if (first == null) first = declaration;
    }
    if (editor != null && first instanceof GoMethodDeclaration && targetFile == file && ((GoMethodDeclaration)first).getBlock() != null) {
      editor.getCaretModel().moveToOffset(((GoMethodDeclaration)first).getBlock().getTextRange().getStartOffset() + 1);
    }
  }
}
