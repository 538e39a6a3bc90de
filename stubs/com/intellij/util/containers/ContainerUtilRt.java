// Stand-in for the host IDE's ContainerUtilRt: list factories.
package com.intellij.util.containers;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class ContainerUtilRt {
  private ContainerUtilRt() {
  }

  @SafeVarargs
  @NotNull
  public static <T> ArrayList<T> newArrayList(@NotNull T... elements) {
    return ContainerUtil.newArrayList(elements);
  }
}
