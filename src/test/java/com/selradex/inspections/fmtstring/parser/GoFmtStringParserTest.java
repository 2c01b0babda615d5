package com.selradex.inspections.fmtstring.parser;

import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringPlaceholder;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringToken;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class GoFmtStringParserTest {
  @Test
  void readsPlaceholdersAsFmtDoes() {
    List<GoFmtStringToken> tokens = GoFmtStringParser.parse("a %-5d|%[2]*.[1]*f|%.[3]x|%[2]%|%[x]d|%3[1]d|%[3]2d|%");
    assertEquals("[TEXT(a ), PLACEHOLDER(%-5d), TEXT(|), PLACEHOLDER(%[2]*.[1]*f), TEXT(|), PLACEHOLDER(%.[3]x), TEXT(|), " +
                 "ESCAPED_PERCENT(%[2]%), TEXT(|), BAD_PLACEHOLDER(%[x]d), TEXT(|), PLACEHOLDER(%3[1]d), TEXT(|), BAD_PLACEHOLDER(%[3]2d), TEXT(|), BAD_PLACEHOLDER(%)]",
                 tokens.toString());
    GoFmtStringPlaceholder star = (GoFmtStringPlaceholder)tokens.get(3);
    assertEquals(2, ((GoFmtStringPlaceholder.OperandBased)star.getWidth()).getIndex());
    assertEquals(1, ((GoFmtStringPlaceholder.OperandBased)star.getPrecision()).getIndex());
    GoFmtStringPlaceholder precision = (GoFmtStringPlaceholder)tokens.get(5);
    assertEquals(3, precision.getVerbIndex());
    assertEquals(0, ((GoFmtStringPlaceholder.Fixed)precision.getPrecision()).getValue());
    assertEquals(List.of('-'), ((GoFmtStringPlaceholder)tokens.get(1)).getFlags());
  }
}
