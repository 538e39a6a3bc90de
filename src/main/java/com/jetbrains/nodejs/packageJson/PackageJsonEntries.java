/*
 * On the first call, parses the bundled resource with Gson into an immutable list and caches it in
 * a static field. Later calls return the cached list. findEntryByName scans that list in order.
 */
package com.jetbrains.nodejs.packageJson;

import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The standard package.json fields, read once from the data file package-json-entries.json beside this class.
 */
public class PackageJsonEntries {
  private static List<PackageJsonEntry> ourEntries;

  private PackageJsonEntries() {
  }

  @NotNull
  public static synchronized List<PackageJsonEntry> getAllEntries() {
    // Because the method is synchronized, concurrent first callers cannot both load the resource.
    if (ourEntries == null) {
      try (Reader reader = new InputStreamReader(PackageJsonEntries.class.getResourceAsStream("package-json-entries.json"),
                                                 StandardCharsets.UTF_8)) {
        ourEntries = ImmutableList.copyOf(new Gson().fromJson(reader, PackageJsonEntry[].class));
      }
      catch (IOException e) {
        throw new IllegalStateException("Cannot read package-json-entries.json", e);
      }
    }
    return ourEntries;
  }

  @Nullable
  public static PackageJsonEntry findEntryByName(@NotNull String name) {
    // Compares exact, case-sensitive names and returns the first match, or null when there is
    // none.
    for (PackageJsonEntry entry : getAllEntries()) {
      if (entry.getName().equals(name)) return entry;
    }
    return null;
  }
}
