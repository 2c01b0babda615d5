/*
 * Builds the element tree through a single PsiBuilder. parse opens a root marker, reads either a
 * whole file or, for an expression fragment, one expression, and closes the marker with the root
 * type. Each parse method opens a marker, consumes tokens and closes it with an element type, or
 * drops it when nothing matched. The boolean methods report whether they recognized a start, and
 * parseItems relies on that to skip stray tokens. The flag myNoCompositeLiterals is shared state:
 * headers of if, switch and for set it, while brackets, parentheses, blocks and literal values
 * clear it, each saving and restoring the previous value.
 */
package com.selradex.parser;

import com.selradex.psi.GoCodeFragment;
import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilder.Marker;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

import java.util.function.BooleanSupplier;

import static com.selradex.GoTypes.*;

/**
 * A recursive-descent parser of Go (before type parameters). It marks the element types of
 * GoTypes; syntax errors become error elements and parsing goes on after them.
 */
public class GoParser implements PsiParser {
  private static final TokenSet LITERALS = TokenSet.create(INT, HEX, OCT, BIN, FLOAT, DECIMALI, FLOATI, CHAR);
  private static final TokenSet STRINGS = TokenSet.create(STRING, RAW_STRING);
  private static final TokenSet UNARY_OPERATORS = TokenSet.create(PLUS, MINUS, NOT, BIT_XOR, MUL, BIT_AND, ARROW);
  private static final TokenSet ASSIGN_OPERATORS = TokenSet.create(
    ASSIGN, PLUS_ASSIGN, MINUS_ASSIGN, MUL_ASSIGN, QUOTIENT_ASSIGN, REMAINDER_ASSIGN, BIT_AND_ASSIGN, BIT_OR_ASSIGN, BIT_XOR_ASSIGN,
    SHIFT_LEFT_ASSIGN, SHIFT_RIGHT_ASSIGN, BIT_CLEAR_ASSIGN);
  /**
   * Indexed by precedence level, lowest first; BINARY_EXPRESSIONS at the same index gives the
   * element type built at that level, so level 0 makes OR_EXPR and level 4 makes MUL_EXPR.
   */
  private static final TokenSet[] BINARY_OPERATORS = {
    TokenSet.create(COND_OR), TokenSet.create(COND_AND), TokenSet.create(EQ, NOT_EQ, LESS, LESS_OR_EQUAL, GREATER, GREATER_OR_EQUAL),
    TokenSet.create(PLUS, MINUS, BIT_OR, BIT_XOR), TokenSet.create(MUL, QUOTIENT, REMAINDER, SHIFT_LEFT, SHIFT_RIGHT, BIT_AND, BIT_CLEAR)};
  private static final IElementType[] BINARY_EXPRESSIONS = {OR_EXPR, AND_EXPR, CONDITIONAL_EXPR, ADD_EXPR, MUL_EXPR};
  /**
   * Tokens that may begin a type; LPAREN and ARROW cover parenthesized types and receive-only
   * channel types.
   */
  private static final TokenSet TYPE_START = TokenSet.create(IDENTIFIER, LBRACK, STRUCT, MUL, FUNC, INTERFACE, MAP, CHAN, LPAREN, ARROW);
  /**
   * Recovery points: after a token that starts no top-level declaration, tokens are skipped until
   * one of these.
   */
  private static final TokenSet TOP_LEVEL_START = TokenSet.create(FUNC, VAR, CONST, TYPE_, IMPORT);
  private static final TokenSet BLOCK_END = TokenSet.create(RBRACE);
  private static final TokenSet CLAUSE_END = TokenSet.create(RBRACE, CASE, DEFAULT);
  private static final TokenSet GROUP_END = TokenSet.create(RPAREN);

  /**
   * Set anew by each parse call; every helper reads from and advances through it.
   */
  private PsiBuilder b;
  /** In the header of an if, for or switch, where "T{" starts the block and not a composite literal. */
  private boolean myNoCompositeLiterals;

  @NotNull
  @Override
  public ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
    b = builder;
    Marker file = b.mark();
    // An expression fragment has no package clause; whatever follows the expression is skipped one
    // token at a time, each token as its own error.
    if (root == GoCodeFragment.EXPRESSION) {
      parseExpression();
      while (!b.eof()) skipAsError("Unexpected text after the expression");
    }
    else {
      parseFile();
    }
    // The root marker is closed last, after every inner marker, so getTreeBuilt returns the whole
    // tree under it.
    file.done(root);
    return b.getTreeBuilt();
  }

  // Tokens.

  private boolean at(IElementType type) {
    return b.getTokenType() == type;
  }

  private IElementType la(int steps) {
    return b.lookAhead(steps);
  }

  /**
   * Advances only on a match, so callers can chain optional tokens without separate lookahead.
   */
  private boolean consume(IElementType type) {
    if (!at(type)) return false;
    b.advanceLexer();
    return true;
  }

  private boolean expect(IElementType type, String what) {
    if (consume(type)) return true;
    // The error is placed at the current position and nothing is consumed, so parsing continues as
    // if the token were there.
    b.error(what + " expected");
    return false;
  }

  private boolean atSemicolon() {
    return at(SEMICOLON) || at(SEMICOLON_SYNTHETIC);
  }

  private void done(Marker marker, IElementType type) {
    marker.done(type);
  }

  private void token(IElementType type) {
    Marker m = b.mark();
    b.advanceLexer();
    m.done(type);
  }

  /**
   * The end of a statement or declaration: a semicolon, or a closing token or the end of the file
   * that makes it optional. Anything else is skipped up to the next semicolon as an error.
   */
  private void semicolon(TokenSet closing) {
    if (atSemicolon()) {
      b.advanceLexer();
      return;
    }
    // Before a closing token such as '}' the semicolon may be left out, as in { return x }.
    if (b.eof() || closing.contains(b.getTokenType())) return;
    // Everything up to the next semicolon or closing token becomes one error element, then a
    // semicolon of either kind is eaten; for x = 1 2 followed by a newline, only the 2 is marked.
    Marker error = b.mark();
    while (!b.eof() && !atSemicolon() && !closing.contains(b.getTokenType())) b.advanceLexer();
    error.error("';' or new line expected");
    consume(SEMICOLON);
    consume(SEMICOLON_SYNTHETIC);
  }

  private void skipAsError(String message) {
    // Exactly one token is consumed, so loops that call this always move forward.
    Marker error = b.mark();
    b.advanceLexer();
    error.error(message);
  }

  /**
   * Items up to a closing token, each ended by a semicolon; empty ones are skipped, and a token that
   * starts no item (the item parser returns false) is skipped as an error with the message.
   */
  private void parseItems(TokenSet closing, BooleanSupplier item, String message) {
    while (!b.eof() && !closing.contains(b.getTokenType())) {
      if (atSemicolon()) {
        b.advanceLexer();
        continue;
      }
      // A token that starts no item is skipped and the loop retries at the next token instead of
      // looking for a semicolon.
      if (!item.getAsBoolean()) {
        skipAsError(message);
        continue;
      }
      semicolon(closing);
    }
  }

  // The file.

  private void parseFile() {
    // A missing package clause is reported, but the rest of the file is still parsed.
    if (at(PACKAGE)) {
      Marker m = b.mark();
      b.advanceLexer();
      expect(IDENTIFIER, "Package name");
      done(m, PACKAGE_CLAUSE);
    }
    else {
      b.error("'package' expected");
    }
    semicolon(TokenSet.EMPTY);
    // IMPORT_LIST is created even when there are no imports, so every file tree contains one,
    // possibly empty.
    Marker imports = b.mark();
    while (at(IMPORT)) {
      parseImportDeclaration();
      semicolon(TokenSet.EMPTY);
    }
    done(imports, IMPORT_LIST);
    while (!b.eof()) {
      if (atSemicolon()) {
        b.advanceLexer();
        continue;
      }
      if (!parseTopLevelDeclaration()) {
        // The offending token and everything after it, up to the next func, var, const, type or
        // import keyword, become one error element.
        Marker error = b.mark();
        b.advanceLexer();
        while (!b.eof() && !TOP_LEVEL_START.contains(b.getTokenType())) b.advanceLexer();
        error.error("Declaration expected");
        continue;
      }
      semicolon(TokenSet.EMPTY);
    }
  }

  private void parseImportDeclaration() {
    Marker m = b.mark();
    b.advanceLexer();
    // Both import "fmt" and the grouped import ( ... ) form end up as a single IMPORT_DECLARATION.
    if (consume(LPAREN)) {
      parseItems(GROUP_END, this::parseImportSpec, "Import path expected");
      expect(RPAREN, "')'");
    }
    else {
      parseImportSpec();
    }
    done(m, IMPORT_DECLARATION);
  }

  private boolean parseImportSpec() {
    if (!at(IDENTIFIER) && !at(DOT) && !STRINGS.contains(b.getTokenType())) return false;
    Marker m = b.mark();
    // An optional name or '.' comes before the path, as in import f "fmt" or import . "fmt".
    if (!consume(IDENTIFIER)) consume(DOT);
    if (STRINGS.contains(b.getTokenType())) token(STRING_LITERAL);
    else b.error("Import path expected");
    done(m, IMPORT_SPEC);
    // A spec that began with a name but has no path still counts as recognized, so parseItems does
    // not skip a token for it.
    return true;
  }

  private boolean parseTopLevelDeclaration() {
    if (at(FUNC)) {
      parseFunctionOrMethod();
      return true;
    }
    return parseDeclaration();
  }

  private boolean parseDeclaration() {
    if (at(CONST)) parseGroup(CONST_DECLARATION, this::parseConstSpec);
    else if (at(VAR)) parseGroup(VAR_DECLARATION, this::parseVarSpec);
    else if (at(TYPE_)) parseGroup(TYPE_DECLARATION, this::parseTypeSpec);
    else return false;
    return true;
  }

  /**
   * A declaration keyword followed by one spec or a parenthesized group of them.
   */
  private void parseGroup(IElementType type, Runnable spec) {
    Marker m = b.mark();
    b.advanceLexer();
    if (consume(LPAREN)) {
      parseItems(GROUP_END, () -> {
        // Inside a group only an identifier starts a spec; any other token is skipped with the
        // message below.
        if (!at(IDENTIFIER)) return false;
        spec.run();
        return true;
      }, "Identifier expected");
      expect(RPAREN, "')'");
    }
    else if (at(IDENTIFIER)) {
      spec.run();
    }
    else {
      b.error("Identifier expected");
    }
    done(m, type);
  }

  private void parseDefinitions(IElementType definition) {
    do {
      // A missing name is reported without consuming anything, so a, , b still yields definitions
      // for a and b.
      if (at(IDENTIFIER)) token(definition);
      else b.error("Identifier expected");
    }
    while (consume(COMMA));
  }

  private void parseConstSpec() {
    Marker m = b.mark();
    parseDefinitions(CONST_DEFINITION);
    // The type is optional for constants, and so is '= values', which allows a bare name inside a
    // group.
    if (!at(ASSIGN) && TYPE_START.contains(b.getTokenType())) parseType();
    if (consume(ASSIGN)) parseExpressionList();
    done(m, CONST_SPEC);
  }

  private void parseVarSpec() {
    Marker m = b.mark();
    parseDefinitions(VAR_DEFINITION);
    // Either '= values' with no type, or a type optionally followed by '= values'.
    if (consume(ASSIGN)) {
      parseExpressionList();
    }
    else {
      if (!parseType()) b.error("Type expected");
      if (consume(ASSIGN)) parseExpressionList();
    }
    done(m, VAR_SPEC);
  }

  private void parseTypeSpec() {
    Marker m = b.mark();
    // The spec type holds the name too: type A B, type A = B.
    Marker specType = b.mark();
    // Advances over the name without checking it, since parseGroup calls this only at an
    // identifier; the '=' of an alias is consumed if present.
    b.advanceLexer();
    consume(ASSIGN);
    if (!parseType()) b.error("Type expected");
    done(specType, SPEC_TYPE);
    done(m, TYPE_SPEC);
  }

  private void parseFunctionOrMethod() {
    Marker m = b.mark();
    b.advanceLexer();
    // A '(' right after func means a receiver, which makes the declaration a METHOD_DECLARATION.
    boolean method = at(LPAREN);
    if (method) parseReceiver();
    expect(IDENTIFIER, "Function name");
    parseSignature();
    // The body is optional; without '{' the declaration ends after its signature.
    if (at(LBRACE)) parseBlock();
    done(m, method ? METHOD_DECLARATION : FUNCTION_DECLARATION);
  }

  private void parseReceiver() {
    Marker m = b.mark();
    b.advanceLexer();
    // The receiver name is skipped only when something other than ')' or '.' follows it, so in (s
    // *T) s is the name, while in (T) and (pkg.T) the identifier starts the type.
    if (at(IDENTIFIER) && la(1) != RPAREN && la(1) != DOT) b.advanceLexer();
    if (!parseType()) b.error("Receiver type expected");
    consume(COMMA);
    expect(RPAREN, "')'");
    done(m, RECEIVER);
  }

  private void parseSignature() {
    Marker m = b.mark();
    parseParameters();
    // A '(' after the parameters starts a result list; otherwise any token that starts a type
    // gives a single result type, as in func() error.
    if (at(LPAREN)) {
      Marker result = b.mark();
      parseParameters();
      done(result, RESULT);
    }
    else if (TYPE_START.contains(b.getTokenType())) {
      Marker result = b.mark();
      parseType();
      done(result, RESULT);
    }
    done(m, SIGNATURE);
  }

  private void parseParameters() {
    Marker m = b.mark();
    if (!expect(LPAREN, "'('")) {
      done(m, PARAMETERS);
      return;
    }
    // Inside the parentheses a '{' cannot open a header's block, so the restriction set by an if,
    // for or switch header is lifted here and restored before ')'.
    boolean saved = myNoCompositeLiterals;
    myNoCompositeLiterals = false;
    boolean named = parametersAreNamed();
    while (!b.eof() && !at(RPAREN)) {
      Marker declaration = b.mark();
      // Named form: each declaration is one or more names, an optional '...' and a type, as in (a,
      // b int, c ...string).
      if (named) {
        parseDefinitions(PARAM_DEFINITION);
        if (at(RPAREN)) {
          // Names that end the list with no type after them are types, as Go reads them: (a int, string).
          declaration.rollbackTo();
          named = false;
          continue;
        }
        consume(TRIPLE_DOT);
        if (!parseType()) b.error("Type expected");
      }
      else {
        // Unnamed form: each declaration is a single type, as in (int, string).
        consume(TRIPLE_DOT);
        if (!parseType()) {
          // A token that starts no type becomes an error and the loop tries the next token.
          declaration.drop();
          skipAsError("Parameter expected");
          continue;
        }
      }
      done(declaration, PARAMETER_DECLARATION);
      // Without a comma the list is over; a trailing comma before ')' is accepted because the loop
      // then sees ')'.
      if (!consume(COMMA)) break;
    }
    myNoCompositeLiterals = saved;
    expect(RPAREN, "')'");
    done(m, PARAMETERS);
  }

  /**
   * Whether the parameters have names: some item of the list is a name followed by a type.
   */
  private boolean parametersAreNamed() {
    // Scans ahead without consuming anything, and tracks nesting so that identifiers inside
    // brackets or braces do not count. For (a int) it finds a followed by int and answers true;
    // for (int, string) every identifier is followed by ',' or ')', and for (pkg.T) by '.', so it
    // answers false.
    int depth = 0;
    boolean itemStart = true;
    for (int i = 0; ; i++) {
      IElementType type = la(i);
      if (type == null) return false;
      if (type == LPAREN || type == LBRACK || type == LBRACE) depth++;
      else if (type == RPAREN || type == RBRACK || type == RBRACE) {
        // A closing token at depth zero is the ')' of the list itself, which ends the scan.
        if (depth-- == 0) return false;
      }
      else if (depth == 0 && type == COMMA) {
        itemStart = true;
        continue;
      }
      else if (depth == 0 && itemStart && type == IDENTIFIER) {
        IElementType next = la(i + 1);
        if (next != COMMA && next != RPAREN && next != DOT) return true;
      }
      itemStart = false;
    }
  }

  // Types.

  private boolean parseType() {
    // When the token starts no type, the marker is dropped and false is returned with nothing
    // consumed, so callers can try another parse.
    IElementType type = b.getTokenType();
    Marker m = b.mark();
    if (type == IDENTIFIER) {
      parseTypeReference();
      done(m, TYPE);
    }
    else if (type == LPAREN) {
      b.advanceLexer();
      if (!parseType()) b.error("Type expected");
      expect(RPAREN, "')'");
      done(m, PAR_TYPE);
    }
    else if (type == LBRACK) {
      b.advanceLexer();
      // [...] and [] have no length expression; any other length is an expression in which
      // composite literals are allowed again.
      if (!consume(TRIPLE_DOT) && !at(RBRACK)) parseExpressionIn(false);
      expect(RBRACK, "']'");
      if (!parseType()) b.error("Type expected");
      done(m, ARRAY_OR_SLICE_TYPE);
    }
    else if (type == STRUCT) {
      b.advanceLexer();
      // Struct fields may start with any type-start token, interface members only with a name or
      // '*'.
      parseMembers(this::parseFieldDeclaration, TYPE_START);
      done(m, STRUCT_TYPE);
    }
    else if (type == INTERFACE) {
      b.advanceLexer();
      parseMembers(this::parseMethodSpec, TokenSet.create(IDENTIFIER, MUL));
      done(m, INTERFACE_TYPE);
    }
    else if (type == MUL) {
      b.advanceLexer();
      if (!parseType()) b.error("Type expected");
      done(m, POINTER_TYPE);
    }
    else if (type == FUNC) {
      b.advanceLexer();
      parseSignature();
      done(m, FUNCTION_TYPE);
    }
    else if (type == MAP) {
      b.advanceLexer();
      expect(LBRACK, "'['");
      if (!parseType()) b.error("Type expected");
      expect(RBRACK, "']'");
      if (!parseType()) b.error("Type expected");
      done(m, MAP_TYPE);
    }
    else if (type == CHAN || type == ARROW && la(1) == CHAN) {
      // Handles both <-chan T, where the arrow comes first and is followed by chan, and chan<- T,
      // where chan comes first and may be followed by an arrow.
      if (consume(ARROW)) b.advanceLexer();
      else {
        b.advanceLexer();
        consume(ARROW);
      }
      if (!parseType()) b.error("Type expected");
      done(m, CHANNEL_TYPE);
    }
    else {
      m.drop();
      return false;
    }
    return true;
  }

  private void parseTypeReference() {
    Marker reference = b.mark();
    b.advanceLexer();
    done(reference, TYPE_REFERENCE_EXPRESSION);
    // A '.' followed by a name turns pkg into the qualified reference pkg.T, whose outer element
    // wraps the inner one through precede.
    if (at(DOT) && la(1) == IDENTIFIER) {
      Marker qualified = reference.precede();
      b.advanceLexer();
      b.advanceLexer();
      done(qualified, TYPE_REFERENCE_EXPRESSION);
    }
  }

  /**
   * The braced members of a struct or an interface, each ended by a semicolon.
   */
  private void parseMembers(Runnable member, TokenSet starts) {
    if (!expect(LBRACE, "'{'")) return;
    parseItems(BLOCK_END, () -> {
      if (!starts.contains(b.getTokenType())) return false;
      member.run();
      return true;
    }, "Member expected");
    expect(RBRACE, "'}'");
  }

  private void parseFieldDeclaration() {
    Marker m = b.mark();
    IElementType next = la(1);
    // An embedded field: a type with no field name in front of it, as in T, *T, pkg.T or T `tag`;
    // an identifier followed by a type starts named fields instead.
    if (!at(IDENTIFIER) || next == DOT || next == SEMICOLON || next == SEMICOLON_SYNTHETIC || next == RBRACE || STRINGS.contains(next) || next == null) {
      Marker anonymous = b.mark();
      Marker pointer = at(MUL) ? b.mark() : null;
      if (pointer != null) b.advanceLexer();
      // A type literal is taken too, so that the annotator can tell it is no type name.
      if (!at(IDENTIFIER)) {
        if (!parseType()) b.error("Type name expected");
      }
      else {
        Marker type = b.mark();
        parseTypeReference();
        done(type, TYPE);
      }
      // A leading '*' and the type after it are wrapped together in a POINTER_TYPE inside the
      // anonymous definition.
      if (pointer != null) done(pointer, POINTER_TYPE);
      done(anonymous, ANONYMOUS_FIELD_DEFINITION);
    }
    else {
      parseDefinitions(FIELD_DEFINITION);
      if (!parseType()) b.error("Type expected");
    }
    // A string after the field is its tag, kept as a TAG around a STRING_LITERAL.
    if (STRINGS.contains(b.getTokenType())) {
      Marker tag = b.mark();
      token(STRING_LITERAL);
      done(tag, TAG);
    }
    done(m, FIELD_DECLARATION);
  }

  private void parseMethodSpec() {
    Marker m = b.mark();
    // name(...) is a method; a bare name, possibly qualified, is an embedded interface.
    if (at(IDENTIFIER) && la(1) == LPAREN) {
      b.advanceLexer();
      parseSignature();
    }
    else if (at(IDENTIFIER)) {
      parseTypeReference();
    }
    else {
      b.error("Method expected");
    }
    done(m, METHOD_SPEC);
  }

  // Statements.

  private void parseBlock() {
    Marker m = b.mark();
    // Without '{' no BLOCK element is created, and only the error remains.
    if (!expect(LBRACE, "'{'")) {
      m.drop();
      return;
    }
    // A block clears the header flag, so T{} inside the body of an if is a composite literal
    // again.
    boolean saved = myNoCompositeLiterals;
    myNoCompositeLiterals = false;
    parseStatements(false);
    myNoCompositeLiterals = saved;
    expect(RBRACE, "'}'");
    done(m, BLOCK);
  }

  /**
   * Statements up to "}" (or, in a case clause, up to the next case).
   */
  private void parseStatements(boolean inClause) {
    parseItems(inClause ? CLAUSE_END : BLOCK_END, this::parseStatement, "Statement expected");
  }

  private boolean parseStatement() {
    IElementType type = b.getTokenType();
    if (type == VAR || type == CONST || type == TYPE_) {
      Marker m = b.mark();
      parseDeclaration();
      done(m, DECLARATION_STATEMENT);
    }
    else if (type == GO || type == DEFER) {
      Marker m = b.mark();
      b.advanceLexer();
      if (!parseExpression()) b.error("Expression expected");
      done(m, type == GO ? GO_STATEMENT : DEFER_STATEMENT);
    }
    else if (type == RETURN) {
      Marker m = b.mark();
      b.advanceLexer();
      // A return with no values ends at a semicolon, '}' or the end of the file.
      if (!atSemicolon() && !at(RBRACE) && !b.eof()) parseExpressionList();
      done(m, RETURN_STATEMENT);
    }
    else if (type == BREAK || type == CONTINUE || type == GOTO) {
      Marker m = b.mark();
      b.advanceLexer();
      // A label is optional after break and continue but required after goto.
      if (at(IDENTIFIER)) token(LABEL_REF);
      else if (type == GOTO) b.error("Label expected");
      done(m, type == BREAK ? BREAK_STATEMENT : type == CONTINUE ? CONTINUE_STATEMENT : GOTO_STATEMENT);
    }
    else if (type == FALLTHROUGH) {
      Marker m = b.mark();
      b.advanceLexer();
      done(m, FALLTHROUGH_STATEMENT);
    }
    else if (type == LBRACE) {
      parseBlock();
    }
    else if (type == IF) {
      parseIf();
    }
    else if (type == SWITCH) {
      parseSwitch();
    }
    else if (type == SELECT) {
      parseSelect();
    }
    else if (type == FOR) {
      parseFor();
    }
    else if (type == IDENTIFIER && la(1) == COLON) {
      Marker m = b.mark();
      token(LABEL_DEFINITION);
      b.advanceLexer();
      // The labeled statement may be empty, as in L: just before '}'.
      if (!atSemicolon() && !at(RBRACE)) parseStatement();
      done(m, LABELED_STATEMENT);
    }
    else {
      return parseSimpleStatement();
    }
    return true;
  }

  /**
   * Looks ahead without consuming for names separated by commas and then ':=', as in a, b := f().
   */
  private boolean atShortVarDeclaration() {
    int i = 0;
    if (la(i) != IDENTIFIER) return false;
    for (i = 1; la(i) == COMMA && la(i + 1) == IDENTIFIER; i += 2) ;
    return la(i) == VAR_ASSIGN;
  }

  private boolean parseSimpleStatement() {
    Marker m = b.mark();
    if (atShortVarDeclaration()) {
      Marker declaration = b.mark();
      parseDefinitions(VAR_DEFINITION);
      // Consumes the ':=' that the lookahead found.
      b.advanceLexer();
      parseExpressionList();
      done(declaration, SHORT_VAR_DECLARATION);
      done(m, SIMPLE_STATEMENT);
      return true;
    }
    // The expressions are marked first as a left-hand list; the marker is kept or dropped once the
    // next token shows which statement this is.
    Marker left = b.mark();
    if (!parseExpressionList()) {
      left.drop();
      m.drop();
      return false;
    }
    if (ASSIGN_OPERATORS.contains(b.getTokenType())) {
      done(left, LEFT_HAND_EXPR_LIST);
      token(ASSIGN_OP);
      parseExpressionList();
      done(m, ASSIGNMENT_STATEMENT);
    }
    else if (at(PLUS_PLUS) || at(MINUS_MINUS)) {
      left.drop();
      b.advanceLexer();
      done(m, INC_DEC_STATEMENT);
    }
    else if (at(ARROW)) {
      left.drop();
      b.advanceLexer();
      if (!parseExpression()) b.error("Expression expected");
      done(m, SEND_STATEMENT);
    }
    else {
      // A plain expression statement, such as the call f(x), still gets a LEFT_HAND_EXPR_LIST
      // around its expressions.
      done(left, LEFT_HAND_EXPR_LIST);
      done(m, SIMPLE_STATEMENT);
    }
    return true;
  }

  /**
   * Tries an init statement before ";" in an if or switch header; without the ";" the header
   * is parsed again as what follows. An if keeps it before a new line or another expression too,
   * for the annotator to report.
   */
  private void parseInitStatement(boolean ifHeader) {
    // An empty init, as in if ; x {, is just the ';'.
    if (consume(SEMICOLON)) return;
    Marker rollback = b.mark();
    // For if x > 0 { the statement x > 0 is followed by '{', so it is rolled back and reparsed as
    // the condition; for if v := f(); v { the ';' keeps it.
    if (parseSimpleStatement() && (at(SEMICOLON) || ifHeader && !at(LBRACE))) {
      rollback.drop();
      if (atSemicolon()) b.advanceLexer();
    }
    else {
      rollback.rollbackTo();
    }
  }

  private void parseIf() {
    Marker m = b.mark();
    b.advanceLexer();
    boolean saved = myNoCompositeLiterals;
    // In the header a '{' must open the block: in if x == T { the T stays a reference, and the '{'
    // starts the body.
    myNoCompositeLiterals = true;
    parseInitStatement(true);
    if (!parseExpression()) b.error("Condition expected");
    myNoCompositeLiterals = saved;
    parseBlock();
    if (at(ELSE)) {
      Marker elseStatement = b.mark();
      b.advanceLexer();
      // An else if recurses into parseIf, so the nested IF_STATEMENT sits inside the
      // ELSE_STATEMENT.
      if (at(IF)) parseIf();
      else parseBlock();
      done(elseStatement, ELSE_STATEMENT);
    }
    done(m, IF_STATEMENT);
  }

  /**
   * Whether ahead, before the "{" of the body, stands ".(type)".
   */
  private boolean atTypeSwitchGuard() {
    // Scans without consuming and stops at a '{' or semicolon at depth zero; it matches '.', '('
    // and type in a row, as in switch v := x.(type) {.
    int depth = 0;
    for (int i = 0; ; i++) {
      IElementType type = la(i);
      if (type == null || depth == 0 && (type == LBRACE || type == SEMICOLON || type == SEMICOLON_SYNTHETIC)) return false;
      if (type == LPAREN || type == LBRACK || type == LBRACE) depth++;
      else if (type == RPAREN || type == RBRACK || type == RBRACE) depth--;
      else if (type == TYPE_ && la(i - 1) == LPAREN && la(i - 2) == DOT) return true;
    }
  }

  private void parseSwitch() {
    Marker m = b.mark();
    b.advanceLexer();
    boolean saved = myNoCompositeLiterals;
    myNoCompositeLiterals = true;
    if (!at(LBRACE)) parseInitStatement(false);
    // Detected before parsing so the guard can be built as a TYPE_SWITCH_GUARD: v := x.(type)
    // yields a VAR_DEFINITION v followed by the unary expression x.(type).
    boolean typeSwitch = !at(LBRACE) && atTypeSwitchGuard();
    if (typeSwitch) {
      Marker guard = b.mark();
      if (at(IDENTIFIER) && la(1) == VAR_ASSIGN) {
        token(VAR_DEFINITION);
        b.advanceLexer();
      }
      if (!parseUnary()) b.error("Expression expected");
      done(guard, TYPE_SWITCH_GUARD);
    }
    else if (!at(LBRACE)) {
      parseExpression();
    }
    myNoCompositeLiterals = saved;
    parseClauses(typeSwitch ? TYPE_CASE_CLAUSE : EXPR_CASE_CLAUSE, () -> {
      b.advanceLexer();
      // The head parser first consumes 'case'; type switch cases then list types, and expression
      // switch cases list expressions.
      if (typeSwitch) parseTypeList();
      else parseExpressionList();
    });
    done(m, typeSwitch ? TYPE_SWITCH_STATEMENT : EXPR_SWITCH_STATEMENT);
  }

  /**
   * The braced clauses of a switch or select: "case", whose head the given parser reads from the
   * keyword on, or "default", then ':' and the statements.
   */
  private void parseClauses(IElementType clauseType, Runnable caseHead) {
    if (!expect(LBRACE, "'{'")) return;
    // Any token other than case, default or '}' between clauses is skipped one at a time as an
    // error.
    while (!b.eof() && !at(RBRACE)) {
      if (!at(CASE) && !at(DEFAULT)) {
        skipAsError("'case' or 'default' expected");
        continue;
      }
      Marker clause = b.mark();
      if (at(CASE)) caseHead.run();
      else b.advanceLexer();
      expect(COLON, "':'");
      parseStatements(true);
      done(clause, clauseType);
    }
    expect(RBRACE, "'}'");
  }

  private void parseTypeList() {
    Marker list = b.mark();
    if (!parseType()) b.error("Type expected");
    boolean several = false;
    while (consume(COMMA)) {
      several = true;
      if (!parseType()) b.error("Type expected");
    }
    // A TYPE_LIST is built only for two or more types; a single type stays directly in the clause.
    if (several) done(list, TYPE_LIST);
    else list.drop();
  }

  private void parseSelect() {
    Marker m = b.mark();
    b.advanceLexer();
    parseClauses(COMM_CLAUSE, () -> {
      Marker commCase = b.mark();
      b.advanceLexer();
      parseCommunication();
      done(commCase, COMM_CASE);
    });
    done(m, SELECT_STATEMENT);
  }

  private void parseCommunication() {
    Marker m = b.mark();
    // v, ok := <-ch becomes a RECV_STATEMENT with definitions and v = <-ch one without; ch <- v
    // becomes a SEND_STATEMENT, and a bare <-ch also counts as a receive.
    if (atShortVarDeclaration()) {
      parseDefinitions(VAR_DEFINITION);
      b.advanceLexer();
      if (!parseExpression()) b.error("Expression expected");
      done(m, RECV_STATEMENT);
      return;
    }
    parseExpressionList();
    if (consume(ASSIGN)) {
      if (!parseExpression()) b.error("Expression expected");
      done(m, RECV_STATEMENT);
    }
    else if (consume(ARROW)) {
      if (!parseExpression()) b.error("Expression expected");
      done(m, SEND_STATEMENT);
    }
    else {
      done(m, RECV_STATEMENT);
    }
  }

  /**
   * Whether the header of a for statement holds the given token before its body.
   */
  private boolean headerHas(IElementType token) {
    // Scans the header without consuming and stops at a '{' or newline semicolon at depth zero; an
    // explicit ';' does not stop it, so for i := 0; i < n; i++ { finds SEMICOLON, and for k, v :=
    // range m { finds RANGE.
    int depth = 0;
    for (int i = 0; ; i++) {
      IElementType type = la(i);
      if (type == null || depth == 0 && (type == LBRACE || type == SEMICOLON_SYNTHETIC)) return false;
      if (depth == 0 && type == token) return true;
      if (type == LPAREN || type == LBRACK || type == LBRACE) depth++;
      else if (type == RPAREN || type == RBRACK || type == RBRACE) depth--;
    }
  }

  private void parseFor() {
    Marker m = b.mark();
    b.advanceLexer();
    boolean saved = myNoCompositeLiterals;
    myNoCompositeLiterals = true;
    // Four shapes: an endless loop, a range clause, a three-part clause, or else a single
    // condition.
    if (at(LBRACE)) {
      // for { ... }
    }
    else if (headerHas(RANGE)) {
      Marker range = b.mark();
      // range may stand alone, as in for range ch {, or follow definitions (k, v :=) or assigned
      // expressions (k, v =).
      if (!at(RANGE)) {
        if (atShortVarDeclaration()) {
          parseDefinitions(VAR_DEFINITION);
          b.advanceLexer();
        }
        else {
          parseExpressionList();
          expect(ASSIGN, "'='");
        }
      }
      expect(RANGE, "'range'");
      if (!parseExpression()) b.error("Expression expected");
      done(range, RANGE_CLAUSE);
    }
    else if (headerHas(SEMICOLON)) {
      Marker clause = b.mark();
      // Each of the three parts may be empty, as in for ;; {.
      if (!at(SEMICOLON)) parseSimpleStatement();
      expect(SEMICOLON, "';'");
      if (!at(SEMICOLON)) parseExpression();
      expect(SEMICOLON, "';'");
      if (!at(LBRACE)) parseSimpleStatement();
      done(clause, FOR_CLAUSE);
    }
    else {
      parseExpression();
    }
    // Restored before the body, whose parseBlock clears the flag again anyway.
    myNoCompositeLiterals = saved;
    parseBlock();
    done(m, FOR_STATEMENT);
  }

  // Expressions.

  private boolean parseExpressionList() {
    if (!parseExpression()) return false;
    while (consume(COMMA)) {
      if (!parseExpression()) b.error("Expression expected");
    }
    return true;
  }

  private boolean parseExpression() {
    return parseBinary(0);
  }

  /**
   * Parses one expression under the given setting of the header flag, then restores the previous
   * value whatever the result.
   */
  private boolean parseExpressionIn(boolean noCompositeLiterals) {
    boolean saved = myNoCompositeLiterals;
    myNoCompositeLiterals = noCompositeLiterals;
    boolean result = parseExpression();
    myNoCompositeLiterals = saved;
    return result;
  }

  /**
   * Each level parses its operands at the next higher level and loops over its own operators, so a
   * || b && c becomes OR_EXPR(a, AND_EXPR(b, c)). Operators on one level associate to the left: a
   * - b - c gives ADD_EXPR(ADD_EXPR(a, b), c), because each finished marker is preceded by a new
   * one that becomes the next left operand.
   */
  private boolean parseBinary(int level) {
    if (level == BINARY_OPERATORS.length) return parseUnary();
    Marker left = b.mark();
    if (!parseBinary(level + 1)) {
      left.drop();
      return false;
    }
    while (BINARY_OPERATORS[level].contains(b.getTokenType())) {
      b.advanceLexer();
      // A missing right operand, as in a +, is reported, but the binary element is still built.
      if (!parseBinary(level + 1)) b.error("Expression expected");
      done(left, BINARY_EXPRESSIONS[level]);
      left = left.precede();
    }
    // The last preceding marker has no operator after it and is discarded.
    left.drop();
    return true;
  }

  private boolean parseUnary() {
    // '<-' followed by chan is a channel type, not a receive, so it is left to parseOperand.
    if (UNARY_OPERATORS.contains(b.getTokenType()) && !(at(ARROW) && la(1) == CHAN)) {
      Marker m = b.mark();
      b.advanceLexer();
      if (!parseUnary()) b.error("Expression expected");
      done(m, UNARY_EXPR);
      return true;
    }
    return parsePrimary();
  }

  /**
   * After the operand, selectors, type assertions, calls and index or slice suffixes are applied
   * in a loop, each wrapping what came before: f(x).y[0] becomes INDEX_OR_SLICE_EXPR around
   * REFERENCE_EXPRESSION around CALL_EXPR.
   */
  private boolean parsePrimary() {
    Marker m = b.mark();
    if (!parseOperand()) {
      m.drop();
      return false;
    }
    while (true) {
      if (at(DOT) && la(1) == IDENTIFIER) {
        b.advanceLexer();
        b.advanceLexer();
        done(m, REFERENCE_EXPRESSION);
      }
      else if (at(DOT) && la(1) == LPAREN) {
        b.advanceLexer();
        b.advanceLexer();
        // The keyword type is accepted in place of a type, as a type switch guard needs.
        if (!consume(TYPE_) && !parseType()) b.error("Type expected");
        expect(RPAREN, "')'");
        done(m, TYPE_ASSERTION_EXPR);
      }
      else if (at(LPAREN)) {
        parseArguments(false);
        done(m, CALL_EXPR);
      }
      else if (at(LBRACK)) {
        b.advanceLexer();
        boolean saved = myNoCompositeLiterals;
        myNoCompositeLiterals = false;
        if (!at(COLON)) parseExpression();
        // Up to two colons after the first index give a[i], a[i:j], a[:j] and the full slice
        // a[i:j:k]; each bound may be left out before ':' or ']'.
        for (int colons = 0; colons < 2 && consume(COLON); colons++) {
          if (!at(COLON) && !at(RBRACK)) parseExpression();
        }
        myNoCompositeLiterals = saved;
        expect(RBRACK, "']'");
        done(m, INDEX_OR_SLICE_EXPR);
      }
      else {
        break;
      }
      m = m.precede();
    }
    m.drop();
    return true;
  }

  /**
   * The arguments of a call; those of make and new start with a type.
   */
  private void parseArguments(boolean builtin) {
    Marker m = b.mark();
    b.advanceLexer();
    boolean saved = myNoCompositeLiterals;
    myNoCompositeLiterals = false;
    if (!at(RPAREN)) {
      // A value where make or new takes the type stays an argument, for the annotator to report.
      boolean first = builtin ? parseType() || parseExpression() : parseExpression();
      if (!first) b.error(builtin ? "Type expected" : "Expression expected");
      // A trailing comma before ')' ends the list, as in f(a, b,).
      while (consume(COMMA) && !at(RPAREN)) {
        if (!parseExpression()) b.error("Expression expected");
      }
      // A '...' after the last argument spreads a slice, as in f(xs...), and may itself be
      // followed by a comma.
      if (consume(TRIPLE_DOT)) consume(COMMA);
    }
    myNoCompositeLiterals = saved;
    expect(RPAREN, "')'");
    done(m, builtin ? BUILTIN_ARGUMENT_LIST : ARGUMENT_LIST);
  }

  private boolean parseOperand() {
    IElementType type = b.getTokenType();
    if (LITERALS.contains(type)) {
      token(LITERAL);
    }
    else if (STRINGS.contains(type)) {
      token(STRING_LITERAL);
    }
    else if (type == IDENTIFIER) {
      // With the header flag off, T{ and pkg.T{ start a composite literal of a named type; in if,
      // for and switch headers they stay references, so the '{' can open the body.
      if (!myNoCompositeLiterals && (la(1) == LBRACE || la(1) == DOT && la(2) == IDENTIFIER && la(3) == LBRACE)) {
        Marker literal = b.mark();
        Marker literalType = b.mark();
        parseTypeReference();
        done(literalType, TYPE);
        parseLiteralValue();
        done(literal, COMPOSITE_LIT);
      }
      else if (la(1) == LPAREN && ("make".equals(b.getTokenText()) || "new".equals(b.getTokenText()))) {
        Marker call = b.mark();
        token(REFERENCE_EXPRESSION);
        parseArguments(true);
        done(call, BUILTIN_CALL_EXPR);
      }
      else {
        token(REFERENCE_EXPRESSION);
      }
    }
    else if (type == LPAREN) {
      Marker m = b.mark();
      b.advanceLexer();
      if (!parseExpressionIn(false)) b.error("Expression expected");
      expect(RPAREN, "')'");
      done(m, PARENTHESES_EXPR);
    }
    else if (type == FUNC) {
      Marker m = b.mark();
      b.advanceLexer();
      parseSignature();
      if (at(LBRACE)) parseBlock();
      done(m, FUNCTION_LIT);
    }
    else if (type == LBRACK || type == MAP || type == STRUCT || type == CHAN || type == INTERFACE || type == ARROW) {
      Marker m = b.mark();
      parseType();
      if (at(LBRACE)) {
        parseLiteralValue();
        done(m, COMPOSITE_LIT);
      }
      else if (at(LPAREN)) {
        b.advanceLexer();
        if (!parseExpressionIn(false)) b.error("Expression expected");
        // An optional trailing comma inside the conversion parentheses.
        consume(COMMA);
        expect(RPAREN, "')'");
        done(m, CONVERSION_EXPR);
      }
      else {
        m.drop();
      }
    }
    else {
      return false;
    }
    return true;
  }

  private void parseLiteralValue() {
    Marker m = b.mark();
    b.advanceLexer();
    boolean saved = myNoCompositeLiterals;
    myNoCompositeLiterals = false;
    while (!b.eof() && !at(RBRACE)) {
      // An explicit ';' where an element should start, as in {1, ;}, is reported and skipped.
      if (atSemicolon()) {
        skipAsError("',' or '}' expected");
        continue;
      }
      Marker element = b.mark();
      Marker key = b.mark();
      // The key is a nested literal value, as the inner {1, 2} of [][]int{{1, 2}}, a field name
      // when an identifier is followed by ':', or any other expression, as for map keys.
      if (at(LBRACE)) parseLiteralValue();
      else if (at(IDENTIFIER) && la(1) == COLON) token(FIELD_NAME);
      else if (!parseExpression()) {
        key.drop();
        element.drop();
        skipAsError("Expression expected");
        continue;
      }
      // Only a ':' makes the first part a key; without it the same marker becomes the VALUE, so
      // {1, 2} has values only, while {Name: x} has a KEY holding a FIELD_NAME and a VALUE.
      if (at(COLON)) {
        done(key, KEY);
        b.advanceLexer();
        Marker value = b.mark();
        if (at(LBRACE)) parseLiteralValue();
        else if (!parseExpression()) b.error("Expression expected");
        done(value, VALUE);
      }
      else {
        done(key, VALUE);
      }
      done(element, ELEMENT);
      // A missing comma ends the list: in {1, 2 followed by a newline and '}', the synthetic
      // semicolon after 2 makes expect report the missing '}'.
      if (!consume(COMMA)) break;
    }
    myNoCompositeLiterals = saved;
    expect(RBRACE, "'}'");
    done(m, LITERAL_VALUE);
  }
}
