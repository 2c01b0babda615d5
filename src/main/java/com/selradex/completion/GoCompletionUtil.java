/*
 * Creates completion items for Go code (functions, methods, types, variables, fields, labels,
 * packages and directories) together with the renderers and insert handlers they use. Factories
 * bind each LookupElementBuilder to its PSI element by smart pointer. They store flags such as
 * import, resolve state, take-address and dereference as user data, and wrap the item with a
 * priority built from the constants below. The renderers and handlers in Lazy read that user data
 * back when an item is drawn or chosen. Handlers then edit the document: they add parentheses or
 * braces, prefix &, * or !, drop a redundant composite literal type, and append a composite
 * literal tail.
 */
package com.selradex.completion;

import com.selradex.GoIcons;
import com.selradex.GoTypes;
import com.selradex.codeInsight.imports.GoImport;
import com.selradex.codeInsight.imports.GoImportPackageQuickFix;
import com.selradex.inspections.GoRedundantTypeDeclInCompositeLit;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoConstDefinition;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoKey;
import com.selradex.psi.GoLabelDefinition;
import com.selradex.psi.GoMapType;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.GoValue;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.presentation.GoPresentationUtil;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.stubs.GoFieldDefinitionStub;
import com.selradex.util.GoUtil;
import com.intellij.codeInsight.AutoPopupController;
import com.intellij.codeInsight.TailType;
import com.intellij.codeInsight.completion.CompletionInitializationContext;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.completion.impl.CamelHumpMatcher;
import com.intellij.codeInsight.completion.util.ParenthesesInsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.LookupElementDecorator;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.lookup.LookupElementRenderer;
import com.intellij.featureStatistics.FeatureUsageTracker;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorFontType;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.TestModeFlags;
import com.intellij.util.FontUtil;
import com.intellij.util.ObjectUtils;

import java.awt.Font;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the priority constants and user data keys shared by the factory methods below and by the
 * handlers and renderers in Lazy.
 */
public class GoCompletionUtil {
  /**
   * Two base levels: items that fit the current context start at 35 and others at 5. Many public
   * priorities below are defined as one of these two, so changing either moves a whole group.
   */
  private static final int DEFAULT_SYMBOL_PRIORITY = 5;
  private static final int CONTEXT_SYMBOL_PRIORITY = 35;
  public static final int KEYWORD_PRIORITY = DEFAULT_SYMBOL_PRIORITY;
  public static final int CONTEXT_KEYWORD_PRIORITY = CONTEXT_SYMBOL_PRIORITY;
  /**
   * createFieldLookupElement uses 45 plus the options' delta when no priority is set, which puts
   * fields above plain context symbols at 35.
   */
  private static final int FIELD_PRIORITY = 45;
  public static final int FILL_ALL_FIELDS_PRIORITY = 47;
  public static final int FILL_FIELDS_PRIORITY = 46;
  public static final int INITIALIZE_WITH_ZERO_VALUE_FOR_TYPE_PRIORITY = 41;
  private static final int LABEL_PRIORITY = 45;
  /**
   * Starting value in calculatePackagePriority before shared path elements are added and
   * separators subtracted.
   */
  public static final int PACKAGE_PRIORITY = 39;
  public static final int NOT_IMPORTED_FUNCTION_PRIORITY = DEFAULT_SYMBOL_PRIORITY;
  public static final int FUNCTION_PRIORITY = CONTEXT_SYMBOL_PRIORITY;
  public static final int NOT_IMPORTED_VAR_PRIORITY = DEFAULT_SYMBOL_PRIORITY;
  public static final int VAR_PRIORITY = CONTEXT_SYMBOL_PRIORITY;
  public static final int NOT_IMPORTED_TYPE_PRIORITY = DEFAULT_SYMBOL_PRIORITY;
  public static final int TYPE_PRIORITY = CONTEXT_SYMBOL_PRIORITY;
  public static final int NOT_IMPORTED_TYPE_CONVERSION = DEFAULT_SYMBOL_PRIORITY;
  public static final int TYPE_CONVERSION = CONTEXT_SYMBOL_PRIORITY;
  /**
   * Added to a base priority when a symbol matches the expected type. The anonymous-type and
   * type-conversion deltas are 5 - 1 = 4, so on the same base they rank one below a matched named
   * symbol.
   */
  public static final int MATCHED_TYPE_SYMBOL_PRIORITY_DELTA = 5;
  public static final int MATCHED_ANONYMOUS_TYPE_DELTA = MATCHED_TYPE_SYMBOL_PRIORITY_DELTA - 1;
  public static final int MATCHED_TYPE_CONVERSION_PRIORITY_DELTA = MATCHED_ANONYMOUS_TYPE_DELTA;
  public static final int MATCHED_COMPOSITE_LITERAL_TYPE_PRIORITY_DELTA = 5;
  /**
   * Likewise, a matched nil gets 5 - 1 = 4, one below a matched composite literal type.
   */
  public static final int MATCHED_TYPE_NIL_PRIORITY_DELTA = MATCHED_COMPOSITE_LITERAL_TYPE_PRIORITY_DELTA - 1;
  public static final int RETURN_NOT_NIL_ERROR_DELTA = 5;
  public static final int COMMENT_OWNER_NAME_PRIORITY = 15;
  public static final int COMMENT_OWNER_DETAILS_PRIORITY = 10;
  public static final int COMMENT_PACKAGE_SYMBOLS_PRIORITY = 5;
  /**
   * Checked by isTypesEnabled only in unit test mode; while set through TestModeFlags, variable
   * type text and function tail text are left out.
   */
  public static final Key<Boolean> HIDE_TYPE_INFO_IN_TESTS = Key.create("GO_HIDE_TYPE_INFO_IN_TESTS");

  /**
   * Import attached to an item, or null; the renderers append its presentation to the tail text.
   */
  public static final Key<GoImport> GO_IMPORT_KEY = Key.create("GO_IMPORT_COMPLETION_KEY");
  /**
   * Resolve state taken from the options; VARIABLE_RENDERER passes it to getGoType when computing
   * the shown type.
   */
  private static final Key<ResolveState> COMPLETION_STATE_CONTEXT = Key.create("COMPLETION_STATE_CONTEXT_KEY");
  /**
   * These two flags are stored only when true, and isTakeAddress and isDereference treat an absent
   * key as false.
   */
  private static final Key<Boolean> TAKE_ADDRESS = Key.create("TAKE_ADDRESS");
  private static final Key<Boolean> DEREFERENCE = Key.create("DEREFERENCE");

  /**
   * As with any nested class, these static handlers and renderers are created when Lazy is first
   * initialized, not when the outer class is.
   */
  public static class Lazy {
    /**
     * Attached by createDirectoryLookupElement only to directories that contain no files.
     */
    private static final SingleCharInsertHandler DIR_INSERT_HANDLER = new SingleCharInsertHandler('/');
    /**
     * Attached by createPackageLookupElement only when the package is completed for a type.
     */
    private static final SingleCharInsertHandler PACKAGE_INSERT_HANDLER = new GoPackageInsertHandler();
    public static final InsertHandler<LookupElement> VARIABLE_OR_FUNCTION_INSERT_HANDLER = new InsertHandler<LookupElement>() {
      @Override
      public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
        // Computed before this handler edits the document, from the position of the completed
        // item.
        String tail = getCompositeLiteralElementTail(context.getFile(), context.getDocument(), context.getStartOffset());
        PsiElement e = item.getPsiElement();
        // A signature owner is called. A named element whose type is a function type is called
        // too, unless the item takes its address; then the function value itself is referenced and
        // only negation is considered.
        if (e instanceof GoSignatureOwner) {
          doInsert(context, item, ((GoSignatureOwner)e).getSignature());
          handleNegate(context, ((GoSignatureOwner)e).getResultType());
        }
        else if (e instanceof GoNamedElement) {
          GoType type = ((GoNamedElement)e).getGoType(null);
          if (type instanceof GoFunctionType && !isTakeAddress(item)) {
            doInsert(context, item, ((GoFunctionType)type).getSignature());
            handleNegate(context, ((GoFunctionType)type).getResultType());
          }
          else {
            handleNegate(context, type);
          }
        }
        // The prefix goes first because it shifts the tail offset by one, and the tail must land
        // after every other edit.
        addAddressOfOrDereferenceIfNeeded(context, item);
        insertTail(context, tail);
      }

      // A null signature counts as zero parameters, so the caret goes after "()". Any declaration,
      // even f(a, b int) with one declaration for two names, keeps the caret inside. Parameter
      // info pops up only when a signature exists.
      private void doInsert(InsertionContext context, @NotNull LookupElement item, @Nullable GoSignature signature) {
        int paramsCount = signature != null ? signature.getParameters().getParameterDeclarationList().size() : 0;
        InsertHandler<LookupElement> handler =
          paramsCount == 0 ? ParenthesesInsertHandler.NO_PARAMETERS : ParenthesesInsertHandler.WITH_PARAMETERS;
        handler.handleInsert(context, item);
        if (signature != null) {
          AutoPopupController.getInstance(context.getProject()).autoPopupParameterInfo(context.getEditor(), null);
        }
      }
    };

    /**
     * Handles completing a map key type. If the caret sits on the ']' of a map type, as in
     * map[stri|], it jumps past it, and when no value type follows yet the popup is scheduled
     * again for it.
     */
    public static final InsertHandler<LookupElement> TYPE_INSERT_HANDLER = (context, item) -> {
      Editor editor = context.getEditor();
      int offset = editor.getCaretModel().getOffset();
      PsiFile file = context.getFile().getOriginalFile();
      PsiElement at = file.findElementAt(offset);
      GoMapType mapType = ObjectUtils.tryCast(at != null ? at.getParent() : null, GoMapType.class);
      // at cannot be null here, because mapType could only be found through its parent.
      if (mapType != null && at.getNode().getElementType() == GoTypes.RBRACK) {
        editor.getCaretModel().moveToOffset(offset + 1);
        if (mapType.getValueType() == null) {
          AutoPopupController.getInstance(context.getProject()).scheduleAutoPopup(context.getEditor());
        }
      }
    };

    /**
     * For a type whose underlying type can head a composite literal, produces T{} or &T{}. For any
     * other type, produces a conversion T(...) followed by the composite literal tail.
     */
    public static final InsertHandler<LookupElement> TYPED_EXPRESSION_INSERT_HANDLER = (context, item) -> {
      PsiElement element = item.getPsiElement();
      if (element instanceof GoTypeSpec) {
        GoType specType = ((GoTypeSpec)element).getSpecType().getType();
        if (specType != null && GoPsiImplUtil.isValidLiteralType(specType.getUnderlyingType(element))) {
          addAddressOfOrDereferenceIfNeeded(context, item);
          // Read after the optional '&', which shifts start and tail by one, so this range covers
          // exactly the type name.
          int typeStart = context.getStartOffset();
          int typeEnd = context.getTailOffset();
          BracesInsertHandler.ONE_LINER.handleInsert(context, item);

          // Runs after the braces are inserted so the PSI holds a value to inspect; the range
          // still marks the type name because the braces go after it.
          deleteRedundantType(context, typeStart, typeEnd);
          if (specType instanceof GoStructType) {
            // A struct with no fields has nothing to fill, so the caret moves to the tail offset;
            // otherwise the popup is scheduled again to offer fields.
            if (((GoStructType)specType).getFieldDefinitions().isEmpty()) {
              context.getEditor().getCaretModel().moveToOffset(context.getTailOffset());
            }
            else {
              AutoPopupController.getInstance(context.getProject()).scheduleAutoPopup(context.getEditor());
            }
          }
        }
        else {
          String tail = getCompositeLiteralElementTail(context.getFile(), context.getDocument(), context.getStartOffset());
          // WITH_PARAMETERS leaves the caret inside the parentheses for the converted value.
          ParenthesesInsertHandler.WITH_PARAMETERS.handleInsert(context, item);
          insertTail(context, tail);
        }
      }
    };

    private static final FieldColonSpaceInsertHandler FIELD_DEFINITION_INSERT_HANDLER = new FieldColonSpaceInsertHandler() {
      @Override
      public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
        PsiFile file = context.getFile();
        if (!(file instanceof GoFile)) {
          return;
        }
        // Commit so findElementAt sees the inserted name in the PSI.
        context.commitDocument();
        int offset = context.getStartOffset();
        PsiElement at = file.findElementAt(offset);
        GoCompositeElement ref = PsiTreeUtil.getParentOfType(at, GoValue.class, GoReferenceExpression.class);
        if (ref instanceof GoReferenceExpression && ((GoReferenceExpression)ref).getQualifier() != null) {
          PsiElement psiElement = item.getPsiElement();
          if (psiElement instanceof GoFieldDefinition) {
            handleNegate(context, ((GoFieldDefinition)psiElement).getGoType(null));
          }
          addAddressOfOrDereferenceIfNeeded(context, item);
          return;
        }
        GoValue value = PsiTreeUtil.getParentOfType(at, GoValue.class);
        // A GoKey sibling before the value means the field name is on the value side of a key, so
        // nothing is added.
        if (value == null || PsiTreeUtil.getPrevSiblingOfType(value, GoKey.class) != null) {
          return;
        }
        super.handleInsert(context, item);
      }
    };

    /**
     * Shows &T for take-address items and the import in the tail; the icon and deprecation
     * strikeout are set only when isReal() is true.
     */
    private static final LookupElementRenderer<LookupElement> TYPE_RENDERER = new LookupElementRenderer<LookupElement>() {
      @Override
      public void renderElement(@NotNull LookupElement element, @NotNull LookupElementPresentation p) {
        PsiElement o = element.getPsiElement();
        if (!(o instanceof GoTypeSpec)) {
          return;
        }

        GoTypeSpec t = (GoTypeSpec)o;

        p.setItemText((isTakeAddress(element) ? "&" : "") + element.getLookupString());
        GoImport goImport = (GoImport)element.getUserData(GO_IMPORT_KEY);
        if (goImport != null) {
          p.setTailText(" " + GoImportPackageQuickFix.getImportPresentation(goImport), true);
        }

        if (p.isReal()) {
          p.setIcon(GoPsiImplUtil.getTypeSpecIcon(t));
          p.setStrikeout(t.isDeprecated());
        }
      }
    };

    /**
     * Item text is the name plus parameter list, type text the result, and tail the receiver or
     * interface plus import. Method declarations and interface method specs get the method icon,
     * everything else the function icon.
     */
    private static final LookupElementRenderer<LookupElement> FUNCTION_RENDERER = new LookupElementRenderer<LookupElement>() {
      @Override
      public void renderElement(@NotNull LookupElement element, @NotNull LookupElementPresentation p) {
        PsiElement o = element.getPsiElement();
        if (!(o instanceof GoNamedSignatureOwner)) {
          return;
        }
        GoNamedSignatureOwner f = (GoNamedSignatureOwner)o;
        Icon icon = f instanceof GoMethodDeclaration || f instanceof GoMethodSpec ? GoIcons.METHOD : GoIcons.FUNCTION;
        GoSignature signature = f.getSignature();
        GoParameters parameters = signature != null ? signature.getParameters() : null;
        String paramText = parameters == null ? "" : GoPresentationUtil.getParameterPresentation(parameters);
        GoResult result = signature != null ? signature.getResult() : null;

        p.setTypeText(GoPresentationUtil.getResultPresentation(result));
        p.setTailText(calcTailText(f, (GoImport)element.getUserData(GO_IMPORT_KEY)), true);
        p.setItemText(element.getLookupString() + paramText);

        if (p.isReal()) {
          p.setIcon(icon);
          p.setTypeGrayed(true);
          p.setStrikeout(f.isDeprecated());
        }
      }
    };

    private static final LookupElementRenderer<LookupElement> VARIABLE_RENDERER = new LookupElementRenderer<LookupElement>() {
      @Override
      public void renderElement(@NotNull LookupElement element, @NotNull LookupElementPresentation p) {
        PsiElement o = element.getPsiElement();
        if (!(o instanceof GoNamedElement)) {
          return;
        }

        GoNamedElement v = (GoNamedElement)o;
        // Type text comes from getGoType with the stored resolve state, and is empty while types
        // are disabled.
        GoType type = isTypesEnabled() ? v.getGoType((ResolveState)element.getUserData(COMPLETION_STATE_CONTEXT)) : null;
        String typeText = type != null ? type.getPresentationText() : "";
        String itemText = element.getLookupString();
        // Take-address shows &x with type *T, but an empty type stays empty. Dereference shows *x
        // and strips one leading '*', so *Foo becomes Foo.
        if (isTakeAddress(element)) {
          typeText = StringUtil.isNotEmpty(typeText) ? "*" + typeText : "";
          itemText = "&" + itemText;
        }
        else if (isDereference(element)) {
          typeText = typeText.startsWith("*") ? typeText.substring(1) : typeText;
          itemText = "*" + itemText;
        }

        // The first matching check wins. A function declaration shown here gets the variable icon,
        // and an element matching none gets no icon.
        Icon icon =
          v instanceof GoVarDefinition ? GoIcons.VARIABLE :
          v instanceof GoParamDefinition ? GoIcons.PARAMETER :
          v instanceof GoReceiver ? GoIcons.RECEIVER :
          v instanceof GoConstDefinition ? GoIcons.CONSTANT :
          v instanceof GoFunctionDeclaration ? GoIcons.VARIABLE :
          GoPsiImplUtil.isFieldDefinition(v) ? GoIcons.FIELD :
          null;

        p.setItemText(itemText);
        p.setTailText(calcTailTextForVariables(v, (GoImport)element.getUserData(GO_IMPORT_KEY)), true);
        p.setTypeText(typeText);

        if (p.isReal()) {
          p.setIcon(icon);
          p.setTypeGrayed(true);
          p.setStrikeout(v.isDeprecated());
        }
      }
    };

    /**
     * Puts '&' or '*' before the whole enclosing expression, not only the lookup string. Skips
     * this when that expression already sits in a unary expression with the same operator, as when
     * the user typed '&' before completing.
     */
    private static void addAddressOfOrDereferenceIfNeeded(@NotNull InsertionContext context, @NotNull LookupElement item) {
      boolean addressOf = isTakeAddress(item);
      boolean dereference = isDereference(item);
      if (!addressOf && !dereference) return;
      // Commit so the PSI includes the inserted lookup string before its expression is located.
      context.commitDocument();
      PsiElement at = context.getFile().findElementAt(context.getStartOffset());
      GoExpression expression = PsiTreeUtil.getParentOfType(at, GoExpression.class);
      if (expression == null) return;
      GoUnaryExpr unary = ObjectUtils.tryCast(expression.getParent(), GoUnaryExpr.class);
      if (unary != null && ((addressOf && unary.getBitAnd() != null) || (dereference && unary.getMul() != null))) return;
      int startOffset = context.getStartOffset();
      int tailOffset = context.getTailOffset();
      Document document = context.getEditor().getDocument();
      // The expression starts at or before the lookup string, so one inserted character moves the
      // lookup string right by one. Start and tail are moved to match: start 10 and tail 13 become
      // 11 and 14, so later steps see the real range.
      document.insertString(expression.getTextRange().getStartOffset(), addressOf ? "&" : "*");
      context.getOffsetMap().addOffset(CompletionInitializationContext.START_OFFSET, startOffset + 1);
      context.setTailOffset(tailOffset + 1);
    }

    /**
     * Removes the just-inserted type name when it heads an element value of a composite literal
     * and canOmitDeclarationType accepts it, given the literal's expected value type and the
     * value's own type.
     */
    private static void deleteRedundantType(@NotNull InsertionContext context, int typeStart, int typeEnd) {
      context.commitDocument();
      PsiElement at = context.getFile().findElementAt(typeStart);
      GoValue value = PsiTreeUtil.getParentOfType(at, GoValue.class);
      GoElement compositeElement = PsiTreeUtil.getParentOfType(value, GoElement.class);
      // The value must begin at the type name's token. With '&' in front, the value starts at '&',
      // the check fails and nothing is removed.
      if (value != null && compositeElement != null
          && value.getTextRange().getStartOffset() == at.getTextRange().getStartOffset()) {
        GoCompositeLit compositeLit = PsiTreeUtil.getParentOfType(compositeElement, GoCompositeLit.class);
        GoType compLitType = compositeLit != null ? GoTypeUtil.getExpectedValueType(compositeLit) : null;
        GoExpression valueExpression = value.getExpression();
        GoType elementType = valueExpression != null ? valueExpression.getGoType(null) : null;
        if (GoRedundantTypeDeclInCompositeLit.canOmitDeclarationType(compLitType, elementType, value)) {
          context.getDocument().deleteString(typeStart, typeEnd);
        }
      }
    }

    /**
     * When the item was chosen by typing '!' and its type is boolean, the '!' is not appended
     * after the name. It is inserted before the enclosing reference expression instead, turning ok
     * into !ok, or x.ok into !x.ok.
     */
    private static void handleNegate(@NotNull InsertionContext context, @Nullable GoType type) {
      if (context.getCompletionChar() == '!' && GoTypeUtil.isBoolean(type, context.getFile())) {
        context.setAddCompletionChar(false);
        context.commitDocument();
        PsiElement at = context.getFile().findElementAt(context.getStartOffset());
        GoReferenceExpression referenceExpression =
          PsiTreeUtil.getNonStrictParentOfType(at, GoReferenceExpression.class);
        if (referenceExpression != null) {
          FeatureUsageTracker.getInstance().triggerFeatureUsed("editing.completion.finishByExclamation");
          context.getDocument().insertString(referenceExpression.getTextRange().getStartOffset(), "!");
        }
      }
    }
  }

  /**
   * Always true outside unit test mode; in tests it is false while HIDE_TYPE_INFO_IN_TESTS is set.
   */
  private static boolean isTypesEnabled() {
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      return !TestModeFlags.is(HIDE_TYPE_INFO_IN_TESTS);
    }
    return true;
  }

  private GoCompletionUtil() {
    //avoid to instantiate utility class
  }

  /**
   * Keeps the result set's current prefix but swaps its matcher for the case-insensitive
   * camel-hump matcher from createPrefixMatcher.
   */
  @NotNull
  public static CompletionResultSet withCamelHumpPrefixMatcher(@NotNull CompletionResultSet resultSet) {
    return resultSet.withPrefixMatcher(createPrefixMatcher(resultSet.getPrefixMatcher().getPrefix()));
  }

  @NotNull
  public static PrefixMatcher createPrefixMatcher(@NotNull String prefix) {
    return new CamelHumpMatcher(prefix, false);
  }

  @NotNull
  public static LookupElement createFunctionOrMethodLookupElement(@NotNull GoNamedElement f, @NotNull GoLookupElementOptions options) {
    // A null lookup string becomes empty. The options' insert handler wins over the default, and
    // the priority comes from options.getPriority with FUNCTION_PRIORITY passed in.
    String lookupString = StringUtil.notNullize(options.getLookupString());
    LookupElementBuilder element = LookupElementBuilder.createWithSmartPointer(lookupString, f)
      .withRenderer(Lazy.FUNCTION_RENDERER)
      .withInsertHandler(ObjectUtils.notNull(options.getInsertHandler(), Lazy.VARIABLE_OR_FUNCTION_INSERT_HANDLER));
    element.putUserData(GO_IMPORT_KEY, options.getImport());
    double priority = options.getPriority(FUNCTION_PRIORITY);
    return PrioritizedLookupElement.withPriority(withAfterDotLookupString(element, lookupString), priority);
  }

  /**
   * Builds an arrow and the raw tail text while types are shown, then appends the import. With
   * types hidden the result is a space and the import, and it is null when there is neither text
   * nor import.
   */
  @Nullable
  private static String calcTailText(@Nullable GoSignatureOwner m, @Nullable GoImport goImport) {
    String result = null;
    if (isTypesEnabled()) {
      String text = calcRawTailText(m);
      Font font = EditorColorsManager.getInstance().getGlobalScheme().getFont(EditorFontType.PLAIN);
      result = StringUtil.isNotEmpty(text) ? " " + FontUtil.rightArrow(font) + " " + text : null;
    }

    if (goImport != null) {
      result = StringUtil.notNullize(result) + " " + GoImportPackageQuickFix.getImportPresentation(goImport);
    }
    return result;
  }

  /**
   * Gives the receiver type for a method declaration, the enclosing interface for an interface
   * method spec, and null when a method has no receiver type. Otherwise it gives an empty string,
   * which calcTailText treats as no tail.
   */
  @Nullable
  private static String calcRawTailText(@Nullable GoSignatureOwner m) {
    if (m instanceof GoMethodDeclaration) {
      GoType type = ((GoMethodDeclaration)m).getReceiverType();
      return type != null ? type.getPresentationText() : null;
    }
    if (m instanceof GoMethodSpec) {
      // getStubOrPsiParent reads the parent from the stub tree when one is available.
      PsiElement parent = PsiTreeUtil.getStubOrPsiParent(m);
      if (parent instanceof GoInterfaceType) {
        return ((GoInterfaceType)parent).getPresentationText();
      }
    }

    return "";
  }

  /**
   * Unlike variable items, a type item can carry the take-address flag but never the dereference
   * flag. Extra lookup strings from the options are added before the after-dot one.
   */
  @NotNull
  public static LookupElement createTypeLookupElement(@NotNull GoTypeSpec t, @NotNull GoLookupElementOptions options) {
    String lookupString = StringUtil.notNullize(options.getLookupString());
    LookupElementBuilder builder = LookupElementBuilder.createWithSmartPointer(lookupString, t)
      .withRenderer(Lazy.TYPE_RENDERER)
      .withInsertHandler(ObjectUtils.notNull(options.getInsertHandler(), Lazy.TYPE_INSERT_HANDLER));
    Set<String> otherLookupStrings = options.getOtherLookupStrings();
    if (otherLookupStrings != null) {
      builder = builder.withLookupStrings(otherLookupStrings);
    }
    if (options.isTakeAddress()) {
      builder.putUserData(TAKE_ADDRESS, true);
    }
    builder.putUserData(GO_IMPORT_KEY, options.getImport());
    double priority = options.getPriority(TYPE_PRIORITY);
    return PrioritizedLookupElement.withPriority(withAfterDotLookupString(builder, lookupString), priority);
  }

  /**
   * Adds extra lookup string "_" + the part of {@code lookup} after the dot, for matching by that part.
   */
  @NotNull
  private static LookupElementBuilder withAfterDotLookupString(@NotNull LookupElementBuilder builder, @NotNull String lookup) {
    // Example: fmt.Println gives Println and then println; fmt.Println does not start with
    // println, so _println is added. For a.A, the decapitalized a is a prefix of a.A, so the
    // original A is kept and _A is added.
    String substringAfterDot = GoUtil.substringAfter(lookup, '.');
    if (!substringAfterDot.isEmpty()) {
      String decapitalizedAfterDot = StringUtil.decapitalize(substringAfterDot);
      String extraLookupString = lookup.startsWith(decapitalizedAfterDot) ? substringAfterDot : decapitalizedAfterDot;
      return builder.withLookupString("_" + extraLookupString);
    }
    return builder;
  }

  @NotNull
  public static LookupElement createLabelLookupElement(@NotNull GoLabelDefinition l, @NotNull String lookupString, int priorityDif) {
    // Labels rank at LABEL_PRIORITY (45) plus the caller's difference.
    return PrioritizedLookupElement.withPriority(
      LookupElementBuilder.createWithSmartPointer(lookupString, l).withIcon(GoIcons.LABEL),
      LABEL_PRIORITY + priorityDif
    );
  }

  /**
   * Writes the default handler into the caller's options object when none is set, then builds an
   * ordinary type item from those options.
   */
  @NotNull
  public static LookupElement createTypedExpressionLookupElement(@NotNull GoTypeSpec t, @NotNull GoLookupElementOptions options) {
    if (options.getInsertHandler() == null) {
      options.setInsertHandler(Lazy.TYPED_EXPRESSION_INSERT_HANDLER);
    }
    return createTypeLookupElement(t, options);
  }

  /**
   * Fills in lookup string, handler and priority on the caller's options only where missing; a
   * delta of 5, for example, gives 45 + 5 = 50.
   */
  @NotNull
  public static LookupElement createFieldLookupElement(@NotNull GoFieldDefinition field, @NotNull GoLookupElementOptions options) {
    if (StringUtil.isEmpty(options.getLookupString())) {
      options.setLookupString(field.getName());
    }
    if (options.getInsertHandler() == null) {
      options.setInsertHandler(Lazy.FIELD_DEFINITION_INSERT_HANDLER);
    }
    if (options.getPriority() == null) {
      options.setPriority(FIELD_PRIORITY + options.getPriorityDelta());
    }
    return createVariableLikeLookupElement(field, options);
  }

  /**
   * No default insert handler is applied here, so a null handler from the options leaves the item
   * without one.
   */
  @NotNull
  public static LookupElement createVariableLikeLookupElement(@NotNull GoNamedElement v, @NotNull GoLookupElementOptions options) {
    String lookupString = StringUtil.notNullize(options.getLookupString());
    LookupElementBuilder element = LookupElementBuilder.createWithSmartPointer(lookupString, v)
      .withRenderer(Lazy.VARIABLE_RENDERER).withInsertHandler(options.getInsertHandler());

    element.putUserData(GO_IMPORT_KEY, options.getImport());
    ResolveState state = options.getResolveState();
    if (state != null) {
      element.putUserData(COMPLETION_STATE_CONTEXT, state);
    }
    if (options.isTakeAddress()) {
      element.putUserData(TAKE_ADDRESS, true);
    }
    if (options.isDereference()) {
      element.putUserData(DEREFERENCE, true);
    }
    double priority = options.getPriority(VAR_PRIORITY);
    LookupElement result = PrioritizedLookupElement.withPriority(withAfterDotLookupString(element, lookupString), priority);
    // Variable-like items are offered in the automatic popup too.
    return new LookupElementDecorator<LookupElement>(result) {
      @Override
      public boolean isWorthShowingInAutoPopup() {
        return true;
      }
    };
  }

  /**
   * A field's tail names its owning type, such as an arrow and Point, and ignores the import. A
   * constant with known text shows " = text" plus the import. Anything else shows the import or
   * nothing.
   */
  @Nullable
  private static String calcTailTextForVariables(@NotNull GoNamedElement v, @Nullable GoImport goImport) {
    if (v instanceof GoFieldDefinition) {
      GoFieldDefinitionStub stub = (GoFieldDefinitionStub)((GoFieldDefinition)v).getStub();
      // Uses the stub's parent chain when the field has a stub, and searches PSI parents
      // otherwise.
      GoTypeSpec spec = stub != null ? stub.getParentStubOfType(GoTypeSpec.class) : PsiTreeUtil.getParentOfType(v, GoTypeSpec.class);
      String typeName = spec != null ? spec.getName() : null;
      Font font = EditorColorsManager.getInstance().getGlobalScheme().getFont(EditorFontType.PLAIN);
      return StringUtil.isNotEmpty(typeName) ? " " + FontUtil.rightArrow(font) + " " + typeName : null;
    }
    if (v instanceof GoConstDefinition) {
      String text = GoPsiImplUtil.findConstText((GoConstDefinition)v);
      if (text != null) {
        return " = " + text + (goImport != null ? " " + GoImportPackageQuickFix.getImportPresentation(goImport) : "");
      }
    }
    return goImport != null ? " " + GoImportPackageQuickFix.getImportPresentation(goImport) : null;
  }

  /**
   * Builds a plain string item when there is no valid PSI element to navigate to.
   */
  @NotNull
  public static LookupElement createPackageLookupElement(@NotNull String importPath,
                                                         @Nullable String contextImportPath,
                                                         @Nullable PsiElement navigable,
                                                         boolean forType) {
    return PrioritizedLookupElement.withPriority(
      (navigable == null || !navigable.isValid()
       ? LookupElementBuilder.create(importPath)
       : LookupElementBuilder.create(navigable, importPath))
        .withLookupString(importPath.substring(Math.max(0, importPath.lastIndexOf('/'))))
        .withIcon(GoIcons.PACKAGE)
        .withInsertHandler(forType ? Lazy.PACKAGE_INSERT_HANDLER : null),
      calculatePackagePriority(importPath, contextImportPath)
    );
  }

  /**
   * Calculates {@link PrioritizedLookupElement} priority for a given Golang {@code importPath} in a package located in {@code contextImportPath}.
   * Each leading path element shared by {@code importPath} and {@code contextImportPath} raises the result by one,
   * each <code>/</code> and <code>.</code> character in {@code importPath} lowers it by one.
   */
  public static int calculatePackagePriority(@NotNull String importPath, @Nullable String currentPath) {
    // Example: a/b/c in context a/b/d shares a and b, so 39 + 2 = 41, minus two slashes gives 39.
    // github.com/u/p in context x/y shares nothing, giving 39 - 2 - 1 = 36.
    int priority = PACKAGE_PRIORITY;
    if (StringUtil.isNotEmpty(currentPath)) {
      String[] givenSplit = importPath.split("/");
      String[] contextSplit = currentPath.split("/");
      int i = 0;
      // The loop has no body: priority rises once per equal leading element and stops at the first
      // difference or the shorter path's end.
      for (; i < contextSplit.length && i < givenSplit.length && contextSplit[i].equals(givenSplit[i]); priority++, i++) {
      }
    }
    return priority - StringUtil.countChars(importPath, '/') - StringUtil.countChars(importPath, '.');
  }

  /**
   * Extracts Golang import path from {@code context}: the first import path of a directory,
   * or the import path of the containing Go file.
   */
  @Nullable
  public static String getContextImportPath(@Nullable PsiElement context, boolean vendoringEnabled) {
    // Null for a null context and for any file that is not a Go file.
    if (context == null) return null;
    if (context instanceof PsiDirectory) {
      return GoPackageUtil.findFirstImportPath((PsiDirectory)context, vendoringEnabled);
    }
    PsiFile file = context.getContainingFile();
    return file instanceof GoFile ? ((GoFile)file).getImportPath(vendoringEnabled) : null;
  }

  @NotNull
  public static LookupElementBuilder createDirectoryLookupElement(@NotNull PsiDirectory dir) {
    return LookupElementBuilder.createWithSmartPointer(dir.getName(), dir)
      .withIcon(GoIcons.DIRECTORY)
      .withInsertHandler(dir.getFiles().length == 0 ? Lazy.DIR_INSERT_HANDLER : null);
  }

  /**
   * Compares by identity: flags are stored as autoboxed true, which is Boolean.TRUE, and an absent
   * key yields null, read as false.
   */
  private static boolean isTakeAddress(@NotNull LookupElement item) {
    return item.getUserData(TAKE_ADDRESS) == Boolean.TRUE;
  }

  private static boolean isDereference(@NotNull LookupElement item) {
    return item.getUserData(DEREFERENCE) == Boolean.TRUE;
  }

  public static boolean isAtElementValueWithNewLineCheap(@NotNull InsertionContext context) {
    return isAtElementValueWithNewLineCheap(context.getFile(), context.getDocument(), context.getStartOffset());
  }

  /**
   * True only when the token at offset is a composite literal element value and
   * GoUtil.isBeforeNewLine holds at its end in the document text.
   */
  public static boolean isAtElementValueWithNewLineCheap(@NotNull PsiFile file, @NotNull Document document, int offset) {
    PsiElement element = file.findElementAt(offset);
    if (GoPsiUtil.isCompositeLiteralElementValue(element)) {
      int endOffset = element.getTextRange().getEndOffset();
      CharSequence text = document.getImmutableCharSequence();
      return GoUtil.isBeforeNewLine(text, endOffset);
    }
    return false;
  }

  /**
   * Chooses what to type after a completed composite literal element. It is empty unless the value
   * is a direct child of an element and GoUtil.isBeforeNewLine holds at the value's end.
   */
  @NotNull
  public static String getCompositeLiteralElementTail(@NotNull PsiFile file, @NotNull Document document, int offset) {
    PsiElement position = file.findElementAt(offset);
    GoValue value = PsiTreeUtil.getParentOfType(position, GoValue.class);
    GoElement element = value != null ? ObjectUtils.tryCast(value.getParent(), GoElement.class) : null;
    if (element == null) {
      return "";
    }
    int endOffset = value.getTextRange().getEndOffset();
    if (!GoUtil.isBeforeNewLine(document.getImmutableCharSequence(), endOffset)) {
      return "";
    }
    // Something, such as a key, precedes the value within its element, so ',' ends the element.
    if (element.getTextRange().getStartOffset() != value.getTextRange().getStartOffset()) {
      return ",";
    }
    // A value that starts its element is a key in a map literal, so it gets ": "; in other
    // literals it gets ",".
    return GoTypeUtil.isMapCompositeLiteralElement(element) ? ": " : ",";
  }

  /**
   * Inserts each tail character in order at the context's tail offset through TailType.insertChar;
   * an empty tail inserts nothing.
   */
  private static void insertTail(@NotNull InsertionContext context, @NotNull String tail) {
    for (int i = 0; i < tail.length(); i++) {
      TailType.insertChar(context.getEditor(), context.getTailOffset(), tail.charAt(i));
    }
  }
}
