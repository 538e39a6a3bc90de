// Stand-in for the host IDE's Pair: two values, compared by both.
package com.intellij.openapi.util;

import com.google.common.base.Objects;

public class Pair<A, B> {
  public final A first;
  public final B second;

  public Pair(A first, B second) {
    this.first = first;
    this.second = second;
  }

  public static <A, B> Pair<A, B> create(A first, B second) {
    return new Pair<A, B>(first, second);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Pair)) return false;
    Pair<?, ?> other = (Pair<?, ?>)o;
    return Objects.equal(first, other.first) && Objects.equal(second, other.second);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(first, second);
  }

  @Override
  public String toString() {
    return "<" + first + "," + second + ">";
  }
}
