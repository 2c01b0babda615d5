/*
 * Points prebuilt stub loading at the "go" directory under GoIdIndexer's index root, with stub
 * version 70.
 */
package com.selradex.stubs

import com.selradex.usages.GoIdIndexer
import com.intellij.psi.stubs.PlatformPrebuiltStubsProviderBase

import java.io.File

class GoPrebuiltStubsProvider : PlatformPrebuiltStubsProviderBase() {
  override fun getStubVersion() = 70
  override fun getDirName() = "go"
  override fun indexRoot(): File = GoIdIndexer.getIndexRoot()
}
