/*
 * Factories registered on an extension point turn a PSI element into a synchronizer for a CSS
 * value. `find` asks each registered factory in turn and returns the first non-null result, which
 * `apply` passes to a consumer and `applyAndGet` maps through a function. `Html` handles CSS
 * inside an HTML attribute and delegates building to subclasses. `Css` handles declarations in CSS
 * files and builds a synchronizer that pushes property values to the page through `PageInspector`,
 * keyed by file, ruleset start line and property name.
 */
package com.jetbrains.liveEdit.rangeValue;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.ide.highlighter.HtmlFileType;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssFileType;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlText;
import com.intellij.util.Consumer;
import com.intellij.util.Function;
import com.jetbrains.liveEdit.CssPsiUtil;
import com.jetbrains.liveEdit.PageInspector;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RangeValueSynchronizerFactory<T> {
  public static final ExtensionPointName<RangeValueSynchronizerFactory<RangeValueSynchronizer>> EP_NAME = ExtensionPointName.create("com.jetbrains.liveEdit.rangeValueSynchronizerFactory");

  public static abstract class Html<T> extends RangeValueSynchronizerFactory<T> {
    @Nullable
    protected static Pair<XmlAttribute, CssDeclaration> findAttributeAndCssDeclaration(PsiElement element) {
      if (element.getLanguage().isKindOf(JavaScriptFileType.INSTANCE.getLanguage())) {
        return null;
      }

      CssDeclaration cssDeclaration = PsiTreeUtil.getPrevSiblingOfType(element, CssDeclaration.class);
      if (cssDeclaration != null) {
        XmlAttribute attribute = PsiTreeUtil.getParentOfType(cssDeclaration, XmlAttribute.class);
        return attribute == null ? null : Pair.create(attribute, cssDeclaration);
      }

      // The loop has no condition and ends only through a return; once the walk passes the root,
      // `parent` is null and the method returns null.
      for (PsiElement parent = element; ; parent = parent.getParent()) {
        if (parent instanceof CssDeclaration) {
          cssDeclaration = (CssDeclaration)parent;
        }
        else if (cssDeclaration == null && parent instanceof CssBlock) {
          cssDeclaration = PsiTreeUtil.getPrevSiblingOfType(parent, CssDeclaration.class);
          if (cssDeclaration == null) {
            return null;
          }
        }
        else if (parent instanceof XmlAttribute) {
          XmlAttribute attribute = (XmlAttribute)parent;
          // `cssDeclaration` may still be null here when the element sits in an attribute but in
          // no CSS declaration, which the abstract `create` accepts.
          return Pair.create(attribute, cssDeclaration);
        }
        else if (parent == null || parent instanceof XmlTag || parent instanceof XmlText) {
          return null;
        }
      }
    }

    @Override
    @Nullable
    public final T create(FileType fileType, PsiElement element, PsiFile file) {
      if (fileType != HtmlFileType.INSTANCE) {
        return null;
      }

      Pair<XmlAttribute, CssDeclaration> attributeAndCssDeclaration = findAttributeAndCssDeclaration(element);
      return attributeAndCssDeclaration == null ? null : create(file, attributeAndCssDeclaration.first, attributeAndCssDeclaration.second);
    }

    @Nullable
    protected abstract T create(@NotNull PsiFile file, @NotNull XmlAttribute attribute, @Nullable CssDeclaration cssDeclaration);
  }

  public static class Css extends RangeValueSynchronizerFactory<RangeValueSynchronizer> {
    protected static final Logger LOG = Logger.getInstance(Css.class);

    @Nullable
    protected static CssDeclaration findCssDeclaration(PsiElement element) {
      CssDeclaration declaration = PsiTreeUtil.getParentOfType(element, CssDeclaration.class);
      // the element may be whitespace directly following a declaration
      if (declaration == null && element instanceof PsiWhiteSpace && element.getPrevSibling() instanceof CssDeclaration) {
        declaration = (CssDeclaration)element.getPrevSibling();
      }
      return declaration;
    }

    @Override
    @Nullable
    public final RangeValueSynchronizer create(FileType fileType, PsiElement element, PsiFile file) {
      if (fileType != CssFileType.INSTANCE) {
        return null;
      }

      CssDeclaration declaration = findCssDeclaration(element);
      if (declaration == null) {
        return null;
      }

      // A declaration outside a ruleset, or a ruleset without a selector list, is logged and
      // yields no synchronizer.
      CssRuleset ruleset = PsiTreeUtil.getParentOfType(declaration, CssRuleset.class);
      if (ruleset == null) {
        LOG.warn("cannot find css ruleset for " + declaration.getText());
        return null;
      }

      if (ruleset.getSelectorList() == null) {
        LOG.warn("invalid ruleset, cannot find selector list " + ruleset.getText());
        return null;
      }

      Document document = file.getViewProvider().getDocument();
      assert document != null;
      // `getLineNumber` is zero-based, so a ruleset starting on the third line of the document
      // gives 2.
      return create(file, declaration, document.getLineNumber(ruleset.getNode().getStartOffset()));
    }

    @Nullable
    protected RangeValueSynchronizer create(PsiFile file, CssDeclaration declaration, int rulesetLine) {
      return new DeclarationValueSynchronizer(file, declaration, rulesetLine);
    }

    /**
     * Property name, importance and target file are fixed at construction, so later edits to the
     * declaration do not change which property is synced.
     */
    private static class DeclarationValueSynchronizer extends BrowserBackedRangeValueSynchronizer {
      // line of the ruleset start in the document
      private final int rulesetLine;
      private final VirtualFile file;

      private final CharSequence propertyName;
      private final CssDeclaration declaration;

      private final boolean isImportant;

      public DeclarationValueSynchronizer(PsiFile file, CssDeclaration declaration, int rulesetLine) {
        super(file.getProject());

        this.rulesetLine = rulesetLine;
        // The original file's virtual file is used, so a copied PSI file still addresses the real
        // stylesheet.
        this.file = file.getOriginalFile().getVirtualFile();

        propertyName = declaration.getPropertyName();
        this.declaration = declaration;

        isImportant = declaration.isImportant();
      }

      private void setProperty(@Nullable CharSequence value) {
        PageInspector.getInstance().setCssProperty(project, file, rulesetLine, propertyName, value, true);
      }

      @Override
      protected void doRevert() {
        // When the declaration has become invalid, nothing is sent on revert; otherwise its
        // current text value is pushed back to the page.
        if (declaration.isValid()) {
          setProperty(CssPsiUtil.getValue(declaration));
        }
      }

      @Override
      @Nullable
      protected CharSequence itemToString(LookupElement item, final String itemLookupString) {
        // we must replace value for property, not add
        final CssTermList value = declaration.getValue();
        // Without an existing value there is nothing to replace, so the lookup string is used as
        // it stands.
        if (value == null) {
          return itemLookupString;
        }

        // The range of the whole current value is passed on so the item replaces it. For example,
        // a value "10px" starting at offset 100 gives the range 100 to 104.
        final int valueStartOffset = value.getNode().getStartOffset();
        return getEffectiveText(item, itemLookupString, valueStartOffset, valueStartOffset + value.getTextLength());
      }

      @Override
      protected void doSync(@NotNull CharSequence item) {
        // The importance captured at construction goes along with every synced value.
        setProperty(CssPsiUtil.prepareValueForChrome(item, isImportant));
      }
    }
  }

  @Nullable
  public abstract T create(FileType fileType, PsiElement element, PsiFile file);

  /**
   * Returns true only if some factory produced a synchronizer; the consumer is called just in that
   * case.
   */
  public static <F extends RangeValueSynchronizerFactory<S>, S> boolean apply(PsiElement element, PsiFile file, ExtensionPointName<F> ep, Consumer<S> consumer) {
    S synchronizer = find(element, file, ep);
    if (synchronizer == null) {
      return false;
    }
    else {
      consumer.consume(synchronizer);
      return true;
    }
  }

  private static <F extends RangeValueSynchronizerFactory<S>, S> S find(PsiElement element, PsiFile file, ExtensionPointName<F> ep) {
    // The file type comes from the view provider's virtual file. Factories are tried in extension
    // order and the first non-null result wins.
    FileType fileType = file.getViewProvider().getVirtualFile().getFileType();
    for (F factory : ep.getExtensions()) {
      S synchronizer = factory.create(fileType, element, file);
      if (synchronizer != null) {
        return synchronizer;
      }
    }
    return null;
  }

  @Nullable
  public static <R> R applyAndGet(PsiElement element, PsiFile file, Function<RangeValueSynchronizer, R> function) {
    RangeValueSynchronizer synchronizer = find(element, file, EP_NAME);
    return synchronizer == null ? null : function.fun(synchronizer);
  }
}
