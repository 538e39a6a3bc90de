/*
 * Tests module references in require() calls on a real project on disk: a package found through
 * its package.json main, core modules from a configured library ahead of same-named packages,
 * NODE_PATH from the default Node.js run configuration, and calls that get no module reference at
 * all. It also tests require('') completion, with and without the core modules library.
 */
package com.jetbrains.nodejs.codeInsight;

import com.intellij.codeInsight.completion.CompletionService;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.lang.javascript.library.JSLibraryManager;
import com.intellij.lang.javascript.library.JSLibraryMappings;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.util.ArrayUtil;
import com.intellij.webcore.ScriptingFrameworkDescriptor;
import com.intellij.webcore.libraries.ScriptingLibraryModel;
import com.jetbrains.nodejs.NodeTestCase;
import com.jetbrains.nodejs.library.NodeCoreModulesManager;
import com.jetbrains.nodejs.run.NodeJSRunConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.*;

public class NodeModuleReferenceTest extends NodeTestCase {

  private static VirtualFile vFile(File file) {
    return LocalFileSystem.getInstance().findFileByIoFile(file);
  }

  /** The host's part at a place in a file: the references of the element there (the literal). */
  private PsiReference[] referencesAt(File file, String literal) {
    PsiFile psiFile = PsiManager.getInstance(myProject).findFile(vFile(file));
    // indexOf finds the first occurrence, so literals are chosen to be unique, e.g. "'path');
    // log"; the +1 steps past the opening quote into the string token.
    return psiFile.findElementAt(psiFile.getText().indexOf(literal) + 1).getReferences();
  }

  private NonFileModulePsiReference moduleReference(File file, String literal) {
    for (PsiReference reference : referencesAt(file, literal)) {
      // Only the first NonFileModulePsiReference counts; null means the call got none, which
      // several assertions expect.
      if (reference instanceof NonFileModulePsiReference) return (NonFileModulePsiReference)reference;
    }
    return null;
  }

  private String resolvedPath(File file, String literal) {
    // A reference that resolves to nothing gives a null path.
    PsiFile resolved = (PsiFile)moduleReference(file, literal).resolve();
    return resolved != null ? resolved.getVirtualFile().getPath() : null;
  }

  /** The core modules library as the settings page's setup leaves it: lib/*.js of the sources, used in the project. */
  private File setUpCoreModules(String... names) throws Exception {
    List<VirtualFile> files = new ArrayList<>();
    for (String name : names) {
      files.add(vFile(write("../core/lib/" + name + ".js", "")));
    }
    JSLibraryManager libraryManager = JSLibraryManager.getInstance(myProject);
    // A global library whose framework descriptor names the core modules framework, version 20,
    // and which is then associated with the project.
    ScriptingLibraryModel library = libraryManager.createLibrary("Node.js v20 Core Modules", files.toArray(VirtualFile.EMPTY_ARRAY),
                                                                 VirtualFile.EMPTY_ARRAY, ArrayUtil.EMPTY_STRING_ARRAY,
                                                                 ScriptingLibraryModel.LibraryLevel.GLOBAL, false);
    library.setFrameworkDescriptor(new ScriptingFrameworkDescriptor(NodeCoreModulesManager.NODE_CORE_MODULE_FRAMEWORK_NAME, "20"));
    JSLibraryMappings.getInstance(myProject).associateWithProject(library.getName());
    // Made canonical because the path climbs out of the project with '..'; tests build expected
    // core file paths from it.
    return new File(myProjectDir, "../core/lib").getCanonicalFile();
  }

  @Test
  public void requireOfPackageTwoFoldersUpResolvesToItsMainFile() throws Exception {
    write("node_modules/pkg/package.json", "{\"name\": \"pkg\", \"main\": \"./lib/main.js\"}");
    File main = write("node_modules/pkg/lib/main.js", "exports.x = 1;\n");
    // The app sits two folders below the root, so resolution must look upward to the root's
    // node_modules.
    File app = write("a/b/app.js", "var pkg = require('pkg');\n");

    PsiFile resolved = (PsiFile)moduleReference(app, "'pkg'").resolve();
    assertEquals(vFile(main), resolved.getVirtualFile());
  }

  @Test
  public void coreModulesNodePathAndUnknownNames() throws Exception {
    File core = setUpCoreModules("fs", "path");
    // A package named fs exists too, yet require('fs') must resolve to the core module file.
    write("node_modules/fs/index.js", "");
    // No package.json here, so index.js is taken.
    File noMain = write("node_modules/noMain/index.js", "");
    File fromNodePath = write("np/npmod.js", "");
    NodeJSRunConfiguration template = NodeJSRunConfiguration.getDefaultRunConfiguration(myProject);
    // NODE_PATH mixes a missing directory with 'np', which resolves against the project folder;
    // the missing entry doesn't stop npmod from resolving.
    template.getEnvs().put("NODE_PATH", "/no/such/dir" + File.pathSeparator + "np");
    File app = write("app.js", "require('fs'); require('noMain'); require('npmod'); require('nothing');\n" +
                               "require('./noMain'); foo.require('path'); log('path'); require(\"path\", 'fs');\n");

    assertEquals(vFile(new File(core, "fs.js")).getPath(), resolvedPath(app, "'fs'"));
    assertEquals(vFile(noMain).getPath(), resolvedPath(app, "'noMain'"));
    assertEquals(vFile(fromNodePath).getPath(), resolvedPath(app, "'npmod'"));
    // An unknown name still gets a reference, one that resolves to null.
    assertNull(resolvedPath(app, "'nothing'"));
    assertEquals(vFile(new File(core, "path.js")).getPath(), resolvedPath(app, "\"path\""));
    // A relative path, a call on another object, a function not named require and a second
    // argument get no module reference.
    assertNull(moduleReference(app, "'./noMain'"));
    assertNull(moduleReference(app, "'path'); log"));
    assertNull(moduleReference(app, "'path'); require"));
    assertNull(moduleReference(app, "'fs');\n"));
  }

  /** Completion in require('|'): each item's name and type text, in the order given. */
  private Map<String, String> variants(File file) {
    Map<String, String> result = new LinkedHashMap<>();
    PsiFile psiFile = PsiManager.getInstance(myProject).findFile(vFile(file));
    // Completion runs at the offset between the quotes of require('').
    for (LookupElement item : CompletionService.getCompletionService().performCompletion(psiFile, psiFile.getText().indexOf("''") + 1)) {
      LookupElementPresentation presentation = new LookupElementPresentation();
      item.renderElement(presentation);
      result.put(presentation.getItemText(), presentation.getTypeText());
    }
    return result;
  }

  @Test
  public void variantsListCoreAndVisibleModulesSorted() throws Exception {
    File pkg = write("node_modules/pkg/index.js", "").getParentFile();
    write("sub/node_modules/near/index.js", "");
    File app = write("sub/app.js", "require('');\n");

    Map<String, String> variants = variants(app);
    // Without a core modules library, core names such as http still appear, typed as core modules;
    // a package's type text is its folder path.
    assertEquals("Node.js core module", variants.get("http"));
    assertEquals(vFile(pkg).getPath(), variants.get("pkg"));
    // near, in sub/node_modules, is visible from sub/app.js.
    assertTrue(variants.containsKey("near"));
    List<String> names = new ArrayList<>(variants.keySet());
    // Natural-order sort; the completion order must already match it.
    names.sort(null);
    assertEquals(names, new ArrayList<>(variants.keySet()));

    // Once the library is set, core names come from its files alone: fs and path appear, http no
    // longer does.
    setUpCoreModules("fs", "path");
    variants = variants(app);
    assertTrue(variants.containsKey("fs") && variants.containsKey("path") && variants.containsKey("pkg"));
    assertFalse(variants.containsKey("http"));
  }
}
