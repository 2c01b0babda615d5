/*
 * Checks that DlvGoVersion parses and orders Go version strings. Also checks that DlvType splits a
 * Go type name into package path, package name and type name, and flags types from package main.
 */
package com.selradex.dlv;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DlvGoVersionAndTypeTest {
  @Test
  void versions() {
    DlvGoVersion minimum = DlvGoVersion.parse("1.18.0");
    assertTrue(DlvGoVersion.parse("go1.19.8").isAfterOrEqual(minimum));
    assertTrue(DlvGoVersion.parse("1.18").isAfterOrEqual(minimum));
    // A release candidate comes before its release, so go1.18rc1 is before 1.18.0 but after
    // go1.18beta2.
    assertFalse(DlvGoVersion.parse("go1.18rc1").isAfterOrEqual(minimum));
    assertTrue(DlvGoVersion.parse("go1.18rc1").isAfterOrEqual(DlvGoVersion.parse("go1.18beta2")));
    // Components compare as numbers: 9 is less than 10, so 1.9.7 is before 1.10.
    assertFalse(DlvGoVersion.parse("1.9.7").isAfterOrEqual(DlvGoVersion.parse("1.10")));
    // A devel version string yields null.
    assertNull(DlvGoVersion.parse("devel +b7a4c7a Tue Jan 1"));
  }

  @Test
  void typeNames() {
    List<String> parsed = List.of("main.point", "*net/http.Request", "gopkg.in/yaml.v2.Node", "main.Pair[int,main.T]", "[]int", "int")
      .stream().map(DlvType::parse)
      .map(type -> type.getPackagePath() + "|" + type.getPackageName() + "|" + type.getTypeName() + "|" + type.isFromMainPackage())
      .toList();
    // Generic arguments are dropped from the type name. The package name is the text after the
    // last slash, so yaml.v2 keeps its dot. Types with no package give empty path and name.
    assertEquals(List.of("main|main|point|true", "net/http|http|Request|false", "gopkg.in/yaml.v2|yaml.v2|Node|false",
                         "main|main|Pair|true", "||[]int|false", "||int|false"), parsed);
  }
}
