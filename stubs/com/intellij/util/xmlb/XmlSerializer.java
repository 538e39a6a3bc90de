// Stand-in for the host IDE's XmlSerializer: a bean's @Attribute fields as attributes of its @Tag element, and back.
package com.intellij.util.xmlb;

import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;

import java.lang.reflect.Field;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class XmlSerializer {
  @NotNull
  public static Element serialize(@NotNull Object bean, @NotNull SkipDefaultValuesSerializationFilters filter) {
    Tag tag = bean.getClass().getAnnotation(Tag.class);
    Element element = new Element(tag != null ? tag.value() : bean.getClass().getSimpleName());
    try {
      // Only public fields are read, so an @Attribute on a getter or on a non-public field is
      // ignored here, though the IDE's serializer handles both.
      for (Field field : bean.getClass().getFields()) {
        Attribute attribute = field.getAnnotation(Attribute.class);
        if (attribute != null && field.get(bean) != null && filter.accepts(field, bean)) {
          element.setAttribute(name(field, attribute), String.valueOf(field.get(bean)));
        }
      }
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
    return element;
  }

  @NotNull
  private static String name(@NotNull Field field, @NotNull Attribute attribute) {
    return attribute.value().isEmpty() ? field.getName() : attribute.value();
  }

  /** Sets the bean's @Attribute fields (text, int, boolean) from the element's attributes that are present. */
  public static void deserializeInto(@NotNull Object bean, @NotNull Element element) {
    try {
      for (Field field : bean.getClass().getFields()) {
        Attribute attribute = field.getAnnotation(Attribute.class);
        String text = attribute == null ? null : element.getAttributeValue(name(field, attribute));
        if (text == null) continue;
        Class<?> type = field.getType();
        field.set(bean, type == int.class ? (Object)Integer.parseInt(text.trim())
                        : type == boolean.class ? (Object)Boolean.parseBoolean(text) : text);
      }
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }
}
