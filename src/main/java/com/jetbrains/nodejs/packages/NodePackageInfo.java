/*
 * Holds the details of one npm package and renders them as an HTML page for display. The versions
 * are copied into an immutable list at construction, so later changes to the caller's list do not
 * show here. formatHtmlDescription writes a fixed header and style, then one section per field
 * through addSection, and always ends with a link to the package page on npmjs.org.
 */
package com.jetbrains.nodejs.packages;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodePackageInfo {
  private final String myPackageName;
  private final String myDescription;
  private final ImmutableList<String> myVersions;
  private final String myLatestVersion;
  private final String myAuthor;
  private final String myRepositoryUrl;

  public NodePackageInfo(@NotNull String packageName, @NotNull String description, @NotNull List<String> versions, @Nullable String latestVersion, @Nullable String author, @Nullable String repositoryUrl) {
    myPackageName = packageName;
    myDescription = description;
    myVersions = ImmutableList.copyOf(versions);
    myLatestVersion = latestVersion;
    myAuthor = author;
    myRepositoryUrl = repositoryUrl;
  }

  @NotNull
  public ImmutableList<String> getVersions() {
    return myVersions;
  }

  @Nullable
  public String getLatestVersion() {
    return myLatestVersion;
  }

  public String formatHtmlDescription() {
    StringBuilder buf = new StringBuilder("<html>") //$NON-NLS-1$
      .append("  <head>") //$NON-NLS-1$
      .append("    <style type=\"text/css\">") //$NON-NLS-1$
      .append("        p {") //$NON-NLS-1$
      .append("            font-family: Arial,serif; font-size: 12pt; margin: 2px 2px") //$NON-NLS-1$
      .append("        }") //$NON-NLS-1$
      .append("    </style>") //$NON-NLS-1$
      .append("  </head>") //$NON-NLS-1$
      .append("  <body style=\"font-family: Arial,serif; font-size: 12pt; margin: 5px 5px;\">"); //$NON-NLS-1$

    // A null title means the description appears without a heading.
    addSection(buf, null, myDescription, false);
    addSection(buf, "Version", myLatestVersion, false);
    addSection(buf, "Author", myAuthor, false);
    addSection(buf, "Repository", myRepositoryUrl, true);
    // This section always appears, because the joined link text is never null.
    addSection(buf, "More details", "https://npmjs.org/package/" + myPackageName, true);
    buf.append("  </body></html>");
    return buf.toString();
  }

  /**
   * Null data skips the whole section, heading included, so a package with no author shows no
   * Author heading. All text is HTML-escaped, and url sections use the same escaped text as both
   * the link target and its label.
   */
  private static void addSection(@NotNull StringBuilder buf, @Nullable String title, @Nullable String data, boolean url) {
    if (data != null) {
      if (title != null) {
        buf.append("<h4>").append(StringEscapeUtils.escapeHtml(title)).append("</h4>");
      }
      if (url) {
        buf.append("<a href=\"").append(StringEscapeUtils.escapeHtml(data)).append("\">").append(StringEscapeUtils.escapeHtml(data)).append("</a>");
      }
      else {
        buf.append(StringEscapeUtils.escapeHtml(data));
      }
      buf.append("<br/>");
    }
  }
}
