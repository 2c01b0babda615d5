// Host stand-in (stubs/): text in HTML messages.
package com.intellij.xml.util;

import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;

public class XmlStringUtil {
  @NotNull public static String escapeString(@NotNull String text) { return StringUtil.escapeXmlEntities(text); }

  @NotNull public static String wrapInHtml(@NotNull String text) { return "<html>" + text + "</html>"; }

  /** The text without its tags, entities decoded. */
  @NotNull public static String stripHtml(@NotNull String html) {
    return StringUtil.unescapeXmlEntities(html.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", ""));
  }
}
