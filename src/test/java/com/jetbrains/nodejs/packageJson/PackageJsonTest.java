/*
 * Tests package.json support: completion of top-level keys from PackageJsonEntries, documentation
 * for keys and for completion items, and the action that creates a package.json from the bundled
 * template. complete writes the text without its caret marker and asks for completion at the
 * marker's offset. update builds an action event whose data context holds the project and a view
 * listing the chosen directories, then runs the action's update on it.
 */
package com.jetbrains.nodejs.packageJson;

import com.google.common.io.Resources;
import com.intellij.codeInsight.completion.CompletionService;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.ide.IdeView;
import com.intellij.lang.LanguageDocumentation;
import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.nodejs.NodeTestCase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import static org.junit.Assert.*;

public class PackageJsonTest extends NodeTestCase {
  /**
   * Marks where completion runs; it is removed from the text written to disk.
   */
  private static final String CARET = "<caret>";

  private PsiFile psiFile(File file) {
    return PsiManager.getInstance(myProject).findFile(LocalFileSystem.getInstance().findFileByIoFile(file));
  }

  /** The host's part: completion at the caret of a file written with that text. */
  private List<LookupElement> complete(String path, String textWithCaret) throws Exception {
    PsiFile file = psiFile(write(path, textWithCaret.replace(CARET, "")));
    // Nothing before the first marker is removed, so its index in the original text is the caret
    // offset in the written file.
    return CompletionService.getCompletionService().performCompletion(file, textWithCaret.indexOf(CARET));
  }

  private static List<String> lookupStrings(List<LookupElement> items) {
    return items.stream().map(LookupElement::getLookupString).collect(Collectors.toList());
  }

  private static List<String> entryNames(String quote) {
    // Expected lookup strings in getAllEntries order; with quote "\"", main becomes "main" wrapped
    // in quotes.
    return PackageJsonEntries.getAllEntries().stream().map(e -> quote + e.getName() + quote).collect(Collectors.toList());
  }

  private AnActionEvent update(AnAction action, Project project, File... dirs) {
    PsiDirectory[] directories = Arrays.stream(dirs)
      .map(dir -> PsiManager.getInstance(myProject).findDirectory(LocalFileSystem.getInstance().findFileByIoFile(dir)))
      .toArray(PsiDirectory[]::new);
    // Data is looked up by key name, so any key not put here reads as null.
    Map<String, Object> data = new HashMap<>();
    data.put(CommonDataKeys.PROJECT.getName(), project);
    // The view reports exactly the directories given, possibly none.
    data.put(LangDataKeys.IDE_VIEW.getName(), (IdeView)() -> directories);
    AnActionEvent event = new AnActionEvent(data::get, new Presentation());
    action.update(event);
    return event;
  }

  @Test
  public void completionAtKeyListsEntriesQuotedOrNot() throws Exception {
    List<LookupElement> items = complete("package.json", "{\n  \"version\": \"1.0.0\",\n  \"ma" + CARET + "\"\n}\n");
    // Inside an opened quote the lookup strings are bare names, listed in catalogue order.
    assertEquals(entryNames(""), lookupStrings(items));
    LookupElement main = items.get(lookupStrings(items).indexOf("main"));
    // Each item carries its entry object; its presentation shows the name, with the short
    // description as type text.
    assertSame(PackageJsonEntries.findEntryByName("main"), main.getObject());
    LookupElementPresentation presentation = new LookupElementPresentation();
    main.renderElement(presentation);
    assertEquals("main", presentation.getItemText());
    assertEquals(PackageJsonEntries.findEntryByName("main").getShortDescription(), presentation.getTypeText());

    // Without a quote, or in an empty object, the items include their own quotes.
    assertEquals(entryNames("\""), lookupStrings(complete("package.json", "{\n  \"version\": \"1.0.0\",\n  ma" + CARET + "\n}")));
    assertEquals(entryNames("\""), lookupStrings(complete("package.json", "{" + CARET + "}")));
  }

  @Test
  public void noEntriesInValuesNestedObjectsOrOtherFiles() throws Exception {
    // The cases are a position inside a string value, an unquoted value and a key in a nested
    // object; none of them offers entries.
    for (String text : List.of("{\"main\": \"in<caret>\"}", "{\"main\": in<caret>}", "{\"scripts\": {\"ma<caret>\"}}")) {
      assertEquals(text, List.of(), lookupStrings(complete("package.json", text)));
    }
    // Only files named package.json get completion.
    assertEquals(List.of(), lookupStrings(complete("other.json", "{\"ma" + CARET + "\"}")));
  }

  @Test
  public void documentationForKeyAndForLookupItem() throws Exception {
    String text = "{\"main\": \"index.js\", \"mainly\": 1}";
    PsiFile file = psiFile(write("package.json", text));
    // Adding 1 puts the element inside the quoted key "main".
    PsiElement key = file.findElementAt(text.indexOf("main") + 1);
    DocumentationProvider provider = LanguageDocumentation.INSTANCE.forLanguage(key.getLanguage());
    String doc = provider.generateDoc(key, key);
    // Documentation is HTML that embeds the entry's full description.
    assertTrue(doc, doc.startsWith("<html>") && doc.contains(PackageJsonEntries.findEntryByName("main").getHtmlFullDescription()));
    PsiElement value = file.findElementAt(text.indexOf("index"));
    // Values and keys missing from the catalogue, such as "mainly", get no documentation.
    assertNull(provider.generateDoc(value, value));
    PsiElement unknown = file.findElementAt(text.indexOf("mainly"));
    assertNull(provider.generateDoc(unknown, unknown));

    List<LookupElement> items = complete("package.json", "{\"" + CARET + "\"}");
    Object bin = items.get(lookupStrings(items).indexOf("bin")).getObject();
    // The completion call above rewrote the file to {""}; offset 1 is the element at the empty
    // key.
    PsiElement position = psiFile(new File(myProjectDir, "package.json")).findElementAt(1);
    // Turns the "bin" item's object into an element the provider can document.
    PsiElement element = provider.getDocumentationElementForLookupItem(PsiManager.getInstance(myProject), bin, position);
    assertTrue(provider.generateDoc(element, position).contains(PackageJsonEntries.findEntryByName("bin").getHtmlFullDescription()));
  }

  @Test
  public void newFileActionCreatesPackageJsonInFolderWithoutOne() throws Exception {
    AnAction action = ActionManager.getInstance().getAction("NodeJS.NewPackageJson");
    File dir = myTemp.newFolder("project", "app");
    // A single folder without a package.json enables the action.
    AnActionEvent event = update(action, myProject, dir);
    assertTrue(event.getPresentation().isEnabled());
    action.actionPerformed(event);

    File created = new File(dir, "package.json");
    String template = Resources.toString(Resources.getResource("fileTemplates/internal/package_json.json.ft"), StandardCharsets.UTF_8);
    // The created file holds the template text unchanged.
    assertEquals(template, new String(Files.readAllBytes(created.toPath()), StandardCharsets.UTF_8));
    // The new file parses as a JSON object literal.
    assertTrue(psiFile(created).getChildren()[0] instanceof JSObjectLiteralExpression);
    // Once package.json exists, the same folder disables the action.
    assertFalse(update(action, myProject, dir).getPresentation().isEnabled());
  }

  @Test
  public void newFileActionDisabledWithoutOneFolderOrProject() throws Exception {
    AnAction action = ActionManager.getInstance().getAction("NodeJS.NewPackageJson");
    File dir = myTemp.newFolder("project", "app");
    // No folder, two folders, or no project each disable the action.
    assertFalse(update(action, myProject).getPresentation().isEnabled());
    assertFalse(update(action, myProject, dir, myProjectDir).getPresentation().isEnabled());
    assertFalse(update(action, null, dir).getPresentation().isEnabled());
  }
}
