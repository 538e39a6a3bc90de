/*
 * Builds the panel where the user picks where Node.js core module sources come from: a download
 * URL, a local tar.gz/tgz archive, or a source root directory. Each choice is a LocationOption
 * subclass that owns its input widgets, validates them and turns them into a
 * NodeCoreModuleFilesSupplier. The controller stacks the options' components in a CardLayout and
 * keeps myCurrentLocationOption in step with the selected radio button. validate() and
 * getNodeCoreModuleFilesSupplier() are delegated to that current option. The download option
 * starts a background HTTP HEAD check that fills in its URL and re-enables the OK action on the
 * event dispatch thread.
 */
package com.jetbrains.nodejs.settings.coreModules;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.fileChooser.FileTypeDescriptor;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.components.JBRadioButton;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.webcore.ui.SwingHelper;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeSourcesLocationController {
  private static final Logger LOG = Logger.getInstance(NodeSourcesLocationController.class);
  private static final String CONTEXT_LABEL = "[attaching node.js sources] ";
  /**
   * Titled outer panel holding the radio button row above the card panel; built once in the
   * constructor and handed out by getComponent().
   */
  private final JPanel myCenterPanel;
  /**
   * Option whose card is showing; validation and supplier creation go through it, so it must
   * change whenever the visible card changes.
   */
  private LocationOption myCurrentLocationOption;

  /**
   * okAction is shared by all options: whichever option becomes current decides whether OK is
   * enabled, and the download option's background check enables it again when it finishes.
   */
  public NodeSourcesLocationController(@NotNull String nodeVersion,
                                       @NotNull String nodeInterpreterPath,
                                       @NotNull final Action okAction) {
    final DownloadFromInternetOption downloadFromInternetOption = new DownloadFromInternetOption(nodeVersion);
    // The download option comes first, so its card is the one the CardLayout shows before any
    // radio button is clicked.
    final List<LocationOption> locationOptions = ContainerUtil.newArrayList(downloadFromInternetOption,
                                                                            new ArchiveFileOption(),
                                                                            new DirectoryOption(nodeInterpreterPath));

    final JPanel locationsCardPanel = new JPanel(new CardLayout());
    ButtonGroup buttonGroup = new ButtonGroup();
    for (final LocationOption option : locationOptions) {
      // Cards are keyed by display name, so the three display names must differ or show() would
      // pick the wrong card.
      locationsCardPanel.add(option.getComponent(), option.getDisplayName());

      final JBRadioButton radioButton = option.getRadioButton();
      // Clicking a radio button shows the matching card, lets the option set the OK state and
      // makes it the current option.
      radioButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          CardLayout cardLayout = (CardLayout)locationsCardPanel.getLayout();
          cardLayout.show(locationsCardPanel, option.getDisplayName());
          option.updateOkAction(okAction);
          myCurrentLocationOption = option;
        }
      });
      buttonGroup.add(radioButton);
    }

    // setSelected does not fire the action listener, so the default option's OK state and
    // myCurrentLocationOption are set up by hand on the following lines.
    downloadFromInternetOption.getRadioButton().setSelected(true);
    downloadFromInternetOption.guessDownloadUrlTextField(nodeVersion, okAction);
    myCurrentLocationOption = downloadFromInternetOption;

    List<Component> headerComponents = ContainerUtil.newArrayList();
    for (LocationOption option : locationOptions) {
      // Puts a 5-pixel strut between neighbouring radio buttons but not before the first one.
      if (!headerComponents.isEmpty()) {
        headerComponents.add(Box.createHorizontalStrut(5));
      }
      headerComponents.add(option.getRadioButton());
    }

    myCenterPanel =
      SwingHelper.newVerticalPanel(0f,
                                   SwingHelper.newHorizontalPanel(0f, headerComponents),
                                   Box.createVerticalStrut(5),
                                   locationsCardPanel);

    myCenterPanel.setBorder(IdeBorderFactory.createTitledBorder("Node.js sources location"));
  }

  @Nullable
  public ValidationInfo validate() {
    // Returns null when the current option's input is acceptable, otherwise a message tied to the
    // offending field.
    return myCurrentLocationOption.validate();
  }

  @NotNull
  public JComponent getComponent() {
    return myCenterPanel;
  }

  @NotNull
  public NodeCoreModuleFilesSupplier getNodeCoreModuleFilesSupplier() {
    // The supplier is built from the current option's field text at the moment of the call, so
    // later edits to the field do not affect it.
    return myCurrentLocationOption.getNodeCoreModuleFilesSupplier();
  }

  /**
   * Common contract for one source location choice: a card component, a radio button labelled with
   * the display name, validation and supplier creation.
   */
  private static abstract class LocationOption {
    @NotNull
    public abstract JComponent getComponent();

    private JBRadioButton myRadioButton;

    @NotNull
    public JBRadioButton getRadioButton() {
      // The button is created lazily on first use and then reused, so the constructor's listener,
      // the ButtonGroup and the header row all refer to the same instance.
      if (myRadioButton == null) {
        myRadioButton = new JBRadioButton(getDisplayName());
      }
      return myRadioButton;
    }

    @NotNull
    public abstract String getDisplayName();

    @Nullable
    public abstract ValidationInfo validate();

    @NotNull
    public abstract NodeCoreModuleFilesSupplier getNodeCoreModuleFilesSupplier();

    /**
     * By default an option needs no pending work, so switching to it always enables OK.
     */
    public void updateOkAction(@NotNull Action okAction) {
      okAction.setEnabled(true);
    }
  }

  private static class DownloadFromInternetOption extends LocationOption {
    private static final String CHECKING_LABEL = "checking...";
    /**
     * Used both as the HTTP connect and read timeout of each check and, plus 500 ms, as the
     * overall wait in findAvailableUrl.
     */
    private static final int MAX_WAIT_MILLIS = 10000;

    private final String myNodeVersion;
    private final JTextField myDownloadUrlTextField;
    private final JComponent myComponent;
    /**
     * True from the start of the URL check until its result has been written back on the event
     * dispatch thread; read by updateOkAction.
     */
    private boolean myGuessing = false;

    private DownloadFromInternetOption(@NotNull String nodeVersion) {
      myNodeVersion = nodeVersion;

      myDownloadUrlTextField = new JTextField();
      // The field stays read-only until the availability check finishes, which keeps the
      // placeholder text from being edited.
      myDownloadUrlTextField.setEditable(false);
      // A non-editable JTextField would otherwise not show the text cursor; this keeps the usual
      // cursor over it.
      myDownloadUrlTextField.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));

      myComponent = SwingHelper.newHorizontalPanel(0.5f, new JLabel("URL:"), Box.createHorizontalStrut(5), myDownloadUrlTextField);
    }

    @NotNull
    @Override
    public JComponent getComponent() {
      return myComponent;
    }

    @NotNull
    @Override
    public String getDisplayName() {
      return "Download from the Internet";
    }

    @Nullable
    @Override
    public ValidationInfo validate() {
      String downloadUrl = myDownloadUrlTextField.getText();

      // While the background check is running the field holds the placeholder, which is rejected
      // here so OK cannot accept it as a URL.
      if (CHECKING_LABEL.equals(downloadUrl)) {
        return new ValidationInfo("URL is checking for availability.", myDownloadUrlTextField);
      }
      if (downloadUrl.isEmpty()) {
        return new ValidationInfo("Download URL is empty.", myDownloadUrlTextField);
      }
      try {
        // Parsing only checks that the text is a well-formed URL; whether it can be reached is not
        // tested here.
        new URL(downloadUrl);
        return null;
      }
      catch (MalformedURLException e) {
        return new ValidationInfo("Malformed URL", myDownloadUrlTextField);
      }
    }

    @NotNull
    @Override
    public NodeCoreModuleFilesSupplier getNodeCoreModuleFilesSupplier() {
      return new NodeCoreModuleFilesFromUrlSupplier(myDownloadUrlTextField.getText(), myNodeVersion);
    }

    /**
     * Must run on the event dispatch thread, because it writes to Swing components before handing
     * off the network work to a background task.
     */
    public void guessDownloadUrlTextField(@NotNull final String nodeVersion, @NotNull final Action okAction) {
      ApplicationManager.getApplication().assertIsDispatchThread();
      final String defaultUrl = "https://nodejs.org/dist/" + nodeVersion + "/node-" + nodeVersion + ".tar.gz";
      // Sizes the field for the default URL before the shorter placeholder text replaces it.
      SwingHelper.ensureWidthToFitText(myDownloadUrlTextField, defaultUrl);
      myDownloadUrlTextField.setText(CHECKING_LABEL);
      myGuessing = true;
      okAction.setEnabled(false);

      Task task = new Task.Backgroundable(null, "Checking Node.js sources availability ...", true, null) {
        @Override
        public void run(@NotNull ProgressIndicator indicator) {
          final String availableUrl = findAvailableUrl(defaultUrl, nodeVersion);
          // A null result (no candidate found, timeout or interruption) falls back to the default
          // URL, so the field never stays at the placeholder.
          final String text = ObjectUtils.notNull(availableUrl, defaultUrl);
          // The UI update is posted to the event dispatch thread; ModalityState.any() lets it run
          // even while a modal dialog is open.
          ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
              myGuessing = false;
              myDownloadUrlTextField.setText(text);
              myDownloadUrlTextField.setEditable(true);
              okAction.setEnabled(true);
            }
          }, ModalityState.any());
        }
      };

      ProgressManager.getInstance().run(task);
    }

    @Override
    public void updateOkAction(@NotNull Action okAction) {
      // OK stays disabled while the url availability check is still running
      okAction.setEnabled(!myGuessing);
    }


    /**
     * Checks which of the candidate source archive urls for the given node version is available.
     *
     * @return null if no url is found
     */
    @Nullable
    private static String findAvailableUrl(@NotNull String defaultUrl, @NotNull String nodeVersion) {
      // Two threads and a SynchronousQueue with no buffering: each submitted check needs a free
      // thread of its own, which matches the two candidate URLs.
      ExecutorService executorService = new ThreadPoolExecutor(
        2, 2, /* threads number */
        0L, TimeUnit.MILLISECONDS,
        new SynchronousQueue<Runnable>(), // hands tasks directly to the worker threads
        new ThreadFactoryBuilder()
          .setDaemon(false)
          .setNameFormat("node-url-checker-%d")
          .setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
              LOG.error("Unexpected uncaught exception", e);
            }
          })
          .build());

      List<Callable<String>> checks = ImmutableList.copyOf(Iterables.transform(
        Arrays.asList(defaultUrl,
                      "https://nodejs.org/dist/node-" + nodeVersion + ".tar.gz"),
        new Function<String, Callable<String>>() {
          @Override
          public Callable<String> apply(String url) {
            return createUrlAvailabilityCheck(url);
          }
        }));

      String foundUrl = null;
      try {
        // invokeAny returns the first check that completes without throwing; the extra 500 ms over
        // the 10000 ms HTTP timeouts gives the checks a margin to fail by themselves before the
        // overall wait of 10500 ms ends.
        foundUrl = executorService.invokeAny(checks, MAX_WAIT_MILLIS + 500, TimeUnit.MILLISECONDS);
      }
      catch (InterruptedException ie) {
        LOG.error(CONTEXT_LABEL + "Unexpected interruption", ie);
      }
      catch (ExecutionException e) {
        // Reached when every check threw, that is, neither URL answered with 200 OK.
        LOG.info(CONTEXT_LABEL + "Sources archive url is not found, setting default ...");
      }
      catch (TimeoutException e) {
        LOG.info(CONTEXT_LABEL + "Checking availability is timed out, setting default");
      }
      finally {
        executorService.shutdownNow(); // cancel all remaining work: running & already submitted
      }
      // Null unless invokeAny produced a URL; the caller then uses the default.
      return foundUrl;
    }

    /**
     * Builds a task that returns urlStr when a HEAD request to it answers 200 OK and throws
     * otherwise, which is how invokeAny tells a success from a failure.
     */
    private static Callable<String> createUrlAvailabilityCheck(@NotNull final String urlStr) {
      return new Callable<String>() {
        private void checkUrl()
          throws IOException {
          final URL url = new URL(urlStr);
          URLConnection connection = url.openConnection();
          // A URL with a non-HTTP scheme would give another connection type, which counts as
          // unavailable.
          if (!(connection instanceof HttpURLConnection)) {
            throw new RuntimeException(
              CONTEXT_LABEL + HttpURLConnection.class.getName() + " is expected for '" +
              urlStr + "', but got " + connection);
          }

          HttpURLConnection httpConnection = (HttpURLConnection)connection;
          try {
            // HEAD asks only for headers, so availability is checked without downloading the
            // archive.
            httpConnection.setRequestMethod("HEAD");
            httpConnection.setReadTimeout(MAX_WAIT_MILLIS);
            httpConnection.setConnectTimeout(MAX_WAIT_MILLIS);
            httpConnection.setUseCaches(false);
            httpConnection.setAllowUserInteraction(false);

            // getResponseCode sends the request; connect or read failures surface here as
            // IOException and are logged and rethrown by call().
            int responseCode = httpConnection.getResponseCode();
            String responseMessage = httpConnection.getResponseMessage();

            // Both the status code and the status text must match, so a 200 reply with a different
            // reason phrase is still treated as unavailable.
            if (responseCode != HttpURLConnection.HTTP_OK || !"OK".equals(responseMessage)) {
              throw new RuntimeException(
                CONTEXT_LABEL + "url '" + urlStr + "'" +
                " is not available (responseCode: " + responseCode +
                ", responseMessage: " + responseMessage + ")");
            }
          }
          finally {
            // Runs on both the success and failure paths so the connection is released whatever
            // the response.
            httpConnection.disconnect();
          }
        }

        private String formatElapsedTime(long startTimeNano) {
          long duration = System.nanoTime() - startTimeNano;
          // Converts nanoseconds to milliseconds with one decimal, e.g. 1234567 ns gives ",
          // elapsed time: 1.2 ms".
          return String.format(", elapsed time: %.1f ms", duration / 1e6);
        }

        @Override
        public String call() throws Exception {
          long startTime = System.nanoTime();
          try {
            checkUrl();
            LOG.info(CONTEXT_LABEL + "url '" + urlStr + "' is available" + formatElapsedTime(startTime));
            return urlStr;
          }
          catch (RuntimeException re) {
            LOG.info("Got " + re.getClass().getName() + " - " + re.getMessage() + formatElapsedTime(startTime));
            throw re;
          }
          catch (Exception e) {
            LOG.info(CONTEXT_LABEL + "url '" + urlStr + "' is not available" + formatElapsedTime(startTime), e);
            throw e;
          }
        }
      };
    }
  }

  private static class ArchiveFileOption extends LocationOption {
    private final JTextField myTarGzFileTextField = new JTextField();
    private final JComponent myComponent;

    private ArchiveFileOption() {
      final TextFieldWithBrowseButton textFieldWithBrowseButton = new TextFieldWithBrowseButton(myTarGzFileTextField);
      String title = "Select Node.js Sources Archive Location";
      // The chooser only offers files ending in tar.gz or tgz.
      FileChooserDescriptor descriptor = new FileTypeDescriptor(title, "tar.gz", "tgz");
      textFieldWithBrowseButton.addBrowseFolderListener(title,
                                                        "Please select archive file (*.tar.gz or *.tgz)",
                                                        null,
                                                        descriptor,
                                                        TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT);
      // Adds path completion to the text field using the same descriptor as the browse dialog.
      FileChooserFactory.getInstance().installFileCompletion(myTarGzFileTextField, descriptor, false, null);

      myComponent = SwingHelper.newHorizontalPanel(0.5f, new JLabel("File (*.tar.gz, *.tgz):"),
                                                   Box.createHorizontalStrut(5), textFieldWithBrowseButton);
    }

    @NotNull
    @Override
    public JComponent getComponent() {
      return myComponent;
    }

    @NotNull
    @Override
    public String getDisplayName() {
      return "Archive file";
    }

    @Nullable
    @Override
    public ValidationInfo validate() {
      File file = new File(myTarGzFileTextField.getText());
      // The path must name an existing regular file and be absolute; an empty field gives a
      // relative, non-existing File and so fails here.
      if (!file.isFile() || !file.isAbsolute()) {
        return new ValidationInfo("Path to archive file is incorrect.", myTarGzFileTextField);
      }
      return null;
    }

    @NotNull
    @Override
    public NodeCoreModuleFilesSupplier getNodeCoreModuleFilesSupplier() {
      File file = new File(myTarGzFileTextField.getText());
      // Builds the supplier from the current text without checking it, so validate() is the place
      // where a bad path is caught.
      return new NodeCoreModuleFilesFromArchiveFileSupplier(file);
    }
  }

  private static class DirectoryOption extends LocationOption {
    private final JTextField myDirectoryTextField;
    private final JComponent myComponent;

    @Nullable
    private static String guessSourceRootDirectory(@NotNull String nodeInterpreterPath) {
      File file = new File(nodeInterpreterPath);
      if (!file.isFile()) {
        return null;
      }
      try {
        // Canonicalising resolves symlinks so the three parent steps follow the real location; if
        // it fails the path as given is used.
        file = file.getCanonicalFile();
      }
      catch (IOException e) {
        // ignore
      }
      File releaseDir = file.getParentFile();
      // Each parent step returns null when the path is too short to walk three levels up.
      if (releaseDir == null) {
        return null;
      }
      File outDir = releaseDir.getParentFile();
      if (outDir == null) {
        return null;
      }
      File sourceRootDir = outDir.getParentFile();
      if (sourceRootDir == null || !new File(sourceRootDir, "lib").isDirectory()) {
        return null;
      }
      return sourceRootDir.getAbsolutePath();
    }

    private DirectoryOption(@NotNull String nodeInterpreterPath) {
      myDirectoryTextField = new JTextField();
      // The field is prefilled only when a plausible source root is found; otherwise it starts
      // empty.
      String possibleDir = guessSourceRootDirectory(nodeInterpreterPath);
      if (possibleDir != null) {
        myDirectoryTextField.setText(possibleDir);
      }

      final TextFieldWithBrowseButton textFieldWithBrowseButton = new TextFieldWithBrowseButton(myDirectoryTextField);
      String title = "Select Local Directory with Node.js Sources";
      // The browse dialog lets the user pick exactly one folder.
      FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor();
      textFieldWithBrowseButton.addBrowseFolderListener(title,
                                                        null,
                                                        null,
                                                        descriptor,
                                                        TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT);
      FileChooserFactory.getInstance().installFileCompletion(myDirectoryTextField, descriptor, false, null);

      myComponent = SwingHelper.newHorizontalPanel(0.5f, new JLabel("Source root directory:"), Box.createHorizontalStrut(5),
                                                   textFieldWithBrowseButton);
    }

    @NotNull
    @Override
    public JComponent getComponent() {
      return myComponent;
    }

    @NotNull
    @Override
    public String getDisplayName() {
      return "Directory";
    }

    @Nullable
    @Override
    public ValidationInfo validate() {
      File dir = new File(myDirectoryTextField.getText());
      // The directory must exist and be given as an absolute path before its contents are checked.
      if (!dir.isDirectory() || !dir.isAbsolute()) {
        return new ValidationInfo("Path to source root directory is incorrect.", myDirectoryTextField);
      }

      File libDir = new File(dir, "lib");
      if (!libDir.isDirectory()) {
        return new ValidationInfo("Node.js source files are expected to be in\n" + libDir.getAbsolutePath() + " directory.",
                                  myDirectoryTextField);
      }

      // Only files directly in lib ending in .js are counted; subdirectories are not searched.
      String[] childNames = libDir.list(new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
          return name.endsWith(".js");
        }
      });
      // list() returns null on an I/O error, which is reported the same way as a lib directory
      // with no .js files.
      if (childNames == null || childNames.length == 0) {
        return new ValidationInfo("No Node.js core module source files found.", myDirectoryTextField);
      }

      return null;
    }

    @NotNull
    @Override
    public NodeCoreModuleFilesSupplier getNodeCoreModuleFilesSupplier() {
      File dir = new File(myDirectoryTextField.getText());
      // As with the archive option, the supplier is built from the current field text without
      // checking it again.
      return new NodeCoreModuleFilesFromDirectorySupplier(dir);
    }
  }
}
