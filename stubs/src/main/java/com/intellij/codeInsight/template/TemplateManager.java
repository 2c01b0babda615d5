// Host stand-in (stubs/): runs live templates in editors. Headless a template has no editing session:
// its text goes in at once, each input variable typed from the next text answer (PresetAnswers) or at
// its default, so finishing has nothing left to do.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.PresetAnswers;
import com.intellij.psi.PsiDocumentManager;
import org.jetbrains.annotations.NotNull;

public class TemplateManager {
  private final Project myProject;

  public TemplateManager(@NotNull Project project) { myProject = project; }

  @NotNull public static TemplateManager getInstance(@NotNull Project project) { return project.getService(TemplateManager.class); }

  @NotNull public Template createTemplate(@NotNull String key, @NotNull String group) { return new Template(); }

  /**
   * Puts the template's text in at the caret, each input variable, in the order the template stops at
   * them, as the next text answer while there is one, the others at their defaults (a dependant one
   * follows its input), reformatted when the template asks for it; the caret goes to the template's end.
   */
  public void startTemplate(@NotNull Editor editor, @NotNull Template template) {
    for (String input : template.myInputs) {
      String answer = PresetAnswers.nextText();
      if (answer == null) break;
      template.myDefaults.put(input, new ConstantNode(answer));
    }
    StringBuilder text = new StringBuilder();
    int end = -1;
    for (Object segment : template.mySegments) {
      if (segment instanceof String) text.append((String)segment);
      else if (((String[])segment)[0].equals(Template.END)) end = text.length();
      else {
        Expression value = template.myDefaults.get(((String[])segment)[0]);
        text.append(value != null && value.calculateText() != null ? value.calculateText() : "");
      }
    }
    if (end >= 0) text.insert(end, '\uFFFF');
    Document document = editor.getDocument();
    int offset = editor.getCaretModel().getOffset();
    int lineStart = document.getLineStartOffset(document.getLineNumber(offset));
    String lineText = document.getText().substring(lineStart, offset);
    String inserted = template.myToReformat ? indent(text.toString(), lineText) : text.toString();
    end = inserted.indexOf('\uFFFF');
    inserted = inserted.replace("\uFFFF", "");
    document.insertString(offset, inserted);
    editor.getCaretModel().moveToOffset(offset + (end >= 0 ? end : inserted.length()));
    PsiDocumentManager.getInstance(myProject).commitDocument(document);
  }

  public void finishTemplate(@NotNull Editor editor) {}

  /**
   * The reformatting the stand-in can do without a formatter: each line after the first is indented
   * from the line the text starts on, a tab for each bracket still open (one less where it closes one),
   * counted from that line's start; a bracket closed that was opened before takes a level off.
   */
  @NotNull
  private static String indent(@NotNull String text, @NotNull String lineText) {
    String base = lineText.substring(0, lineText.length() - lineText.stripLeading().length());
    StringBuilder result = new StringBuilder();
    int depth = 0;
    char quote = 0;
    String[] lines = text.split("\n", -1);
    for (int i = 0; i < lines.length; i++) {
      String line = i == 0 ? lines[i] : lines[i].strip();
      if (i > 0) {
        boolean closing = !line.isEmpty() && ")]}".indexOf(line.charAt(0)) >= 0;
        int level = depth - (closing ? 1 : 0);
        result.append('\n').append(line.isEmpty() ? "" : level >= 0 ? base + "\t".repeat(level) : base.substring(0, Math.max(0, base.length() + level)));
      }
      result.append(line);
      for (char c : (i == 0 ? lineText + line : line).toCharArray()) {
        if (quote != 0) quote = c == quote ? 0 : quote;
        else if (c == '"' || c == '`' || c == '\'') quote = c;
        else if ("([{".indexOf(c) >= 0) depth++;
        else if (")]}".indexOf(c) >= 0) depth--;
      }
      if (quote != '`') quote = 0;
    }
    return result.toString();
  }
}
