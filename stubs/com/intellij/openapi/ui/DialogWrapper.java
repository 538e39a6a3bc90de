// Stand-in for the host IDE's DialogWrapper: builds a dialog's panel and OK/Cancel actions; a window exists only while
// shown, and grows to show a validation message whole.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;
  private static final String INSTANCE_KEY = DialogWrapper.class.getName();

  private final Action myOKAction;
  private final Action myCancelAction;
  private final JTextArea myErrorText = new JTextArea();
  private String myTitle = "";
  @Nullable private JPanel myRootPanel;
  @Nullable private JDialog myDialog;
  private int myExitCode = CANCEL_EXIT_CODE;

  protected DialogWrapper(@Nullable Project project) {
    myOKAction = new AbstractAction("OK") {
      @Override
      public void actionPerformed(ActionEvent e) {
        ValidationInfo info = doValidate();
        if (info != null) {
          // The message goes into a red text area under the centre panel, and the window is
          // repacked to fit it, while the IDE shows the error at the component.
          myErrorText.setText(info.message);
          if (myDialog != null) {
            myDialog.pack();
          }
          if (info.component != null) {
            info.component.requestFocusInWindow();
          }
          return;
        }
        myErrorText.setText("");
        doOKAction();
      }
    };
    myCancelAction = new AbstractAction("Cancel") {
      @Override
      public void actionPerformed(ActionEvent e) {
        doCancelAction();
      }
    };
    myErrorText.setForeground(Color.RED);
    myErrorText.setEditable(false);
    myErrorText.setOpaque(false);
    myErrorText.setFont(UIManager.getFont("Label.font"));
  }

  @Nullable
  protected abstract JComponent createCenterPanel();

  protected void init() {
    JPanel root = new JPanel(new BorderLayout(0, 8));
    root.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    JComponent center = createCenterPanel();
    if (center != null) {
      root.add(center, BorderLayout.CENTER);
    }
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(new JButton(myOKAction));
    buttons.add(new JButton(myCancelAction));
    JPanel south = new JPanel(new BorderLayout());
    south.add(myErrorText, BorderLayout.CENTER);
    south.add(buttons, BorderLayout.EAST);
    root.add(south, BorderLayout.SOUTH);
    root.putClientProperty(INSTANCE_KEY, this);
    myRootPanel = root;
  }

  @Nullable
  protected ValidationInfo doValidate() {
    return null;
  }

  protected void doOKAction() {
    if (myOKAction.isEnabled()) {
      close(OK_EXIT_CODE);
    }
  }

  public void doCancelAction() {
    close(CANCEL_EXIT_CODE);
  }

  public final void close(int exitCode) {
    myExitCode = exitCode;
    dispose();
  }

  protected void dispose() {
    if (myDialog != null) {
      myDialog.dispose();
      myDialog = null;
    }
  }

  public void show() {
    if (myRootPanel == null) {
      throw new IllegalStateException("init() was not called");
    }
    myExitCode = CANCEL_EXIT_CODE;
    // The dialog has no owner and is centred on the screen, since the project given to the
    // constructor is ignored; the IDE places a dialog over the project's window.
    JDialog dialog = new JDialog((Window)null, myTitle, JDialog.ModalityType.APPLICATION_MODAL);
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    dialog.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        doCancelAction();
      }
    });
    dialog.setContentPane(myRootPanel);
    dialog.pack();
    dialog.setLocationRelativeTo(null);
    myDialog = dialog;
    dialog.setVisible(true);
  }

  public boolean isOK() {
    return myExitCode == OK_EXIT_CODE;
  }

  public int getExitCode() {
    return myExitCode;
  }

  @NotNull
  public Action getOKAction() {
    return myOKAction;
  }

  public void setOKButtonText(@NotNull String text) {
    myOKAction.putValue(Action.NAME, text);
  }

  public String getTitle() {
    return myTitle;
  }

  public void setTitle(String title) {
    myTitle = title;
    if (myDialog != null) {
      myDialog.setTitle(title);
    }
  }

  @Nullable
  public Window getWindow() {
    // This is null before show() and after close, because the window is built only in show(); the
    // IDE creates it with the dialog.
    return myDialog;
  }

  @Nullable
  public static DialogWrapper findInstance(@Nullable Component component) {
    for (Component c = component; c != null; c = c.getParent()) {
      if (c instanceof JComponent) {
        Object instance = ((JComponent)c).getClientProperty(INSTANCE_KEY);
        if (instance instanceof DialogWrapper) {
          return (DialogWrapper)instance;
        }
      }
    }
    return null;
  }
}
