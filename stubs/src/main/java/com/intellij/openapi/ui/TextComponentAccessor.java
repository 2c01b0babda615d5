// Host stand-in (stubs/): reads and writes the text of a component (e.g. a combo box's editor).
package com.intellij.openapi.ui;

import java.awt.Component;

public interface TextComponentAccessor<T extends Component> {
  String getText(T component);

  void setText(T component, String text);
}
