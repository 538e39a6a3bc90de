/*
 * Finds the XML tag at an editor's caret and hands it to a subclass to highlight, remembering the
 * last highlighted tag weakly so that repeated requests for the same tag do nothing. `highlight`
 * looks the tag up under a read action when the caller passes none, clears the ignore flag and
 * then calls `doHighlight`. It never stores the tag itself, so the duplicate check only works if
 * `doHighlight` or other code sets `lastHighlightedTagRef`. `hideHighlight` drops that reference
 * before calling `doHideHighlight`.
 */
package com.jetbrains.liveEdit.highlighting;

import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagChild;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ElementHighlightExecutor {
  /**
   * Set elsewhere to suppress highlighting, and reset to false here each time a different tag is
   * highlighted. Volatile so a write on one thread is seen by readers on another.
   */
  volatile boolean ignoreHighlight;

  /**
   * Weak, so a tag dropped from the PSI tree can still be collected; `getLastHighlightedTag` then
   * yields null and the next highlight is no longer treated as a duplicate.
   */
  protected volatile WeakReference<XmlTag> lastHighlightedTagRef;

  @Nullable
  protected XmlTag findTag(Editor editor, Project project) {
    return find(editor, project, XmlTag.class);
  }

  @Nullable
  protected static <T extends XmlTagChild> T find(Editor editor, Project project, Class<T> elementClass) {
    PsiFile psiFile = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    return psiFile == null ? null : PsiTreeUtil.findElementOfClassAtOffset(psiFile, editor.getCaretModel().getOffset(), elementClass, false);
  }

  public void highlight(Editor editor, Project project, @Nullable XmlTag tag) {
    if (tag == null) {
      // PSI lookups need a read action; finishing the token in `finally` releases it even if the
      // lookup throws.
      final AccessToken accessToken = ReadAction.start();
      try {
        tag = findTag(editor, project);
      }
      finally {
        accessToken.finish();
      }
    }

    // Compared by identity, so caret moves that stay inside the already highlighted tag trigger no
    // new highlight.
    if (tag != null && tag != getLastHighlightedTag()) {
      ignoreHighlight = false;
      doHighlight(editor, project, tag);
    }
  }

  protected abstract void doHighlight(Editor editor, Project project, XmlTag tag);

  /**
   * A null `ifElement` hides unconditionally; otherwise hiding happens only if it is the tag last
   * highlighted. Nothing happens when no highlight was recorded.
   */
  public final void hideHighlight(@NotNull Project project, @Nullable XmlTag ifElement) {
    if (lastHighlightedTagRef == null) {
      return;
    }

    if (ifElement == null || ifElement == getLastHighlightedTag()) {
      lastHighlightedTagRef = null;
      doHideHighlight(project, ifElement);
    }
  }

  protected abstract void doHideHighlight(Project project, @Nullable XmlTag element);

  @Nullable
  public final XmlTag getLastHighlightedTag() {
    // The volatile field is read once, so the null check and `get()` use the same reference even
    // if another thread clears the field in between.
    final WeakReference<XmlTag> ref = lastHighlightedTagRef;
    return ref == null ? null : ref.get();
  }

  public final void clearLastHighlightedTag() {
    lastHighlightedTagRef = null;
  }
}
