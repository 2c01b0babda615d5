/*
 * Describes a Go SDK installation and works out which language and tooling features it has from
 * its major version. fromHomePath builds a GoSdkImpl only when a version file under the adjusted
 * home path yields a version string. Otherwise it returns the shared NULL object, whose accessors
 * give null, an empty path, an empty root list or false, and whose major version is UNKNOWN. Every
 * supports and requires method compares getMajorVersion against one fixed GoSdkVersion threshold.
 * Implementations therefore supply only the version and paths, and the feature answers follow from
 * them.
 */
package com.selradex.sdk;

import com.selradex.formatter.GoFormattingRules;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.sdk.GoSdkVersion.*;

public interface GoSdk {
  @SuppressWarnings("StaticInitializerReferencesSubClass")
  @NotNull GoSdk NULL = new GoSdk() {
    @Nullable
    @Override
    public String getVersion() {
      return null;
    }

    @NotNull
    @Override
    public GoSdkVersion getMajorVersion() {
      return UNKNOWN;
    }

    @Nullable
    @Override
    public String getVersionFilePath() {
      return null;
    }

    @NotNull
    @Override
    public String getHomePath() {
      return "";
    }

    @Nullable
    @Override
    public VirtualFile getSrcDir() {
      return null;
    }

    @Nullable
    @Override
    public String getGoExecutablePath() {
      return null;
    }

    @NotNull
    @Override
    public Collection<VirtualFile> getRootsToAttach() {
      return Collections.emptyList();
    }

    @Override
    public boolean isValid() {
      return false;
    }

    @Override
    public boolean isAppEngine() {
      return false;
    }

    @Nullable
    @Override
    public Icon getIcon() {
      return null;
    }
  };

  @NotNull
  static GoSdk fromHomePath(@Nullable String homePath) {
    if (homePath == null) return NULL;
    // The path is adjusted before the version file is searched, so the resulting GoSdkImpl stores
    // the adjusted path, not the one the caller passed.
    homePath = GoSdkUtil.adjustSdkPath(homePath);
    VirtualFile versionFile = GoSdkUtil.findVersionFile(homePath);
    String version = versionFile != null ? GoSdkUtil.retrieveGoVersion(versionFile) : null;
    // versionFile cannot be null here when version is non-null, because version is only read from
    // a found file; a missing file or an unreadable version both yield NULL.
    return version != null ? new GoSdkImpl(homePath, version, versionFile.getPath()) : NULL;
  }

  @Nullable
  Icon getIcon();

  @Nullable
  String getVersion();

  @NotNull
  GoSdkVersion getMajorVersion();

  @Nullable
  String getVersionFilePath();

  @NotNull
  String getHomePath();

  @Nullable
  VirtualFile getSrcDir();

  @Nullable
  String getGoExecutablePath();

  @NotNull
  Collection<VirtualFile> getRootsToAttach();

  boolean isValid();

  boolean isAppEngine();

  default GoFormattingRules getFormattingRules() {
    // A fresh rules object is built on each call from the current major version.
    return new GoFormattingRules(getMajorVersion());
  }

  default String getName() {
    // For example, version "1.12.5" gives "Go 1.12.5", while NULL gives "Go <no version>".
    return "Go " + StringUtil.notNullize(getVersion(), "<no version>");
  }

  default boolean supportsAppEngine() {
    return getMajorVersion().isAtLeast(GO_1_11);
  }

  default boolean supportsVendoringByDefault() {
    return getMajorVersion().isAtLeast(GO_1_6);
  }

  default boolean supportsDisablingVendoring() {
    // Inverted check: true only for SDKs below 1.7, so it turns false exactly when
    // supportsSubTests turns true.
    return !getMajorVersion().isAtLeast(GO_1_7);
  }

  default boolean supportsInternalPackages() {
    return getMajorVersion().isAtLeast(GO_1_5);
  }

  default boolean supportsSdkInternalPackages() {
    return getMajorVersion().isAtLeast(GO_1_4);
  }

  default boolean supportsCanonicalPaths() {
    return getMajorVersion().isAtLeast(GO_1_4);
  }

  default boolean supportsVendoring() {
    return getMajorVersion().isAtLeast(GO_1_4);
  }

  default boolean supportsDefaultGoPath() {
    return getMajorVersion().isAtLeast(GO_1_8);
  }

  default boolean supportsComparingTagsInStructures() {
    // Inverted check: true only below 1.8.
    return getMajorVersion().isLessThan(GO_1_8);
  }

  default boolean supportsSubTests() {
    return getMajorVersion().isAtLeast(GO_1_7);
  }

  default boolean supportsMultiPackageCoverage() {
    return getMajorVersion().isAtLeast(GO_1_10);
  }

  default boolean supportsJsonTestsOutput() {
    return getMajorVersion().isAtLeast(GO_1_10);
  }

  default boolean requiredTransitivePackagesRebuildOnDebug() {
    return getMajorVersion().isAtLeast(GO_1_9);
  }

  default boolean supportsCompilerCache() {
    return getMajorVersion().isAtLeast(GO_1_10);
  }

  default boolean supportsPatternBasedCachingStrategy() {
    return getMajorVersion().isAtLeast(GO_1_10);
  }

  default boolean requiresLdFlagsOnDebug() {
    // Inverted check: true only below 1.9, the complement of
    // requiredTransitivePackagesRebuildOnDebug.
    return getMajorVersion().isLessThan(GO_1_9);
  }

  default boolean supportsTypeAliases() {
    return getMajorVersion().isAtLeast(GO_1_9);
  }

  default boolean supportsAtSignInImportPath() {
    // Inverted check: true only below 1.11, the version at which supportsModules becomes true.
    return getMajorVersion().isLessThan(GO_1_11);
  }

  default boolean supportsModules() {
    return getMajorVersion().isAtLeast(GO_1_11);
  }

  default boolean supportsToolVet() {
    // Inverted check: true only below 1.12.
    return getMajorVersion().isLessThan(GO_1_12);
  }

  default boolean supportsAnyTypeForMethodExprReceiver() {
    return getMajorVersion().isAtLeast(GO_1_10);
  }

  /**
   * Each Go 1.13 literal or library feature reads its own constant, so moving one feature's
   * threshold means editing only its field; all six currently hold GO_1_13.
   */
  @SuppressWarnings("WeakerAccess")
  GoSdkVersion DIGIT_SEPARATOR_VERSION = GO_1_13;

  @SuppressWarnings("WeakerAccess")
  GoSdkVersion BINARY_DIGITS_VERSION = GO_1_13;

  @SuppressWarnings("WeakerAccess")
  GoSdkVersion OCTAL_PREFIX_VERSION = GO_1_13;

  @SuppressWarnings("WeakerAccess")
  GoSdkVersion HEX_FLOATS_VERSION = GO_1_13;

  @SuppressWarnings("WeakerAccess")
  GoSdkVersion ERROR_WRAPPERS_VERSION = GO_1_13;

  @SuppressWarnings("WeakerAccess")
  GoSdkVersion SIGNED_SHIFT_VERSION = GO_1_13;

  default boolean supportsDigitSeparator() {
    return getMajorVersion().isAtLeast(DIGIT_SEPARATOR_VERSION);
  }

  default boolean supportsBinaryDigits() {
    return getMajorVersion().isAtLeast(BINARY_DIGITS_VERSION);
  }

  default boolean supportsOctalPrefix() {
    return getMajorVersion().isAtLeast(OCTAL_PREFIX_VERSION);
  }

  default boolean supportsHexFloats() {
    return getMajorVersion().isAtLeast(HEX_FLOATS_VERSION);
  }

  default boolean supportsSignedShift() {
    return getMajorVersion().isAtLeast(SIGNED_SHIFT_VERSION);
  }

  default boolean supportsOverlappingEmbeddedInterfaces() {
    return getMajorVersion().isAtLeast(GO_1_14);
  }

  default boolean supportsModulesWithVendorByDefault() {
    return getMajorVersion().isAtLeast(GO_1_14);
  }

  default boolean supportsTempGoModFile() {
    return getMajorVersion().isAtLeast(GO_1_14);
  }
}
