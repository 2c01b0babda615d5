/*
 * Decides file inclusion in two stages, the name suffix first and then the header comments, both
 * resolved through matchesTag against the OS, architecture and Go minor release fixed at
 * construction. The header scan stops at the first line that is neither blank nor a comment. A
 * //go:build line decides at once, and any +build lines collected before it are then ignored;
 * otherwise every collected +build line must match. Expression is a recursive-descent parser over
 * the //go:build text that keeps its cursor in a field and shares matchesTag with the outer class.
 */
package com.selradex.util;

import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Tells whether a file takes part in a build for a target (GOOS, GOARCH, Go release), as the go
 * tool does: by the _GOOS, _GOARCH or _GOOS_GOARCH end of its name and by its build constraints:
 * a `//go:build` expression, else `// +build` lines, in the comments before the package clause.
 */
public class GoBuildMatcher {
  /**
   * Only name parts in these two sets restrict a file; other underscore parts, as in foo_bar.go,
   * leave it in.
   */
  private static final Set<String> KNOWN_OS = Set.of(
    "aix", "android", "darwin", "dragonfly", "freebsd", "hurd", "illumos", "ios", "js", "linux", "nacl", "netbsd", "openbsd",
    "plan9", "solaris", "windows", "zos");
  private static final Set<String> KNOWN_ARCH = Set.of(
    "386", "amd64", "amd64p32", "arm", "armbe", "arm64", "arm64be", "loong64", "mips", "mipsle", "mips64", "mips64le",
    "mips64p32", "mips64p32le", "ppc", "ppc64", "ppc64le", "riscv", "riscv64", "s390", "s390x", "sparc", "sparc64", "wasm");
  /**
   * The OSes for which the unix tag holds: all of KNOWN_OS except js, nacl, plan9, windows and
   * zos.
   */
  private static final Set<String> UNIX_OS = Set.of(
    "aix", "android", "darwin", "dragonfly", "freebsd", "hurd", "illumos", "ios", "linux", "netbsd", "openbsd", "solaris");

  @NotNull private final String myOs;
  @NotNull private final String myArch;
  private final int myGoMinor;

  /**
   * @param goVersion the target's Go release ("1.19.8"); null takes every go1.N tag as satisfied
   */
  public GoBuildMatcher(@NotNull String os, @NotNull String arch, @Nullable String goVersion) {
    myOs = os;
    myArch = arch;
    String[] parts = StringUtil.notNullize(goVersion).split("\\.");
    // From "1.19.8" the second part gives 19; a null version, "1", or a non-numeric minor such as
    // "21rc1" leaves MAX_VALUE, so every go1.N tag passes.
    myGoMinor = parts.length > 1 && parts[1].matches("\\d+") ? Integer.parseInt(parts[1]) : Integer.MAX_VALUE;
  }

  public boolean matches(@NotNull String fileName, @NotNull CharSequence text) {
    return matchesFileName(fileName) && matchesConstraints(text);
  }

  private boolean matchesFileName(@NotNull String fileName) {
    String name = StringUtil.trimEnd(fileName, ".go");
    int underscore = name.indexOf('_');
    if (underscore < 0) return true;
    List<String> parts = new ArrayList<>(List.of(name.substring(underscore + 1).split("_")));
    // A trailing _test is dropped so that an OS or arch part before it still counts, e.g.
    // x_linux_amd64_test.go gives [linux, amd64].
    if (!parts.isEmpty() && parts.get(parts.size() - 1).equals("test")) parts.remove(parts.size() - 1);
    int n = parts.size();
    // A final OS_ARCH pair must match in both parts; e.g. on linux/arm64, a_linux_amd64.go fails
    // on amd64.
    if (n >= 2 && KNOWN_OS.contains(parts.get(n - 2)) && KNOWN_ARCH.contains(parts.get(n - 1))) {
      return matchesTag(parts.get(n - 2)) && matchesTag(parts.get(n - 1));
    }
    // Otherwise only the last part matters: no parts, or a part naming no known OS or arch, keeps
    // the file, while a known one must match, so a_windows.go is dropped on linux.
    return n == 0 || !KNOWN_OS.contains(parts.get(n - 1)) && !KNOWN_ARCH.contains(parts.get(n - 1)) || matchesTag(parts.get(n - 1));
  }

  private boolean matchesConstraints(@NotNull CharSequence text) {
    List<String> plusBuildLines = new ArrayList<>();
    boolean inBlockComment = false;
    for (String line : text.toString().split("\n")) {
      String trimmed = line.trim();
      if (inBlockComment) {
        inBlockComment = !trimmed.contains("*/");
        continue;
      }
      if (trimmed.isEmpty()) continue;
      if (trimmed.startsWith("/*")) {
        inBlockComment = !trimmed.contains("*/");
        continue;
      }
      // Any other line, such as the package clause, ends the header, so constraints further down
      // are never seen.
      if (!trimmed.startsWith("//")) break;
      if (trimmed.startsWith("//go:build ")) return new Expression(trimmed.substring("//go:build ".length())).matches();
      String comment = trimmed.substring(2).trim();
      // Spaces after the slashes are allowed here, unlike //go:build, which needs its exact prefix
      // and a following space.
      if (comment.startsWith("+build ")) plusBuildLines.add(comment.substring("+build ".length()));
    }
    // Several +build lines are joined by AND; with none the file is kept.
    for (String line : plusBuildLines) {
      if (!matchesPlusBuildLine(line)) return false;
    }
    return true;
  }

  /**
   * Space-separated options, one of which must hold; an option holds when all its comma-separated
   * terms do; "!" negates a term.
   */
  private boolean matchesPlusBuildLine(@NotNull String line) {
    for (String option : line.trim().split("\\s+")) {
      boolean all = true;
      for (String term : option.split(",")) {
        // &= evaluates every term; e.g. on linux the option linux,!cgo fails, since cgo always
        // holds here.
        all &= term.startsWith("!") ? !matchesTag(term.substring(1)) : matchesTag(term);
      }
      if (all) return true;
    }
    return false;
  }

  private boolean matchesTag(@NotNull String tag) {
    // gc and cgo are always taken as set, so !gc and !cgo never hold.
    if (tag.equals(myOs) || tag.equals(myArch) || tag.equals("gc") || tag.equals("cgo")) return true;
    if (tag.equals("unix")) return UNIX_OS.contains(myOs);
    // Beyond an exact match, linux also holds on android, solaris on illumos and darwin on ios.
    if (tag.equals("linux")) return myOs.equals("android");
    if (tag.equals("solaris")) return myOs.equals("illumos");
    if (tag.equals("darwin")) return myOs.equals("ios");
    // go1.N holds for N up to the target minor, e.g. with 1.19.8 go1.18 holds and go1.21 does not;
    // any other tag is false.
    return tag.matches("go1\\.\\d+") && Integer.parseInt(tag.substring(4)) <= myGoMinor;
  }

  /**
   * A //go:build expression: tags joined by ||, && and !, with parentheses.
   */
  private final class Expression {
    private final String myText;
    /**
     * Cursor into myText, advanced by consume, skipSpaces and the tag scan in not.
     */
    private int myPos;

    Expression(@NotNull String text) {
      myText = text;
    }

    boolean matches() {
      boolean result = or();
      skipSpaces();
      // Unparsed text left over fails the whole expression, e.g. "linux &" stops before the lone
      // &.
      return result && myPos == myText.length();
    }

    private boolean or() {
      boolean result = and();
      while (consume("||")) result |= and();
      return result;
    }

    private boolean and() {
      boolean result = not();
      while (consume("&&")) result &= not();
      return result;
    }

    private boolean not() {
      // ! applies only to the next unary term, so !linux && amd64 negates just linux.
      if (consume("!")) return !not();
      if (consume("(")) {
        boolean result = or();
        return consume(")") && result;
      }
      skipSpaces();
      int start = myPos;
      while (myPos < myText.length() && (Character.isLetterOrDigit(myText.charAt(myPos)) || "_.".indexOf(myText.charAt(myPos)) >= 0)) myPos++;
      return myPos > start && matchesTag(myText.substring(start, myPos));
    }

    private boolean consume(@NotNull String token) {
      skipSpaces();
      if (!myText.startsWith(token, myPos)) return false;
      myPos += token.length();
      return true;
    }

    private void skipSpaces() {
      while (myPos < myText.length() && Character.isWhitespace(myText.charAt(myPos))) myPos++;
    }
  }
}
