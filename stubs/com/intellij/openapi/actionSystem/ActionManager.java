// Stand-in for the host IDE's ActionManager: the actions registered in plugin.xml, by id, each made once.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.plugins.PluginManagerCore;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ActionManager {
  private static final ActionManager ourInstance = new ActionManager();
  private final Map<String, AnAction> myActions = new HashMap<>();

  @NotNull
  public static ActionManager getInstance() {
    return ourInstance;
  }

  @Nullable
  public synchronized AnAction getAction(@NotNull String id) {
    // An action is made on its first lookup, not at startup as in the IDE; an unknown id gives
    // null.
    if (!myActions.containsKey(id)) {
      for (Element element : PluginManagerCore.getActionElements()) {
        if (id.equals(element.getAttributeValue("id"))) {
          myActions.put(id, (AnAction)PluginManagerCore.newInstance(element.getAttributeValue("class"), null));
        }
      }
    }
    return myActions.get(id);
  }
}
