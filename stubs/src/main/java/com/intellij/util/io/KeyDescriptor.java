// Host stand-in (stubs/): how an index stores its keys; in memory the keys' own equals/hashCode serve.
package com.intellij.util.io;

public interface KeyDescriptor<T> extends DataExternalizer<T> {
}
