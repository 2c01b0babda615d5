/*
 * Runs find usages for a Go method, and can also collect references to the base methods it
 * overrides. The overridesBase flag chosen by the factory presets both the custom dialog and the
 * default options. When the options ask for base methods and indexes are ready,
 * processElementUsages first runs the super-method search, turning each reference to each base
 * method it finds into a usage. It then continues with the ordinary search for the method itself,
 * and a false result from the processor at any point stops the search.
 */
package com.selradex.usages;

import com.selradex.go.GoGotoUtil;
import com.selradex.go.GoSuperMethodSearch;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedSignatureOwner;
import com.intellij.find.findUsages.AbstractFindUsagesDialog;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.ReadActionProcessor;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GoMethodFindUsagesHandler extends GoFindUsagesHandler {
  @NotNull private final PsiElement myElement;
  private final boolean myOverridesBase;

  GoMethodFindUsagesHandler(@NotNull PsiElement element, boolean overridesBase) {
    super(element);
    myElement = element;
    myOverridesBase = overridesBase;
  }

  @Override
  @NotNull
  public AbstractFindUsagesDialog getFindUsagesDialog(boolean isSingleFile, boolean toShowInNewTab, boolean mustOpenInNewTab) {
    if (!(myElement instanceof GoMethodDeclaration)) {
      return super.getFindUsagesDialog(isSingleFile, toShowInNewTab, mustOpenInNewTab);
    }
    return new GoMethodFindUsagesDialog(myElement, myOverridesBase, toShowInNewTab, mustOpenInNewTab, isSingleFile, this);
  }

  @Override
  public boolean processElementUsages(@NotNull PsiElement element, @NotNull Processor<UsageInfo> processor, @NotNull FindUsagesOptions options) {
    // The super-method search is skipped in dumb mode, while indexes are unavailable, so only the
    // ordinary search runs even when base methods were requested.
    if (!DumbService.isDumb(getProject()) && element instanceof GoMethodDeclaration && options instanceof GoMethodFindUsagesOptions && ((GoMethodFindUsagesOptions)options).findBaseMethods) {
      GoMethodDeclaration method = (GoMethodDeclaration)element;
      // A false result means the consumer asked to stop, so the ordinary search below is skipped
      // as well.
      if (!ReadAction.compute(() -> GoSuperMethodSearch.GO_SUPER_METHOD_SEARCH.execute(GoGotoUtil.param(method), createFindBaseProcessor(options, processor)))) return false;
    }
    return super.processElementUsages(element, processor, options);
  }

  @NotNull
  private static Processor<GoNamedSignatureOwner> createFindBaseProcessor(@NotNull final FindUsagesOptions options,
                                                                          @NotNull final Processor<UsageInfo> processor) {
    final Processor<PsiReference> refProcessor = createRefProcessor(processor);
    Processor<GoNamedSignatureOwner> result = method -> {
      SearchScope scope = options.searchScope;
      // When usages are unchecked, each base method is passed over and true keeps the super search
      // going. Otherwise its references within options.searchScope, with the access scope ignored,
      // go to refProcessor, and a false from it ends the search.
      if (!options.isUsages) return true;
      //noinspection SSBasedInspection
      return ReferencesSearch.search(new ReferencesSearch.SearchParameters(method, scope, true, options.fastTrack)).forEach(refProcessor);
    };
    return result;
  }

  @NotNull
  private static Processor<PsiReference> createRefProcessor(@NotNull final Processor<UsageInfo> processor) {
    return new ReadActionProcessor<PsiReference>() {
      @Override
      public boolean processInReadAction(@NotNull PsiReference ref) {
        TextRange rangeInElement = ref.getRangeInElement();
        // Each reference becomes a usage that covers only its text range inside the referring
        // element and is built under a read action. The false marks it as a code usage rather than
        // a non-code one.
        return processor.process(new UsageInfo(ref.getElement(), rangeInElement.getStartOffset(), rangeInElement.getEndOffset(), false));
      }
    };
  }

  @NotNull
  @Override
  public FindUsagesOptions getFindUsagesOptions(@Nullable DataContext dataContext) {
    // Base-method search in the options starts preset from the factory's answer, and the data
    // context is not used.
    return new GoMethodFindUsagesOptions(getProject(), myOverridesBase);
  }
}
