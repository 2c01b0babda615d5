package com.selradex.dlv.location;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps the file names Delve knows (the program's sources as it was built: on another machine, in a
 * container, or with -trimpath as "module/path/file.go") to local files and back. A remote file is the
 * local file of that path, else the file under a local root at the longest tail of the remote path; a local
 * file is the remote file whose path ends with the most of its path.
 */
public class DlvPositionConverter {
  private final List<VirtualFile> myRoots;
  private final Set<String> myRemotePaths;
  private final Map<String, VirtualFile> myLocalFiles = new ConcurrentHashMap<>();

  /** roots: the local directories the sources lie under; remotePaths: with forward slashes. */
  DlvPositionConverter(@NotNull List<VirtualFile> roots, @NotNull Set<String> remotePaths) {
    myRoots = roots;
    myRemotePaths = remotePaths;
  }

  @Nullable
  public VirtualFile toLocalFile(@NotNull String remotePath) {
    VirtualFile cached = myLocalFiles.get(remotePath);
    if (cached != null && cached.isValid()) return cached;
    VirtualFile file = findLocalFile(remotePath);
    if (file != null) myLocalFiles.put(remotePath, file);
    return file;
  }

  @Nullable
  private VirtualFile findLocalFile(@NotNull String remotePath) {
    VirtualFile file = remotePath.startsWith("/") ? LocalFileSystem.getInstance().findFileByPath(remotePath) : null;
    if (file != null) return file;
    List<String> segments = segments(remotePath);
    for (int start = 0; start < segments.size(); start++) {
      String tail = String.join("/", segments.subList(start, segments.size()));
      for (VirtualFile root : myRoots) {
        VirtualFile candidate = root.findFileByRelativePath(tail);
        if (candidate != null && !candidate.isDirectory()) return candidate;
      }
    }
    return null;
  }

  /**
   * The remote path that maps back to the file; among several, the one sharing the longest tail with the
   * file's path, then the shortest. Null when none does.
   */
  @Nullable
  public String toRemotePath(@NotNull VirtualFile file) {
    List<String> local = segments(file.getPath());
    String best = null;
    int bestCommon = 0;
    for (String remotePath : myRemotePaths) {
      List<String> remote = segments(remotePath);
      int common = 0;
      while (common < local.size() && common < remote.size() &&
             local.get(local.size() - 1 - common).equals(remote.get(remote.size() - 1 - common))) {
        common++;
      }
      boolean better = common > bestCommon || common == bestCommon && common > 0 && remotePath.length() < best.length();
      if (better && file.equals(toLocalFile(remotePath))) {
        best = remotePath;
        bestCommon = common;
      }
    }
    return best;
  }

  @NotNull
  private static List<String> segments(@NotNull String path) {
    List<String> segments = new ArrayList<>(Arrays.asList(path.split("/")));
    segments.removeIf(String::isEmpty);
    return segments;
  }
}
