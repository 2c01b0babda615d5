/*
 * Renders an inspection message as HTML, escaping only the text that came from the wrapped message
 * while keeping its <code> tags as markup. The constructor brackets the template with markers;
 * toString formats it, splits at the markers and escapes the middle part. The template builder and
 * argument list are shared with the wrapped message, so the markers land in it too.
 */
package com.selradex.inspections.core;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.SmartList;
import com.intellij.xml.util.XmlStringUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoHtmlInspectionMessageAdapter extends GoInspectionMessage {
  private static final String ORIGINAL_MESSAGE_MARKER = "<msg-mark/>";
  private static final String CODE_OPEN_TAG = "<code>";
  private static final String CODE_CLOSED_TAG = "</code>";

  public GoHtmlInspectionMessageAdapter(@NotNull GoInspectionMessage message) {
    super(message);
    // Mark the bounds of the original message so that only it gets escaped later
    this.prepend(ORIGINAL_MESSAGE_MARKER);
    this.append(ORIGINAL_MESSAGE_MARKER);
  }

  @Override
  public String toString() {
    return "<html>" + escapeOriginalMessage(super.toString()) + "</html>";
  }

  @NotNull
  static String escapeOriginalMessage(@NotNull String fullMessage) {
    // Markers are dropped but empty parts are kept, so a message with nothing before the first
    // marker still yields three parts; marker text produced by a formatted argument breaks the
    // count and throws.
    List<String> split = StringUtil.split(fullMessage, ORIGINAL_MESSAGE_MARKER, true, false);

    if (split.size() != 3) {
      throw new IllegalArgumentException("Converted message must have a prefix, an original message, and a suffix");
    }

    String beforeOriginalMessage = split.get(0);
    String originalMessage = split.get(1);
    String afterOriginalMessage = split.get(2);

    return beforeOriginalMessage + escapeAllExceptCodeTags(originalMessage) + afterOriginalMessage;
  }

  @NotNull
  private static String escapeAllExceptCodeTags(@NotNull String message) {
    // Without an opening tag everything is escaped, a stray </code> included.
    if (!message.contains(CODE_OPEN_TAG)) {
      return XmlStringUtil.escapeString(message);
    }

    // Separators are kept, so each part ends with the tag that followed it
    List<String> partialSplit = StringUtil.split(message, CODE_OPEN_TAG, false);
    List<String> split = new SmartList<String>();
    // Splitting each piece again at </code> gives parts ending in at most one tag; a final part
    // with no tag is plain text.
    for (String str : partialSplit) {
      split.addAll(StringUtil.split(str, CODE_CLOSED_TAG, false));
    }

    StringBuilder result = new StringBuilder();
    // Example: "use <code>x<y</code>" splits into "use <code>" and "x<y</code>", giving "use
    // <code>x&lt;y</code>".
    for (String str : split) {
      if (str.endsWith(CODE_OPEN_TAG)) {
        String withoutTags = StringUtil.trimEnd(str, CODE_OPEN_TAG);
        result.append(XmlStringUtil.escapeString(withoutTags));
        result.append(CODE_OPEN_TAG);
      }
      else if (str.endsWith(CODE_CLOSED_TAG)) {
        String withoutTags = StringUtil.trimEnd(str, CODE_CLOSED_TAG);
        result.append(XmlStringUtil.escapeString(withoutTags));
        result.append(CODE_CLOSED_TAG);
      }
      else {
        result.append(XmlStringUtil.escapeString(str));
      }
    }

    return result.toString();
  }
}
