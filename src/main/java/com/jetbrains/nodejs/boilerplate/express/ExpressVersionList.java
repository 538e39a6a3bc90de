/*
 * Builds a newest-first list of versions from JSON holding a "versions" array and an optional
 * "dist-tags" object. parseJsonContent extracts the version strings and the "latest" tag. The
 * constructor then parses each string, flags the one equal to latest as the default selection, and
 * sorts them with the versions' compareTo.
 */
package com.jetbrains.nodejs.boilerplate.express;

import com.google.common.collect.ImmutableList;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExpressVersionList {
  private final List<ExpressVersion> myVersions;
  public ExpressVersionList(@NotNull List<String> versions, @Nullable String latestVersion) {
    myVersions = ContainerUtil.newArrayList();
    for (String version : versions) {
      ExpressVersion expressVersion = ExpressVersion.createFromRawVersion(version);
      // Matching is by exact raw string; a null latestVersion flags nothing.
      if (expressVersion.getRawVersion().equals(latestVersion)) {
        expressVersion.setSelectedByDefault(true);
      }
      myVersions.add(expressVersion);
    }
    // The flag stays on its object through sorting; the resulting order is newest first, with
    // stable versions before labelled ones of the same numbers.
    Collections.sort(myVersions);
  }

  @NotNull
  public ImmutableList<ExpressVersion> getVersionsInDecreasingOrder() {
    // sorted
    return ImmutableList.copyOf(myVersions);
  }

  @NotNull
  public static ExpressVersionList parseJsonContent(@NotNull String jsonContent) {
    final JsonElement jsonElement;
    try {
      JsonParser jsonParser = new JsonParser();
      jsonElement = jsonParser.parse(jsonContent);
    }
    catch (Exception e) {
      // Any parse failure becomes an IllegalArgumentException carrying the raw content; the
      // original exception is not chained.
      throw new IllegalArgumentException("Can't parse '" + jsonContent + "'");
    }
    JsonObject rootObj = ObjectUtils.tryCast(jsonElement, JsonObject.class);
    if (rootObj == null) {
      // jsonElement may be null here, so the message then names null instead of a class.
      final String jsonElementClassName = jsonElement == null ? null : jsonElement.getClass().getName();
      throw new RuntimeException("Root object is expected to be instance of " +
                                 JsonObject.class.getName() +
                                 ", but it's " +
                                 jsonElementClassName +
                                 ", content: '" +
                                 jsonContent +
                                 "'");
    }
    JsonArray versionArray = ObjectUtils.tryCast(rootObj.get("versions"), JsonArray.class);
    if (versionArray == null) {
      throw new RuntimeException("Can't find 'versions' child obj '" + jsonContent + "'");
    }
    List<String> versions = ContainerUtil.newArrayList();
    for (JsonElement element : versionArray) {
      // Non-primitive entries such as nested objects or arrays are skipped silently; primitives
      // are kept in their string form.
      JsonPrimitive version = ObjectUtils.tryCast(element, JsonPrimitive.class);
      if (version == null) {
        continue;
      }
      versions.add(version.getAsString());
    }
    String latestVersion = null;
    JsonObject distTagsObj = ObjectUtils.tryCast(rootObj.get("dist-tags"), JsonObject.class);
    if (distTagsObj != null) {
      JsonPrimitive latest = ObjectUtils.tryCast(distTagsObj.get("latest"), JsonPrimitive.class);
      if (latest != null) {
        latestVersion = latest.getAsString();
        // A latest tag that is not among the listed versions is dropped, so no version gets
        // flagged.
        if (!versions.contains(latestVersion)) {
          latestVersion = null;
        }
      }
    }
    return new ExpressVersionList(versions, latestVersion);
  }
}
