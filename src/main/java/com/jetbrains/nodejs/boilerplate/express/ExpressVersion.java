/*
 * Parses a version string into leading integer components plus an optional label and label number,
 * and orders such versions newest first. createFromRawVersion does the parsing and hands the
 * pieces to the private constructor. compareTo ranks by components, putting stable versions ahead
 * of labelled ones with the same numbers. Equality and hashing use only the raw string. A mutable
 * flag marks the version to select by default; it plays no part in ordering or equality.
 */
package com.jetbrains.nodejs.boilerplate.express;

import com.intellij.util.ObjectUtils;
import com.jetbrains.nodejs.util.ui.WithDisplayName;

import gnu.trove.TIntArrayList;

import java.util.StringTokenizer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExpressVersion implements Comparable<ExpressVersion>, WithDisplayName {
  private final String myRawVersion;
  /**
   * Leading numeric parts, plus the label part's numeric prefix when a label is found;
   * getVersionComponents returns this same list.
   */
  private final TIntArrayList myVersionComponents;
  private final String myLabel;
  /**
   * -1 when there is no label or the label has no trailing digits.
   */
  private final int myLabelVersion;
  private boolean mySelectByDefault;

  private ExpressVersion(@NotNull String rawVersion,
                         @NotNull TIntArrayList versionComponents,
                         @Nullable String label,
                         @Nullable Integer labelVersion) {
    myRawVersion = rawVersion;
    myVersionComponents = versionComponents;
    myLabel = label;
    // A label number without a label is rejected, so isStable can rely on the label alone.
    if (label == null && labelVersion != null) {
      throw new IllegalArgumentException("labelVersion can not be not-null when label is null");
    }
    myLabelVersion = ObjectUtils.notNull(labelVersion, -1);
    mySelectByDefault = false;
  }

  public boolean isStable() {
    return myLabel == null;
  }

  @Nullable
  private static Integer toInteger(@NotNull String str) {
    try {
      return Integer.parseInt(str);
    } catch (NumberFormatException ex) {
      return null;
    }
  }

  public void setSelectedByDefault(boolean selectedByDefault) {
    mySelectByDefault = selectedByDefault;
  }

  public boolean isSelectByDefault() {
    return mySelectByDefault;
  }

  @NotNull
  public String getRawVersion() {
    return myRawVersion;
  }

  @NotNull
  public TIntArrayList getVersionComponents() {
    return myVersionComponents;
  }

  @Override
  public String toString() {
    return "(rawVersion: '" + myRawVersion +
           "\', integerComponents: " + myVersionComponents +
           ", label: " + myLabel +
           ", labelVersion: " + myLabelVersion +
           ", selectedByDefault: " + mySelectByDefault +
           ")";
  }

  @Override
  public int compareTo(ExpressVersion other) {
    int minSize = Math.min(myVersionComponents.size(), other.myVersionComponents.size());
    for (int i = 0; i < minSize; i++) {
      int thisV = myVersionComponents.get(i);
      int otherV = other.myVersionComponents.get(i);
      if (thisV != otherV) {
        return otherV - thisV;
      }
    }
    final int sizeDiff = other.myVersionComponents.size() - myVersionComponents.size();
    // When one component list is a prefix of the other, the longer one ranks first unless exactly
    // one side is stable, in which case the stable one leads; e.g. stable 4.16 vs stable 4.16.1
    // gives sizeDiff 1, so 4.16.1 comes first.
    if (sizeDiff != 0) {
      // one is superset of the other one
      if (myLabel != null) {
        // this is unstable
        if (other.myLabel != null) {
          // other is unstable
          return sizeDiff;
        } else {
          // other is stable, so it should be first in the list
          return 1;
        }
      }
      else {
        // this is stable
        if (other.myLabel != null) {
          // other is unstable, so it should be after current
          return -1;
        } else {
          // both are stable
          return sizeDiff;
        }
      }
    }
    else if (myLabel == null) {
      // With equal components, a stable version ties only with another stable one and otherwise
      // comes first.
      if (other.myLabel == null) {
        return 0;
      } else {
        return -1;
      }
    } else if (other.myLabel == null) {
      return 1;
    } else {
      // Both labelled: labels compare in reverse string order, then label numbers descending, e.g.
      // "-rc" 4 before "-rc" 2.
      int cmp = other.myLabel.compareTo(myLabel);
      if (cmp != 0) {
        return cmp;
      } else {
        return other.myLabelVersion - myLabelVersion;
      }
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ExpressVersion that = (ExpressVersion)o;

    // Equality uses only the raw string, so "4.0" and "04.0" are not equal even though compareTo
    // returns 0 for them.
    if (!myRawVersion.equals(that.myRawVersion)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return myRawVersion.hashCode();
  }

  @NotNull
  public static ExpressVersion createFromRawVersion(@NotNull String version) {
    // Tokens are split on '.', and integer tokens become components only until the first
    // non-integer token; that token and all after it are rejoined with '.' into the label buffer.
    final StringTokenizer tokenizer = new StringTokenizer(version, ".", false);
    TIntArrayList versionComponents = new TIntArrayList();
    StringBuilder nonDigitBuffer = new StringBuilder();
    boolean digits = true;
    while (tokenizer.hasMoreElements()) {
      final String token = tokenizer.nextToken();
      final Integer intComp = toInteger(token);
      if (intComp != null && digits) {
        versionComponents.add(intComp);
      }
      else {
        digits = false;
        if (nonDigitBuffer.length() > 0) {
          nonDigitBuffer.append(".");
        }
        nonDigitBuffer.append(token);
      }
    }
    String label = null;
    Integer labelVersion = null;
    // The buffer's leading digits become one more component and its trailing digits the label
    // number, with the text between as label; e.g. "4.0.0-rc4" gives components [4,0] and buffer
    // "0-rc4", then i=1, j=3, label "-rc", components [4,0,0] and label number 4.
    if (nonDigitBuffer.length() > 0) {
      StringBuilder prefixDigits = new StringBuilder();
      StringBuilder suffixDigits = new StringBuilder();
      int i;
      for (i = 0; i < nonDigitBuffer.length(); i++) {
        if (Character.isDigit(nonDigitBuffer.charAt(i))) {
          prefixDigits.append(nonDigitBuffer.charAt(i));
        }
        else {
          break;
        }
      }
      int j;
      for (j = nonDigitBuffer.length() - 1; j >= 0; j--) {
        if (Character.isDigit(nonDigitBuffer.charAt(j))) {
          suffixDigits.insert(0, nonDigitBuffer.charAt(j));
        }
        else {
          break;
        }
      }
      // Only when i < j is anything taken from the buffer; otherwise the version stays stable with
      // just its leading components, e.g. "1.x" keeps [1] and no label.
      if (i < j) {
        // there is substring between i and j
        label = nonDigitBuffer.substring(i, j + 1);
        Integer prefix = toInteger(prefixDigits.toString());
        if (prefix != null) {
          versionComponents.add(prefix);
        }
        labelVersion = toInteger(suffixDigits.toString());
      }
    }
    return new ExpressVersion(version, versionComponents, label, labelVersion);
  }

  @Override
  public String getDisplayName(){
    return getRawVersion();
  }
}
