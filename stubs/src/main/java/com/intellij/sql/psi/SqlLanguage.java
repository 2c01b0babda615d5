// Host stand-in (stubs/): the SQL language of the IDE. The stand-in knows it by name only: it has no
// SQL parser, so text injected as SQL stays plain text.
package com.intellij.sql.psi;

import com.intellij.lang.Language;

public final class SqlLanguage extends Language {
  public static final SqlLanguage INSTANCE = new SqlLanguage();

  private SqlLanguage() { super("SQL"); }
}
