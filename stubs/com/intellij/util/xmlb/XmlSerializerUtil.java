// Stand-in for the host IDE's XmlSerializerUtil: copies a bean's public fields to another bean.
package com.intellij.util.xmlb;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.jetbrains.annotations.NotNull;

public class XmlSerializerUtil {
  public static <T> void copyBean(@NotNull T from, @NotNull T to) {
    try {
      for (Field field : from.getClass().getFields()) {
        if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
          field.set(to, field.get(from));
        }
      }
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }
}
