// Stand-in for the host IDE's SearchableOptionsRegistrar: the words the settings search knows and the pages they lead to.
package com.intellij.ide.ui.search;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.SetMultimap;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SearchableOptionsRegistrar {
  private static final SearchableOptionsRegistrar ourInstance = new SearchableOptionsRegistrar();
  private final SetMultimap<String, String> myConfigurableIds = HashMultimap.create();

  @NotNull
  public static SearchableOptionsRegistrar getInstance() {
    return ourInstance;
  }

  /** Only the word and the id of its page are kept: the search's display is not here. */
  public synchronized void addOption(@NotNull String option, @Nullable String path, @NotNull String hit,
                                     @NotNull String configurableId, @Nullable String configurableDisplayName) {
    myConfigurableIds.put(option, configurableId);
  }

  @NotNull
  public synchronized Set<String> getConfigurableIds(@NotNull String option) {
    return ImmutableSet.copyOf(myConfigurableIds.get(option));
  }
}
