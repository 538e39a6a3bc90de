// Stand-in for the host IDE's SkipDefaultValuesSerializationFilters: lets through only fields that differ from a
// freshly made bean's.
package com.intellij.util.xmlb;

import java.lang.reflect.Field;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class SkipDefaultValuesSerializationFilters {
  public boolean accepts(@NotNull Field field, @NotNull Object bean) {
    try {
      Object defaults = bean.getClass().getDeclaredConstructor().newInstance();
      return !Objects.equals(field.get(bean), field.get(defaults));
    }
    catch (ReflectiveOperationException e) {
      return true;
    }
  }
}
