package com.selradex.psi.impl;

import com.selradex.psi.GoType;
import com.selradex.util.GoTargetSystem;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sizes of the basic types on a target, in bytes: int, uint and uintptr take a word.
 */
public final class GoSizes {
  private static final Map<String, Integer> FIXED = new HashMap<>(Map.ofEntries(
    Map.entry("bool", 1), Map.entry("int8", 1), Map.entry("uint8", 1), Map.entry("int16", 2), Map.entry("uint16", 2),
    Map.entry("int32", 4), Map.entry("uint32", 4), Map.entry("float32", 4), Map.entry("int64", 8), Map.entry("uint64", 8),
    Map.entry("float64", 8), Map.entry("complex64", 8), Map.entry("complex128", 16)));
  private static final Set<String> WORD = new HashSet<>(List.of("int", "uint", "uintptr"));
  private static final Set<String> WORD_32_ARCHITECTURES = Set.of("386", "arm", "mips", "mipsle", "wasm32", "ppc");

  private final int myWordSize;

  private GoSizes(int wordSize) {
    myWordSize = wordSize;
  }

  @NotNull
  public static GoSizes forTarget(@NotNull GoTargetSystem target) {
    return new GoSizes(WORD_32_ARCHITECTURES.contains(target.getArch()) ? 4 : 8);
  }

  public int getWordSize() {
    return myWordSize;
  }

  /**
   * The size of a basic type (after its underlying type); -1 for other types.
   */
  public long sizeOf(@Nullable GoType type, @Nullable PsiElement context) {
    String name = GoTypeUtil.basicName(type, context);
    if (name == null) return -1;
    return WORD.contains(name) ? myWordSize : FIXED.getOrDefault(name, -1);
  }

  /**
   * A basic type whose size is the same on every target (int32, but not int).
   */
  public boolean isBasicTypeWithFixedSize(@Nullable GoType type, @Nullable PsiElement context) {
    return FIXED.containsKey(GoTypeUtil.basicName(type, context));
  }
}
