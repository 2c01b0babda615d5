// Host stand-in (stubs/): the find-usages providers registered in plugin.xml (lang.findUsagesProvider).
package com.intellij.lang.findUsages;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.Language;

public final class LanguageFindUsages {
  public static final LanguageFindUsages INSTANCE = new LanguageFindUsages();

  public FindUsagesProvider forLanguage(Language language) {
    return PluginManagerCore.forLanguage("com.intellij.lang.findUsagesProvider", language);
  }
}
