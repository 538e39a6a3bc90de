// Stand-in for the host IDE's StringUtil: null-tolerant string helpers.
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StringUtil {
  private StringUtil() {
  }

  public static boolean isEmpty(@Nullable String s) {
    return s == null || s.isEmpty();
  }

  public static boolean isNotEmpty(@Nullable String s) {
    return !isEmpty(s);
  }

  public static boolean isEmptyOrSpaces(@Nullable String s) {
    return s == null || s.trim().isEmpty();
  }

  @NotNull
  public static String notNullize(@Nullable String s) {
    return s == null ? "" : s;
  }

  @NotNull
  public static String trimEnd(@NotNull String s, @NotNull String suffix) {
    return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
  }

  @Nullable
  public static String nullize(@Nullable String s) {
    return isEmpty(s) ? null : s;
  }

  public static boolean startsWithIgnoreCase(@NotNull String s, @NotNull String prefix) {
    return s.regionMatches(true, 0, prefix, 0, prefix.length());
  }

  @NotNull
  public static String wrapWithDoubleQuote(@NotNull String s) {
    return '"' + s + '"';
  }

  /** The text without one quote (single or double) at each end, where there is one. */
  @NotNull
  public static String stripQuotesAroundValue(@NotNull String s) {
    if (!s.isEmpty() && (s.charAt(0) == '"' || s.charAt(0) == '\'')) s = s.substring(1);
    if (!s.isEmpty() && (s.endsWith("\"") || s.endsWith("'"))) s = s.substring(0, s.length() - 1);
    return s;
  }
}
