package com.selradex.vendor;

import com.selradex.sdk.GoSdkService;
import com.intellij.openapi.module.Module;
import org.jetbrains.annotations.Nullable;

public class GoVendoringUtil {
  private GoVendoringUtil() {
  }

  /**
   * Vendor directories take part in resolving imports when the module's SDK supports them by
   * default.
   */
  public static boolean isVendoringEnabled(@Nullable Module module) {
    return module != null && GoSdkService.getInstance(module.getProject()).getSdk(module).supportsVendoringByDefault();
  }
}
