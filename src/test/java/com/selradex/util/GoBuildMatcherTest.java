/*
 * Checks GoBuildMatcher for linux/amd64 with Go 1.19.8 against file names and build constraint
 * comments.
 */
package com.selradex.util;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static org.junit.jupiter.api.Assertions.assertEquals;

class GoBuildMatcherTest {
  private static final GoBuildMatcher LINUX_AMD64_GO119 = new GoBuildMatcher("linux", "amd64", "1.19.8");

  /**
   * linux.go matches because a name that is only a GOOS carries no constraint. In x_amd64_test.go
   * the _test part is set aside, so amd64 decides. In "// +build" lines a space means or and a
   * comma means and, and two such lines must both hold, so linux plus 386 fails. A //go:build
   * after the package clause is ignored, and !cgo fails, so cgo counts as set.
   */
  @ParameterizedTest
  @CsvSource(delimiter = ';', value = {
    "a_linux.go            ; package a                                   ; true",
    "a_windows.go          ; package a                                   ; false",
    "a_linux_arm64.go      ; package a                                   ; false",
    "linux.go              ; package a                                   ; true",
    "x_amd64_test.go       ; package a                                   ; true",
    "a_arm64_test.go       ; package a                                   ; false",
    "a.go                  ; //go:build (darwin || linux) && go1.18\\n\\npackage a ; true",
    "a.go                  ; //go:build go1.20\\n\\npackage a              ; false",
    "a.go                  ; //go:build linux && !cgo\\n\\npackage a       ; false",
    "a.go                  ; // +build windows\\n\\npackage a              ; false",
    "a.go                  ; // +build darwin linux,amd64\\n\\npackage a   ; true",
    "a.go                  ; // +build linux\\n// +build 386\\n\\npackage a ; false",
    "a.go                  ; /* c */\\n//go:build unix\\npackage a         ; true",
    "a.go                  ; package a\\n//go:build windows               ; true",
  })
  void matchesLikeTheGoTool(String fileName, String text, boolean expected) {
    // A CSV value cannot span lines, so the cases write \n as two characters and it is turned into
    // a newline here.
    assertEquals(expected, LINUX_AMD64_GO119.matches(fileName, text.replace("\\n", "\n")));
  }
}
