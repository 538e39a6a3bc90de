/*
 * Watches carets in HTML editors while a browser connection exists and highlights the tag at the
 * caret after a short delay. Each qualifying caret move remembers its editor weakly and schedules
 * `run`, which highlights only if that editor is still alive and focused, or if in unit test mode.
 * Releasing the remembered editor drops the reference. `hideAndIgnoreHighlightUntilElementChanged`
 * hides the page highlight and sets the executor's ignore flag, which the executor clears again
 * once it highlights a different tag.
 */
package com.jetbrains.liveEdit.highlighting;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.CaretEvent;
import com.intellij.openapi.editor.event.EditorFactoryEvent;
import com.intellij.openapi.editor.event.EditorFactoryListener;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.xml.util.HtmlUtil;
import com.jetbrains.browserConnection.BrowserConnectionManager;
import com.jetbrains.liveEdit.PageInspector;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

final class ElementHighlighterCaretListener extends ElementHighlighterOnCaretChangeBase implements EditorFactoryListener, Disposable {
  volatile WeakReference<Editor> editorRef;

  ElementHighlighterCaretListener() {
    super(new LiveEditElementHighlightExecutor());
  }

  @Override
  public void dispose() {
  }

  @Override
  public void editorCreated(@NotNull EditorFactoryEvent event) {
  }

  @Override
  public void editorReleased(@NotNull EditorFactoryEvent event) {
    // Only the remembered editor's release clears the reference; other editors closing leave it in
    // place.
    if (editorRef != null && editorRef.get() == event.getEditor()) {
      editorRef = null;
    }
  }

  @Override
  public void caretPositionChanged(CaretEvent e) {
    Editor editor = e.getEditor();
    if (editor.isOneLineMode()) {
      return;
    }

    BrowserConnectionManager browserConnectionManager = BrowserConnectionManager.getInstance();
    if (!browserConnectionManager.hasConnections()) {
      return;
    }

    Project project = editor.getProject();
    if (project == null) {
      return;
    }

    VirtualFile file = FileDocumentManager.getInstance().getFile(editor.getDocument());
    // In-memory `LightVirtualFile`s and non-HTML files are skipped, so they neither replace the
    // remembered editor nor schedule a highlight.
    if (file != null && !(file instanceof LightVirtualFile) && HtmlUtil.isHtmlFile(file)) {
      // A new weak reference is made only when the editor changes, not on every caret move.
      if (editorRef == null || editorRef.get() != editor) {
        editorRef = new WeakReference<Editor>(editor);
      }
      super.caretPositionChanged(e);
    }
  }

  /**
   * Returns early if nothing is highlighted or highlighting is already suppressed. A tag that has
   * become invalid is just forgotten, without hiding anything in the page. Otherwise the page
   * highlight for the tag's project is hidden and further highlighting is suppressed.
   */
  void hideAndIgnoreHighlightUntilElementChanged() {
    XmlTag tag = highlightExecutor.getLastHighlightedTag();
    if (tag == null || this.highlightExecutor.ignoreHighlight) {
      return;
    }
    else if (!tag.isValid()) {
      highlightExecutor.clearLastHighlightedTag();
      return;
    }

    PageInspector.getInstance().hideHighlight(tag.getProject());
    this.highlightExecutor.ignoreHighlight = true;
  }

  @Override
  public void run() {
    // The field is copied once so a concurrent `editorReleased` cannot null it between the check
    // and the use.
    final WeakReference<Editor> ref = editorRef;
    final Editor editor = ref == null ? null : ref.get();
    // Requires keyboard focus in the editor's content, which is waived in unit test mode.
    if (editor == null || editor.isDisposed() || !(editor.getContentComponent().hasFocus() || ApplicationManager.getApplication().isUnitTestMode())) {
      return;
    }

    if (!ElementHighlighter.isHighlightingNeed()) {
      return;
    }

    final Project project = editor.getProject();
    if (project == null || project.isDisposed()) {
      return;
    }

    // Passing null makes the executor find the tag at the caret itself, under a read action.
    highlightExecutor.highlight(editor, project, null);
  }
}
