// Host stand-in (stubs/): a change of a file. The stand-in reads the disk afresh each time and keeps
// no file system of its own, so it reports no changes: no event is ever made.
package com.intellij.openapi.vfs.newvfs.events;

public abstract class VFileEvent {
}
