// Host stand-in (stubs/): copies the serialized state of a bean: its public fields and the
// properties with a public getter and setter.
package com.intellij.util.xmlb;

import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Copies bean state by reflection: public instance fields that are neither final nor transient,
 * then each getX or isX value through a matching setX.
 */
public class XmlSerializerUtil {
  public static <T> void copyBean(@NotNull T from, @NotNull T to) {
    try {
      for (Field field : from.getClass().getFields()) {
        int modifiers = field.getModifiers();
        if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !Modifier.isTransient(modifiers)) field.set(to, field.get(from));
      }
      for (Method getter : from.getClass().getMethods()) {
        String name = getter.getName();
        if (Modifier.isStatic(getter.getModifiers()) || getter.getParameterCount() != 0 || getter.getDeclaringClass() == Object.class) continue;
        String property = name.startsWith("get") ? name.substring(3) : name.startsWith("is") ? name.substring(2) : null;
        if (property == null || property.isEmpty()) continue;
        Method setter;
        try {
          setter = from.getClass().getMethod("set" + property, getter.getReturnType());
        }
        catch (NoSuchMethodException e) {
          continue;
        }
        setter.invoke(to, getter.invoke(from));
      }
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot copy " + from.getClass().getName(), e);
    }
  }
}
