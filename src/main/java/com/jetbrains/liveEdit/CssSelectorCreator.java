/*
 * Builds a CSS selector string that finds a given HTML tag, or an attribute of a tag, in the live
 * page. For a tag, create climbs to the nearest ancestor with a usable id, or to the html root,
 * and writes each level as its tag name, id or first class, and a positional pseudo-class. Ids and
 * classes count only when HtmlSynchronizer reports the attribute unchanged. The body and html
 * cases set selectorSubject, which tells callers whether the selector matches the element itself,
 * its parent, or the page root. Every create call overwrites the stored selector.
 */
package com.jetbrains.liveEdit;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.SmartList;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CssSelectorCreator {
  private static final String CHILD_OF = " > ";
  private static final String DESCENDANT = " ";

  private static final String IMMEDIATELY_PRECEDED_BY = " + ";

  private static final String FIRST_CHILD = ":first-child";
  private static final String LAST_CHILD = ":last-child";
  /**
   * Stands alone as the whole selector when the html tag has no body, or the body has no child
   * tags.
   */
  public static final String EMPTY_BODY = "$0";

  static final String[] REF_ATTRIBUTES = {"id", "class"};

  private static CssSelectorCreator TITLE_SELECTOR;

  /**
   * Codes returned by addRefQualifiers; only ID_REF is tested, because an id alone identifies the
   * tag and no positional suffix is then needed.
   */
  private static final int EMPTY_REF = -1;
  private static final int ID_REF = 2;
  private static final int CLASS_REF = 1;

  private String selector;
  private PageInspector.SelectorSubject selectorSubject = PageInspector.SelectorSubject.AS_IS;

  @Nullable
  public String getSelector() {
    return selector;
  }

  public PageInspector.SelectorSubject selectorSubject() {
    return selectorSubject;
  }

  public static CssSelectorCreator createForTitle() {
    if (TITLE_SELECTOR == null) {
      TITLE_SELECTOR = new CssSelectorCreator();
      TITLE_SELECTOR.selector = "@title";
    }
    return TITLE_SELECTOR;
  }

  public CssSelectorCreator create(@NotNull XmlTag tag) {
    StringBuilder sb = new StringBuilder();
    create(sb, tag);
    selector = sb.toString();
    return this;
  }

  /**
   * An html tag is swapped for its body and marks the subject HTML. Any other tag with an
   * unchanged, non-empty id becomes just "#id". A body with children is written as a sibling
   * chain, for example body with div and p gives "body > div:first-child + p:last-child", and one
   * span child gives "body > span:only-child".
   */
  private void create(@NotNull StringBuilder builder, @NotNull XmlTag tag) {
    if (tag.getName().equals("html")) {
      tag = tag.findFirstSubTag("body");
      if (tag == null) {
        builder.append(EMPTY_BODY);
        return;
      }

      selectorSubject = PageInspector.SelectorSubject.HTML;
    }
    else {
      String id = getNotEmptyAndNotChangedAttributeValue(tag, "id");
      if (id != null) {
        appendIdValue(builder, id);
        return;
      }
    }

    if (!tag.getName().equals("body")) {
      appendParents(builder, tag);
      appendSelectors(tag, builder);
      return;
    }

    XmlTag[] subTags = tag.getSubTags();
    if (subTags.length == 0) {
      // Clears whatever the caller's builder already holds, so EMPTY_BODY is the entire selector.
      builder.setLength(0);
      builder.append(EMPTY_BODY);
    }
    else {
      // The chain matches body's last child, so the caller must step up to the parent; an HTML
      // subject set by the html case is kept.
      if (selectorSubject == PageInspector.SelectorSubject.AS_IS) {
        selectorSubject = PageInspector.SelectorSubject.PARENT;
      }

      appendNameWithRefQualifiers(tag, builder);
      builder.append(CHILD_OF);

      int domTagIndex = 0;
      int lastI = subTags.length - 1;
      for (int i = 0; i < subTags.length; i++) {
        XmlTag subTag = subTags[i];
        appendNameWithRefQualifiers(subTag, builder);
        if (i == lastI) {
          if (domTagIndex == 0) {
            builder.append(":only-child");
          }
          else {
            builder.append(LAST_CHILD);
          }
        }
        else {
          if (domTagIndex == 0) {
            builder.append(FIRST_CHILD);
          }

          builder.append(IMMEDIATELY_PRECEDED_BY);
        }
        domTagIndex++;
      }

      if (domTagIndex == 0) {
        builder.setLength(0);
        builder.append(EMPTY_BODY);
      }
    }
  }

  private static void appendIdValue(@NotNull StringBuilder builder, @NotNull String id) {
    builder.append('#');
    escape(builder, id);
  }

  /**
   * Writes the tag name, then stops for html, body and head, or when an id was added. Otherwise it
   * adds :first-child when no tag precedes it, :last-child when no tag follows it, or
   * :nth-child(n) from counting earlier sibling tags.
   */
  private static boolean appendSelectors(@NotNull XmlTag tag, @NotNull StringBuilder builder) {
    escape(builder, tag.getName());

    if (tag.getName().equalsIgnoreCase("html") ||
        tag.getName().equalsIgnoreCase("body") ||
        tag.getName().equalsIgnoreCase("head")) {
      return true;
    }

    if (addRefQualifiers(tag, builder) == ID_REF) {
      return true;
    }

    if (PsiTreeUtil.getPrevSiblingOfType(tag, XmlTag.class) == null) {
      builder.append(FIRST_CHILD);
    }
    else if (PsiTreeUtil.getNextSiblingOfType(tag, XmlTag.class) == null) {
      builder.append(LAST_CHILD);
    }
    else {
      // Walks back from the tag: each sibling tag adds one, head-role tags are skipped, and a head
      // tag ends the walk uncounted. For a top-level tag preceded by script and div, index is 3,
      // and because the script is the earliest sibling reached it drops to 2.
      int index = 1;
      PsiElement sibling = tag.getPrevSibling();
      boolean firstIsScript = false;

      while (sibling != null) {
        if (sibling instanceof XmlTag) {
          XmlTag siblingXmlTag = (XmlTag)sibling;

          if (siblingXmlTag.getName().equals("script")) {
            if (tag.getParentTag() == null) {
              firstIsScript = true;
            }
          }
          else {
            if (PsiUtil.isTagHeadRole(siblingXmlTag)) {
              // tags in head role are not counted
              sibling = sibling.getPrevSibling();
              continue;
            }

            if (siblingXmlTag.getName().equalsIgnoreCase("head")) {
              break;
            }

            firstIsScript = false;
          }
          index++;
        }

        sibling = sibling.getPrevSibling();
      }

      // a leading top-level script is not counted
      if (firstIsScript) {
        index--;
      }
      builder.append(":nth-child(").append(index).append(')');

      return false;
    }
    return false;
  }

  /**
   * Collects ancestors below html, stopping after the first one with an unchanged id, then writes
   * them outermost first, for example "div#main > ul > " before the tag itself.
   */
  private static void appendParents(@NotNull StringBuilder sb, @NotNull XmlTag tag) {
    XmlTag parentTag = tag.getParentTag();
    List<XmlTag> parents = new SmartList<>();
    while (parentTag != null && !parentTag.getName().equals("html")) {
      parents.add(parentTag);
      if (getNotEmptyAndNotChangedAttributeValue(parentTag, "id") != null) {
        break;
      }
      parentTag = parentTag.getParentTag();
    }

    int i = parents.size();
    while (i-- > 0) {
      XmlTag parent = parents.get(i);
      appendSelectors(parent, sb);
      // children of a table are matched as descendants, others as direct children
      sb.append(parent.getName().equalsIgnoreCase("table") ? DESCENDANT : CHILD_OF);
    }
  }

  public CssSelectorCreator create(@NotNull XmlAttribute attribute, @NotNull XmlTag base) {
    StringBuilder sb = new StringBuilder();
    createSelector(sb, attribute, base);
    selector = sb.toString();
    return this;
  }

  /**
   * Writes the base tag's selector followed by an attribute presence test. An attribute marked NEW
   * is matched by its absence, ":not([name])", and its state is cleared, so a later call treats it
   * as existing.
   */
  private StringBuilder createSelector(@NotNull StringBuilder sb, @NotNull XmlAttribute attribute, @NotNull XmlTag base) {
    create(sb, base);
    boolean isExistingAttribute = HtmlSynchronizer.ELEMENT_STATE_KEY.get(attribute) != HtmlSynchronizer.ElementState.NEW;
    if (!isExistingAttribute) {
      HtmlSynchronizer.clearElementState(attribute);
      sb.append(":not(");
    }
    sb.append('[');
    escape(sb, attribute.getName());
    sb.append(']');
    if (!isExistingAttribute) {
      sb.append(')');
    }
    return sb;
  }

  @Nullable
  private static String getNotEmptyAndNotChangedAttributeValue(@NotNull XmlTag tag, @NotNull String attributeName) {
    XmlAttribute attribute = tag.getAttribute(attributeName);
    if (attribute != null && HtmlSynchronizer.isElementNotChanged(attribute) && attribute.getValueElement() != null) {
      String value = tag.getAttributeValue(attributeName);
      return StringUtil.isEmptyOrSpaces(value) ? null : value;
    }
    return null;
  }

  // only the id or the first class name is used
  private static int appendNameWithRefQualifiers(@NotNull XmlTag tag, @NotNull StringBuilder sb) {
    escape(sb, tag.getName());
    return addRefQualifiers(tag, sb);
  }

  private static void escape(@NotNull StringBuilder sb, @NotNull String string) {
    escape(sb, string, string.length());
  }

  /**
   * Only the first length characters are escaped. The string must be non-empty, since the first
   * character is read unconditionally. A hex reference "&#x41;" becomes "\41", and a leading digit
   * as in "1a" becomes "\31 a".
   */
  private static void escape(@NotNull StringBuilder sb, @NotNull String string, int length) {
    // Hex character reference like &#x41;
    if (string.startsWith("&#x") && string.endsWith(";")) {
      sb.append('\\').append(string, 3, string.length() - 1);
      return;
    }

    int i = 0;
    char firstChar = string.charAt(i);
    // If the character is the first character and is a digit, escape it.
    if (Character.isDigit(firstChar)) {
      sb.append("\\3").append(firstChar).append(' ');
      i++;
    }
    else if (firstChar == '-') {
      // If the character is the first character and is a -, escape it.
      sb.append('\\').append(firstChar);
      i++;
    }

    for (; i < length; i++) {
      char c = string.charAt(i);

      // Non-printable and non-ASCII characters are escaped as hex code points.
      if (c < 0x20 || c > 0x7E) {
        int codePoint = c;
        // A high surrogate followed by a low one is merged into one code point, so U+1F600 is
        // written "\1F600 "; otherwise i is stepped back and the lone surrogate is written by
        // itself.
        if (Character.isHighSurrogate(c) && i + 1 < length) {
          char next = string.charAt(++i);
          if ((next & 0xFC00) == 0xDC00) {
            codePoint = ((c & 0x3FF) << 10) + (next & 0x3FF) + 0x10000;
          }
          else {
            i--;
          }
        }

        sb.append('\\').append(Integer.toString(codePoint, 16).toUpperCase()).append(' ');
      }
      else if (c == '\t' || c == '\f' || c == '\n' || c == '\r') {
        sb.append('\\').append(Integer.toString(c, 16).toUpperCase()).append(' ');
      }
      else if (c == '\\' ||
               c == ':' ||
               c == ' ' ||
               c == '!' ||
               c >= '#' && c <= '&' ||
               c >= '(' && c <= ',' ||
               c == '.' ||
               c == '/' ||
               c >= ';' && c <= '@' ||
               c == '[' ||
               c == ']' ||
               c == '^' ||
               c == '`' ||
               c >= '{' && c <= '~') {
        sb.append('\\').append(c);
      }
      else {
        sb.append(c);
      }
    }
  }

  // only the first class name of the class attribute is used
  private static int addRefQualifiers(@NotNull XmlTag tag, @NotNull StringBuilder sb) {
    for (String attributeName : REF_ATTRIBUTES) {
      String value = getNotEmptyAndNotChangedAttributeValue(tag, attributeName);
      if (value != null) {
        if (!attributeName.equals("id")) {
          value = value.trim();
          int spaceIndex = value.indexOf(' ');
          sb.append('.');
          if (spaceIndex == -1) {
            escape(sb, value);
          }
          else {
            escape(sb, value, spaceIndex);
          }
          return CLASS_REF;
        }

        appendIdValue(sb, value);
        return ID_REF;
      }
    }
    return EMPTY_REF;
  }
}
