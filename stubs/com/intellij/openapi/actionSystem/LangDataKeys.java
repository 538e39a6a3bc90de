// Stand-in for the host IDE's LangDataKeys: the data key of the project view's selection (IdeView).
package com.intellij.openapi.actionSystem;

import com.intellij.ide.IdeView;

public class LangDataKeys extends CommonDataKeys {
  public static final DataKey<IdeView> IDE_VIEW = DataKey.create("IDEView");
}
