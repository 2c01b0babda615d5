/*
 * Each call expression is checked in turn: its result must be unused and its types must include
 * the builtin error. The callee is then resolved and looked up in an exclusion list keyed by
 * import path and a name, which is "Type.Method" for methods. The visitor and exclude() share the
 * one exclusion list held by this inspection instance. An exclusion added through the quick fix
 * therefore silences later calls of the same callee.
 */
package com.selradex.inspections;

import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.quickfix.GoExcludeFromUnhandledInspectionQuickFix;
import com.selradex.quickfix.GoIgnoreExplicitlyQuickFix;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports calls whose error result is dropped: calls standing alone as statements, or run by go or
 * defer, that return an {@code error}. The callees the user excluded are not reported, nor, by
 * default, the print functions of fmt.
 */
public class GoUnhandledErrorResultInspection extends GoInspectionBase {
  /**
   * Each of these defaults is split at its last dot into path "fmt" and a bare name such as
   * "Print", the same form name() gives for a plain function.
   */
  private final GoFunctionDescriptors myExcluded = new GoFunctionDescriptors(ContainerUtil.set("fmt.Print", "fmt.Printf", "fmt.Println"));

  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitCallExpr(@NotNull GoCallExpr o) {
        super.visitCallExpr(o);
        // Both conditions must hold, so a call whose result is assigned, or one that returns no
        // error, is not reported.
        if (!GoUnusedCallResultInspection.isCallWithUnusedResult(o) || !returnsError(o)) return;
        GoReferenceExpression ref = GoPsiUtil.getCallReference(o);
        // A reference that does not resolve to a named signature leaves callee null; such a call
        // is still reported, but it can neither match an exclusion nor get the exclude fix.
        GoNamedSignatureOwner callee = ref != null ? ObjectUtils.tryCast(ref.resolve(), GoNamedSignatureOwner.class) : null;
        if (callee != null && myExcluded.contains(importPath(o, callee), name(callee))) return;
        List<LocalQuickFix> fixes = new ArrayList<>();
        // The explicit-ignore fix is offered only where the unused-result inspection says the call
        // can be assigned.
        if (GoUnusedCallResultInspection.canBeAssigned(o)) fixes.add(new GoIgnoreExplicitlyQuickFix(o));
        if (callee != null) fixes.add(new GoExcludeFromUnhandledInspectionQuickFix(o));
        holder.registerProblem(o, message("Unhandled error #loc"), fixes.toArray(LocalQuickFix.EMPTY_ARRAY));
      }
    };
  }

  private static boolean returnsError(@NotNull GoCallExpr call) {
    // The call's type is flattened into its list of types, so any error among several results
    // counts; for example, (int, error) is reported.
    return ContainerUtil.exists(GoTypeUtil.getListOfTypesFromTypeList(call.getGoType(null)), t -> GoPsiImplUtil.isBuiltinTypeNamed(t, "error"));
  }

  @NotNull
  private static String importPath(@NotNull GoCallExpr usage, @NotNull GoNamedSignatureOwner callee) {
    // A missing import path becomes "", so the key built here for the check matches the key stored
    // by exclude(), which uses this same helper.
    return StringUtil.notNullize(GoUnusedCallResultInspection.getImportPath(usage, callee));
  }

  /** The name of a function; "Type.Method" for a method. */
  @NotNull
  private static String name(@NotNull GoNamedSignatureOwner callee) {
    // For a method, the owner is the type spec of its receiver, which gives for example
    // "File.Close"; otherwise it is the nearest enclosing type spec, and without one the bare name
    // is used.
    GoTypeSpec owner = callee instanceof GoMethodDeclaration
                       ? GoPsiImplUtil.getTypeSpecFromReceiver(((GoMethodDeclaration)callee).getReceiver())
                       : PsiTreeUtil.getParentOfType(callee, GoTypeSpec.class);
    String name = StringUtil.notNullize(callee.getName());
    return owner != null ? owner.getName() + "." + name : name;
  }

  /** Stops reporting calls of the callee. */
  public void exclude(@NotNull GoCallExpr usage, @NotNull GoNamedSignatureOwner callee) {
    // Uses the same path and name helpers as the visitor check; adding a pair that is already
    // present does nothing.
    myExcluded.add(importPath(usage, callee), name(callee));
  }
}
