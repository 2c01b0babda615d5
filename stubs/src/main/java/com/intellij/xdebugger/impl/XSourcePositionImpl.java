// Host stand-in (stubs/): a 0-based line of a file; the offset is that of the line's start.
package com.intellij.xdebugger.impl;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.XSourcePosition;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Holds a file and a 0-based line. The offset is worked out from the file's text each time it is
 * asked for.
 */
public class XSourcePositionImpl implements XSourcePosition {
  private final VirtualFile myFile;
  private final int myLine;

  public XSourcePositionImpl(@NotNull VirtualFile file, int line) {
    myFile = file;
    myLine = line;
  }

  @Override public int getLine() { return myLine; }

  @NotNull @Override public VirtualFile getFile() { return myFile; }

  @Override
  public int getOffset() {
    try {
      // Reads the saved bytes as UTF-8 rather than the editor's document, so edits that are not
      // saved are not seen here. A read error gives offset 0.
      String text = new String(myFile.contentsToByteArray(), StandardCharsets.UTF_8);
      int offset = 0;
      for (int line = 0; line < myLine; line++) {
        offset = text.indexOf('\n', offset) + 1;
        if (offset == 0) return text.length();
      }
      return offset;
    }
    catch (IOException e) {
      return 0;
    }
  }

  @Override public String toString() { return myFile.getName() + ":" + (myLine + 1); }
}
