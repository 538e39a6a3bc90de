package com.jetbrains.nodejs.util.ui;

import org.jetbrains.annotations.NotNull;

/**
 * An item that shows itself in the UI (e.g. in a combo box) by its display name.
 */
public interface WithDisplayName {
  @NotNull
  String getDisplayName();
}
