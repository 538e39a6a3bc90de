// Stand-in for the host IDE's JSONLanguageDialect: JSON, a dialect of JavaScript parsed into the same PSI.
package com.intellij.lang.javascript.json;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.JavascriptLanguage;

import org.jetbrains.annotations.NotNull;

public class JSONLanguageDialect extends Language {
  public static final JSONLanguageDialect JSON = new JSONLanguageDialect();

  private JSONLanguageDialect() {
    super("JSON");
  }

  @NotNull
  @Override
  public Language getBaseLanguage() {
    return JavascriptLanguage.INSTANCE;
  }
}
