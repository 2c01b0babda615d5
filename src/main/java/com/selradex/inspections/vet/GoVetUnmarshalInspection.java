/*
 * Reports calls to the standard-library decoders whose output argument is neither a pointer nor an
 * interface. The covered decoders are Unmarshal in encoding/json and encoding/xml, Decoder.Decode
 * in json, xml and gob, and Decoder.DecodeElement in xml. The visitor resolves each call to its
 * declaration, and getOutputArgumentIndex chooses which argument receives the decoded value. The
 * underlying type of that argument then decides whether to register a problem, with a quick fix
 * that prepends '&' when the argument is addressable.
 */
package com.selradex.inspections.vet;

import com.selradex.inspections.GoInspectionUtil;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoResolvable;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.quickfix.GoReplaceExpressionQuickFix;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;

import java.util.Optional;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class GoVetUnmarshalInspection extends GoInspectionBase {
  /**
   * Matching a name alone is not enough; the resolved declaration must also live in one of the SDK
   * packages listed below.
   */
  @NonNls private static final String UNMARSHAL_FUNCTION_NAME = "Unmarshal";
  @NonNls private static final String DECODE_METHOD_NAME = "Decode";
  @NonNls private static final String DECODER_TYPE_NAME = "Decoder";
  @NonNls private static final String DECODE_ELEMENT_METHOD_NAME = "DecodeElement";
  @NonNls private static final String ENCODING_JSON_PACKAGE = "encoding/json";
  @NonNls private static final String ENCODING_XML_PACKAGE = "encoding/xml";
  @NonNls private static final String ENCODING_GOB_PACKAGE = "encoding/gob";

  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitCallExpr(@NotNull GoCallExpr call) {
        super.visitCallExpr(call);

        // Resolves the called function; an unresolved reference or a target that is not a function
        // or method declaration gives null, and the call is ignored.
        GoFunctionOrMethodDeclaration callee = Optional.of(call)
          .map(GoPsiUtil::getCallReference)
          .map(GoResolvable::resolve)
          .map(e -> ObjectUtils.tryCast(e, GoFunctionOrMethodDeclaration.class))
          .orElse(null);
        if (callee == null) return;

        // For example, json.Unmarshal(data, v) gives 1, so v is checked; dec.Decode(v) gives 0. An
        // unknown callee gives -1.
        int index = getOutputArgumentIndex(callee, call);
        GoExpression outputArgument = GoPsiUtil.getByIndex(call.getArgumentList().getExpressionList(), index);
        // The underlying type is taken in the context of the call, so `type T struct{}` reduces to
        // a struct and is reported, while `type P *T` reduces to a pointer and passes.
        GoType type = Optional.ofNullable(outputArgument)
          .map(a -> a.getGoType(null))
          .map(t -> t.getUnderlyingType(call))
          .orElse(null);
        // Pointers and interfaces can receive decoded data; a type that cannot be computed
        // produces no report.
        if (type == null || type instanceof GoPointerType || type instanceof GoInterfaceType) return;

        GoInspectionMessage message = message("go.inspection.problem.unmarshal.argument.must.be.a.pointer");
        // The '&' fix is offered only where the address can be taken: a variable v becomes &v,
        // while an argument like f() gets the warning without a fix.
        if (GoExpressionUtil.canTakeAddressOf(outputArgument)) {
          holder.registerProblem(outputArgument, message, GoReplaceExpressionQuickFix.prependAmpersandQuickFix(outputArgument));
        }
        else {
          holder.registerProblem(outputArgument, message);
        }
      }
    };
  }

  // Index of the argument that receives the decoded value, or -1 if the callee is not a known decoding function
  private static int getOutputArgumentIndex(@NotNull GoFunctionOrMethodDeclaration declaration, @NotNull PsiElement context) {
    // Unmarshal must be a top-level function, not a method, and takes the target as its second
    // argument (data first).
    if (declaration instanceof GoFunctionDeclaration && UNMARSHAL_FUNCTION_NAME.equals(declaration.getName()) &&
        GoInspectionUtil.isInSdkPackage(declaration, ENCODING_JSON_PACKAGE, ENCODING_XML_PACKAGE)) {
      return 1;
    }
    // Because && binds tighter than ||, this accepts either Decode on a Decoder from json, xml or
    // gob, or DecodeElement on a Decoder from xml only; both take the target first.
    if (declaration instanceof GoMethodDeclaration &&
        (DECODE_METHOD_NAME.equals(declaration.getName()) &&
         receiverIsDecoder((GoMethodDeclaration)declaration, context) &&
         GoInspectionUtil.isInSdkPackage(declaration, ENCODING_JSON_PACKAGE, ENCODING_XML_PACKAGE, ENCODING_GOB_PACKAGE) ||
         DECODE_ELEMENT_METHOD_NAME.equals(declaration.getName()) &&
         receiverIsDecoder((GoMethodDeclaration)declaration, context) &&
         GoInspectionUtil.isInSdkPackage(declaration, ENCODING_XML_PACKAGE))) {
      return 0;
    }
    return -1;
  }

  /**
   * Strips a pointer receiver such as *Decoder and resolves it to its type spec; only the type
   * name is compared here, since the package is checked by the caller.
   */
  private static boolean receiverIsDecoder(@NotNull GoMethodDeclaration declaration, @NotNull PsiElement context) {
    GoTypeSpec receiverTypeDeclaration = Optional.of(declaration)
      .map(GoMethodDeclaration::getReceiverType)
      .map(GoPsiImplUtil::unwrapPointerIfNeeded)
      .map(type -> type.resolve(context))
      .map(e -> ObjectUtils.tryCast(e, GoTypeSpec.class))
      .orElse(null);
    return receiverTypeDeclaration != null && DECODER_TYPE_NAME.equals(receiverTypeDeclaration.getName());
  }
}
