/*
 * Builds the identifier index for GoLanguage files from the words scanner of that language's
 * find-usages provider. It also tells the prebuilt-index base class where prebuilt data lives.
 * getIndexRoot picks that location by how the plugin is installed, and the stub provider shares
 * it.
 */
package com.selradex.usages

import com.selradex.GoLanguage
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.index.PrebuiltIndexAwareIdIndexer
import com.intellij.lang.findUsages.FindUsagesProvider
import com.intellij.lang.findUsages.LanguageFindUsages
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.extensions.PluginId
import com.intellij.psi.impl.cache.impl.id.IdIndexer
import com.intellij.psi.impl.cache.impl.id.IdTableBuilding
import com.intellij.util.indexing.FileContent

import java.io.File

class GoIdIndexer : PrebuiltIndexAwareIdIndexer() {
  /**
   * Looked up on every access rather than stored.
   */
  private val myFindUsagesProvider: FindUsagesProvider
    get() = LanguageFindUsages.INSTANCE.forLanguage(GoLanguage.INSTANCE)

  private fun createIndexer(): IdIndexer {
    // A provider without a words scanner makes this throw.
    return IdTableBuilding.createDefaultIndexer(myFindUsagesProvider.wordsScanner!!)
  }

  override fun getDirName() = "go"

  /**
   * A fresh indexer is built for each file's content.
   */
  override fun idIndexMap(inputData: FileContent) = createIndexer().map(inputData)

  override fun indexRoot() = getIndexRoot()

  companion object {
    fun getIndexRoot(): File {
      // Throws if no plugin with this id is loaded.
      val plugin = PluginManagerCore.getPlugin(PluginId.getId("org.jetbrains.plugins.go"))!!
      // A bundled plugin reads from the preinstalled plugins path, giving <preinstalled>/go/index.
      // An installed one reads from the user plugins path.
      val plugins = if (plugin.isBundled) {
        // internal runs prefer locally built stubs when they are present
        if (ApplicationManager.getApplication().isInternal && File(PathManager.getHomePath() + "/out/go-stubs").exists()) {
          PathManager.getHomePath() + "/out/go-stubs"
        } else {
          PathManager.getPreInstalledPluginsPath()
        }
      } else {
        PathManager.getPluginsPath()
      }
      return File(plugins, "go/index")
    }
  }
}
