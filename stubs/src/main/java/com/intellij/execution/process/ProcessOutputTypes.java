// Host stand-in (stubs/): the kinds of process output: the process's stdout and stderr, and the
// host's own messages (SYSTEM).
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public interface ProcessOutputTypes {
  Key<Object> STDOUT = Key.create("stdout");
  Key<Object> STDERR = Key.create("stderr");
  Key<Object> SYSTEM = Key.create("system");
}
