// Stand-in for the host IDE's StartBrowserSettings: whether and where to open a page after launch; stored as <browser .../>.
package com.intellij.ide.browsers;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StartBrowserSettings {
  private static final String BROWSER = "browser";
  private static final String START = "start";
  private static final String URL = "url";
  private static final String NAME = "name";
  private static final String WITH_JS_DEBUGGER = "with-js-debugger";

  private final boolean mySelected;
  private final WebBrowser myBrowser;
  private final boolean myStartJavaScriptDebugger;
  private final String myUrl;

  private StartBrowserSettings(@NotNull Builder builder) {
    mySelected = builder.mySelected;
    myBrowser = builder.myBrowser;
    myStartJavaScriptDebugger = builder.myStartJavaScriptDebugger;
    myUrl = builder.myUrl;
  }

  public boolean isSelected() {
    return mySelected;
  }

  @Nullable
  public WebBrowser getBrowser() {
    return myBrowser;
  }

  public boolean isStartJavaScriptDebugger() {
    return myStartJavaScriptDebugger;
  }

  @Nullable
  public String getUrl() {
    return myUrl;
  }

  public void writeExternal(@NotNull Element parent) {
    Element element = new Element(BROWSER);
    element.setAttribute(START, Boolean.toString(mySelected));
    if (myBrowser != null) {
      element.setAttribute(NAME, myBrowser.getName());
    }
    element.setAttribute(WITH_JS_DEBUGGER, Boolean.toString(myStartJavaScriptDebugger));
    if (myUrl != null) {
      element.setAttribute(URL, myUrl);
    }
    parent.addContent(element);
  }

  @NotNull
  public static StartBrowserSettings readExternal(@NotNull Element parent) {
    Builder builder = new Builder();
    Element element = parent.getChild(BROWSER);
    if (element != null) {
      builder.setSelected(Boolean.parseBoolean(element.getAttributeValue(START)));
      String name = element.getAttributeValue(NAME);
      builder.setBrowser(name == null ? null : new WebBrowser(name));
      builder.setStartJavaScriptDebugger(Boolean.parseBoolean(element.getAttributeValue(WITH_JS_DEBUGGER)));
      builder.setUrl(element.getAttributeValue(URL));
    }
    return builder.build();
  }

  public static class Builder {
    private boolean mySelected;
    private WebBrowser myBrowser;
    private boolean myStartJavaScriptDebugger;
    private String myUrl;

    @NotNull
    public Builder setSelected(boolean selected) {
      mySelected = selected;
      return this;
    }

    @NotNull
    public Builder setBrowser(@Nullable WebBrowser browser) {
      myBrowser = browser;
      return this;
    }

    @NotNull
    public Builder setStartJavaScriptDebugger(boolean startJavaScriptDebugger) {
      myStartJavaScriptDebugger = startJavaScriptDebugger;
      return this;
    }

    @NotNull
    public Builder setUrl(@Nullable String url) {
      myUrl = url;
      return this;
    }

    @NotNull
    public StartBrowserSettings build() {
      return new StartBrowserSettings(this);
    }
  }
}
