// Stand-in for the host IDE's LookupElementBuilder: a completion item over an object and a lookup string.
package com.intellij.codeInsight.lookup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Unlike the platform's builder, which also shows its icon, tail and type text, this stub with no
 * renderer sets only the item text.
 */
public final class LookupElementBuilder extends LookupElement {
  private final Object myObject;
  private final String myLookupString;
  private final LookupElementRenderer<LookupElement> myRenderer;

  private LookupElementBuilder(@NotNull Object object, @NotNull String lookupString,
                               @Nullable LookupElementRenderer<LookupElement> renderer) {
    myObject = object;
    myLookupString = lookupString;
    myRenderer = renderer;
  }

  @NotNull
  public static LookupElementBuilder create(@NotNull Object lookupObject, @NotNull String lookupString) {
    return new LookupElementBuilder(lookupObject, lookupString, null);
  }

  @NotNull
  public static LookupElementBuilder create(@NotNull String lookupString) {
    return create(lookupString, lookupString);
  }

  @NotNull
  public LookupElementBuilder withRenderer(@Nullable LookupElementRenderer<LookupElement> renderer) {
    return new LookupElementBuilder(myObject, myLookupString, renderer);
  }

  @NotNull
  @Override
  public String getLookupString() {
    return myLookupString;
  }

  @NotNull
  @Override
  public Object getObject() {
    return myObject;
  }

  @Override
  public void renderElement(@NotNull LookupElementPresentation presentation) {
    if (myRenderer != null) {
      myRenderer.renderElement(this, presentation);
    }
    else {
      super.renderElement(presentation);
    }
  }
}
