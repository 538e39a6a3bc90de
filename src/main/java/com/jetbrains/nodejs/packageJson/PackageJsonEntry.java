package com.jetbrains.nodejs.packageJson;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * A standard package.json field: its name, a few words for the completion list and a fuller HTML description for the
 * documentation popup. Entries are read from package-json-entries.json by {@link PackageJsonEntries}.
 */
public class PackageJsonEntry {
  @SerializedName("name") private String myName;
  @SerializedName("short") private String myShortDescription;
  @SerializedName("description") private String myDescription;

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public String getShortDescription() {
    return myShortDescription;
  }

  @NotNull
  public String getHtmlFullDescription() {
    return "<b>" + myName + "</b> &ndash; " + myShortDescription + "<p>" + myDescription + "</p>";
  }
}
