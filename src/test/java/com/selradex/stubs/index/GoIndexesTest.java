/*
 * Opens a two-file project and queries its indexes. It finds functions by name, methods by
 * "package.Type" of their receiver, type specs that embed a given type, and import paths and
 * aliases in both directions. It then looks up fmt.Println within the SDK's fmt package, which
 * shows that SDK sources are indexed too.
 */
package com.selradex.stubs.index;

import com.selradex.index.GoImportIndex;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPackage;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.sdk.GoSdkService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

class GoIndexesTest {
  @Test
  void indexesFindDeclarationsAndImports(@TempDir Path dir) throws IOException {
    Files.writeString(dir.resolve("a.go"), "package main\n\nimport (\n\t\"fmt\"\n\tstr \"strings\"\n)\n\n" +
                                           "type Base struct{}\n\nfunc (b *Base) Hello() string { return \"hi\" }\n\n" +
                                           "func main() { fmt.Println(str.ToUpper(helper())) }\n");
    Files.writeString(dir.resolve("b.go"), "package main\n\nimport _ \"os\"\n\n" +
                                           "type Derived struct {\n\t*Base\n\tname string\n}\n\ntype Other struct{ Base2 }\n\n" +
                                           "func helper() string { return \"x\" }\n");
    Project project = ProjectManager.getInstance().openProject(dir);
    GlobalSearchScope scope = GlobalSearchScope.projectScope(project);

    assertEquals(List.of("helper"), names(GoFunctionIndex.find("helper", project, scope, null)));
    // The key is the package name and the receiver type; Hello has the pointer receiver *Base and
    // is still found under main.Base.
    assertEquals(List.of("Hello"), names(GoMethodIndex.find("main.Base", project, scope, null)));
    VirtualFile a = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("a.go"));
    // Base is the only type declared in a.go, so it is at index 0.
    GoTypeSpec base = ((GoFile)PsiManager.getInstance(project).findFile(a)).getTypes().get(0);
    // Derived embeds *Base and is found; Other embeds Base2, another name, and is not.
    assertEquals(List.of("Derived"), names(GoTypeSpecInheritanceIndex.find(base, scope, null)));

    assertEquals(Set.of("strings"), GoImportIndex.getImportPathsByAlias(scope, "str"));
    // A blank import is indexed under the alias "_".
    assertEquals(Set.of("_"), GoImportIndex.getAliasesByImportPath(scope, "os"));
    // fmt is imported without an alias, so no alias is found for it.
    assertEquals(Set.of(), GoImportIndex.getAliasesByImportPath(scope, "fmt"));

    // The SDK's sources are indexed too.
    VirtualFile fmt = GoSdkService.getInstance(project).getSdk(null).getSrcDir().findChild("fmt");
    Collection<GoPackage> fmtPackage = GoPackage.in(PsiManager.getInstance(project).findDirectory(fmt), "fmt");
    assertEquals(List.of("Println"), names(GoFunctionIndex.find("Println", project, GoPackageUtil.packagesScope(fmtPackage), null)));
  }

  /**
   * Keeps the order the index returned, so the assertions compare ordered lists.
   */
  private static List<String> names(Collection<? extends GoNamedElement> elements) {
    return elements.stream().map(GoNamedElement::getName).collect(Collectors.toList());
  }
}
