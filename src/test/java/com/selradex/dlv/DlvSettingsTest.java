package com.selradex.dlv;

import com.intellij.openapi.options.Configurable;
import com.intellij.xdebugger.settings.DebuggerSettingsCategory;
import com.selradex.dlv.protocol.DlvApi;
import org.junit.jupiter.api.Test;

import javax.swing.JComboBox;
import java.awt.Component;
import java.awt.Container;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DlvSettingsTest {
  @Test
  void dataViewsPageSetsTheIntegerFormat() throws Exception {
    Configurable page = new DlvSettings.DlvConfigurableProvider().getConfigurables(DebuggerSettingsCategory.DATA_VIEWS).iterator().next();
    DlvApi.Variable var = new DlvApi.Variable();
    var.value = "255";
    try {
      JComboBox<?> formats = comboBox(page.createComponent());
      assertFalse(page.isModified());
      formats.setSelectedItem("Hex");
      assertTrue(page.isModified());
      page.apply();
      assertEquals("0xFF", DlvSettings.getInstance().getDefaultIntegerRenderer().render(var));
    }
    finally {
      DlvSettings.getInstance().integerFormat = "Decimal";
    }
  }

  private static JComboBox<?> comboBox(Component component) {
    if (component instanceof JComboBox) return (JComboBox<?>)component;
    for (Component child : ((Container)component).getComponents()) {
      JComboBox<?> found = child instanceof Container ? comboBox(child) : null;
      if (found != null) return found;
    }
    return null;
  }
}
