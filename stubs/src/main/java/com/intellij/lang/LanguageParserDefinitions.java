// Host stand-in (stubs/): the parser definitions registered in plugin.xml (lang.parserDefinition).
package com.intellij.lang;

import com.intellij.ide.plugins.PluginManagerCore;

public final class LanguageParserDefinitions {
  public static final LanguageParserDefinitions INSTANCE = new LanguageParserDefinitions();

  public ParserDefinition forLanguage(Language language) {
    return PluginManagerCore.forLanguage("com.intellij.lang.parserDefinition", language);
  }
}
