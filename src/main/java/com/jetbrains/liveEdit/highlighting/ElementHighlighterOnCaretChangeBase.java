/*
 * Debounces caret-driven highlighting for subclasses. Each caret move cancels this object's
 * pending request on the shared alarm and queues `run` 100 ms later, so a burst of moves ends in
 * one run. In unit test mode `run` is called at once instead.
 */
package com.jetbrains.liveEdit.highlighting;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.CaretEvent;
import com.intellij.openapi.editor.event.CaretListener;
import com.intellij.util.Alarm;
import com.jetbrains.browserConnection.BrowserConnectionManager;

public abstract class ElementHighlighterOnCaretChangeBase implements CaretListener, Runnable {
  protected final ElementHighlightExecutor highlightExecutor;

  protected ElementHighlighterOnCaretChangeBase(ElementHighlightExecutor highlightExecutor) {
    this.highlightExecutor = highlightExecutor;
  }

  @Override
  public void caretPositionChanged(CaretEvent e) {
    scheduleHighlight();
  }

  public void scheduleHighlight() {
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      run();
    }
    else {
      Alarm alarm = BrowserConnectionManager.getInstance().getAlarm();
      // Cancelling first keeps at most one pending request. For example, moves at 0 ms and 50 ms
      // lead to a single run at about 150 ms.
      alarm.cancelRequest(this);
      alarm.addRequest(this, 100);
    }
  }

  /**
   * Forgets the last highlighted tag and detaches this listener from the editor's caret model.
   */
  public void dispose(Editor editor) {
    highlightExecutor.lastHighlightedTagRef = null;
    editor.getCaretModel().removeCaretListener(this);
  }
}
