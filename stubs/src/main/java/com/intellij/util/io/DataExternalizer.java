// Host stand-in (stubs/): how an index stores its values. The stand-in's indexes live in memory and
// keep values as they are, so nothing is written.
package com.intellij.util.io;

public interface DataExternalizer<Data> {
}
