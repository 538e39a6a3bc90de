// Stand-in for the host IDE's ModalityState: a marker; every runnable goes to the event thread at once.
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

public class ModalityState {
  public static final ModalityState NON_MODAL = new ModalityState();
  private static final ModalityState ANY = new ModalityState();

  @NotNull
  public static ModalityState any() {
    return ANY;
  }

}
