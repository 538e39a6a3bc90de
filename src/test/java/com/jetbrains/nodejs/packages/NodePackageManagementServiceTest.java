/*
 * Tests the npm package service that backs the settings page's packages panel. The areas covered
 * are listing packages under node_modules plus the global npm, installing from a local folder and
 * uninstalling, the text reported when npm fails, and the version and detail lookups built on npm
 * info. Every listener and consumer callback becomes a string in one shared Events queue. Each
 * test calls the service and then takes events off that queue in the order they are expected.
 * Before each test, an .npmrc in the project points npm at a closed local port, so install and
 * update calls fail with ECONNREFUSED after a single try.
 */
package com.jetbrains.nodejs.packages;

import com.intellij.util.CatchingConsumer;
import com.intellij.webcore.packaging.InstalledPackage;
import com.intellij.webcore.packaging.PackageManagementService;
import com.intellij.webcore.packaging.RepoPackage;
import com.jetbrains.nodejs.NodeTestCase;

import java.io.File;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** npm packages (J7) through the service the settings page gives its packages panel. */
public class NodePackageManagementServiceTest extends NodeTestCase {
  /**
   * One queue serves every call in a test. An event nobody reads stays queued and turns up at the
   * next take, so each call's events must be consumed in order.
   */
  private final Events myEvents = new Events();
  private NodePackageManagementService myService;

  @Before
  public void offline() throws Exception {
    // npm in the project asks a closed local port instead of the registry, and only once
    write(".npmrc", "registry=http://127.0.0.1:1/\nfetch-retries=0\naudit=false\nfund=false\nupdate-notifier=false\n");
    // The service is created after .npmrc is written, with a fixed node path that these tests
    // expect to exist.
    myService = new NodePackageManagementService(myProject, "/usr/bin/node");
  }

  @Test
  public void listsInstallsAndUninstallsLocalPackages() throws Exception {
    write("node_modules/@s/a/package.json", "{\"name\": \"@s/a\", \"version\": \"2.0.0\"}");
    write("node_modules/b/package.json", "{}");
    write("node_modules/c/index.js", "");
    String list = myService.getInstalledPackages().stream()
      .map(p -> p.getName() + " " + p.getVersion() + (((NodeInstalledPackage)p).isGlobal() ? " g" : "")).toList().toString();
    // Expected form: the scoped package with its version, b with a null version because its
    // package.json has none, no entry for c, which has no package.json, and last the global npm
    // with a numeric version and the " g" mark.
    assertTrue(list, list.matches("\\[@s/a 2\\.0\\.0, b null, .*npm [0-9.]+ g]"));

    // The package folder lies beside the project, not inside it. The canonical path is used
    // because the listener reports that path as the package name.
    File pkg = write("../made-pkg/package.json", "{\"name\": \"made-pkg\", \"version\": \"1.0.0\"}").getParentFile().getCanonicalFile();
    // The extra options string, with its double space, goes to npm as given. A null version means
    // no "@version" is appended.
    myService.installPackage(new RepoPackage(pkg.getPath(), null, null), null, false, "--save-dev  --save-exact", myEvents, false);
    assertEvents("started " + pkg, "finished " + pkg);
    // Relies on the freshly installed package being first in the list after the install.
    InstalledPackage installed = myService.getInstalledPackages().iterator().next();
    assertEquals("1.0.0", installed.getVersion());
    myService.uninstallPackages(List.of(installed), myEvents);
    // Uninstall reports the plain package name, not the folder path used for the install.
    assertEvents("started made-pkg", "finished made-pkg");
    assertFalse(new File(myProjectDir, "node_modules/made-pkg").exists());
  }

  @Test
  @SuppressWarnings("unchecked")
  public void failuresReportNpmErrorText() throws Exception {
    myService.installPackage(new RepoPackage("made-pkg", null, null), "1.0.0", false, "--no-save", myEvents, false);
    assertEvents("started made-pkg");
    String failure = myEvents.next();
    assertTrue(failure, failure.matches("(?s)finished made-pkg:\n\\S*node \\S*npm\\S* install made-pkg@1\\.0\\.0 --no-save\n\n" +
                                        "Exit code: 1\n\nStandard error:\n.*ECONNREFUSED.*"));
    // An update runs npm install name@newVersion. The old version and the directory of the
    // installed package do not appear in the command.
    myService.updatePackage(new NodeInstalledPackage("made-pkg", "1", new File(myProjectDir, "m"), false), "2.0.0", myEvents);
    assertEvents("started made-pkg");
    assertTrue(myEvents.next().contains(" install made-pkg@2.0.0\n\nExit code: 1"));

    myService.fetchLatestVersion("bad name 1", (CatchingConsumer)myEvents);
    myService.fetchLatestVersion("bad name 2", (CatchingConsumer)myEvents);
    // The two lookups run concurrently and may finish in either order. Each error is reduced to
    // its digit and sorted, so the check is "[1, 2]" either way.
    assertEquals("[1, 2]", List.of(myEvents.next(), myEvents.next()).stream()
      .map(e -> e.replaceAll("(?s)java.io.IOException: Exit code of '.* info \"bad name (\\d)\" --json' is 1\\..*", "$1")).sorted().toList().toString());
    myService.fetchLatestVersion("bad name 1", (CatchingConsumer)myEvents);
    assertTrue(myEvents.next().matches("(?s)java.io.IOException: Exit code of '.* info \"bad name 1\" --json' is 1\\..*"));
    // A repeated lookup for the same bad name yields exactly one error, and nothing else arrives
    // within two seconds.
    assertNull(myEvents.poll(2, TimeUnit.SECONDS));
  }

  @Test
  @SuppressWarnings("unchecked")
  public void packageInfoComesFromNpmInfo() throws Exception {
    myService.fetchPackageVersions("left-pad", (CatchingConsumer)myEvents);
    // Versions arrive newest first, with 1.3.0 ahead of 1.2.0.
    assertTrue(myEvents.next().startsWith("[1.3.0, 1.2.0, "));
    myService.fetchLatestVersion("left-pad", (CatchingConsumer)myEvents);
    assertEvents("1.3.0");
    myService.fetchPackageDetails("left-pad", (CatchingConsumer)myEvents);
    String html = myEvents.next();
    assertTrue(html, html.contains("String left pad<br/><h4>Version</h4>1.3.0<br/>"));
    assertTrue(html, html.contains("<a href=\"https://npmjs.org/package/left-pad\">"));
  }

  private void assertEvents(String... expected) throws InterruptedException {
    for (String event : expected) {
      assertEquals(event, myEvents.next());
    }
  }

  /**
   * Adapts both callback styles to one queue of strings. Listener events become "started x" and
   * "finished x[:error]", and consumer values and exceptions become their string forms.
   */
  @SuppressWarnings("rawtypes")
  private static class Events extends LinkedBlockingQueue<String> implements PackageManagementService.Listener, CatchingConsumer {
    @Override
    public void operationStarted(String packageName) {
      add("started " + packageName);
    }

    @Override
    public void operationFinished(String packageName, String errorDescription) {
      add("finished " + packageName + (errorDescription == null ? "" : ":" + errorDescription));
    }

    @Override
    public void consume(Object value) {
      add(String.valueOf(value));
    }

    @Override
    public void consume(Exception e) {
      add(e.toString());
    }

    String next() throws InterruptedException {
      // Returns null after two minutes with no event, which then fails the caller's assertion.
      return poll(2, TimeUnit.MINUTES);
    }
  }
}
