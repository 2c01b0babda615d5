package com.selradex.postfix;

import com.selradex.postfix.GoPostfixTemplateExpressionCondition.GoTypeCondition;
import com.selradex.psi.GoExpression;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import org.jdom.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class GoPostfixTemplateExpressionConditionTest {
  @Test
  void typeConditionKeepsItsTypeThroughSerializationAndChecksAssignability(@TempDir Path dir) throws Exception {
    Path main = Files.writeString(dir.resolve("main.go"), "package main\n\nimport \"time\"\n\nvar a, b = time.Second, \"s\"\n");
    PsiFile file = PsiManager.getInstance(ProjectManager.getInstance().openProject(dir)).findFile(LocalFileSystem.getInstance().findFileByNioFile(main));
    GoExpression second = PsiTreeUtil.findChildrenOfType(file, GoExpression.class).stream().filter(e -> e.getText().equals("time.Second")).findFirst().get();
    GoExpression string = PsiTreeUtil.findChildrenOfType(file, GoExpression.class).stream().filter(e -> e.getText().equals("\"s\"")).findFirst().get();

    Element element = new Element("condition");
    GoTypeCondition.create("time", "Duration").serializeTo(element);
    assertEquals("time#Duration", element.getAttributeValue(GoTypeCondition.TYPE_ATTR));
    GoTypeCondition condition = GoTypeCondition.readFrom(element);
    assertEquals(GoTypeCondition.create("time", "Duration"), condition);
    assertEquals("time.Duration", condition.getPresentableName());
    assertTrue(condition.value(second));
    assertFalse(condition.value(string));
    assertNull(GoTypeCondition.readFrom(new Element("condition").setAttribute(GoTypeCondition.TYPE_ATTR, "time#")));
    assertTrue(GoPostfixTemplateExpressionCondition.PUBLIC_CONDITIONS.get("string").value(string));
  }
}
