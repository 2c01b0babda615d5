// Host stand-in (stubs/): the files on disk, one VirtualFile per path.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public class LocalFileSystem extends VirtualFileSystem {
  private static final LocalFileSystem INSTANCE = new LocalFileSystem();
  private final Map<Path, LocalFile> myFiles = new ConcurrentHashMap<>();

  public static LocalFileSystem getInstance() { return INSTANCE; }

  @Override public VirtualFile findFileByPath(@NotNull String path) { return findFileByNioFile(Path.of(path)); }
  public VirtualFile findFileByIoFile(@NotNull File file) { return findFileByNioFile(file.toPath()); }

  public VirtualFile findFileByNioFile(@NotNull Path path) {
    Path normalized = path.toAbsolutePath().normalize();
    return Files.exists(normalized) ? myFiles.computeIfAbsent(normalized, LocalFile::new) : null;
  }

  private final class LocalFile extends VirtualFile {
    private final Path myPath;

    LocalFile(Path path) { myPath = path; }

    @NotNull @Override public String getName() {
      Path name = myPath.getFileName();
      return name == null ? "/" : name.toString();
    }
    @NotNull @Override public String getPath() { return myPath.toString(); }
    @Override public VirtualFile getParent() { return myPath.getParent() == null ? null : findFileByNioFile(myPath.getParent()); }
    @Override public boolean isDirectory() { return Files.isDirectory(myPath); }
    /**
     * The disk is checked on each call, so if a file is deleted and a new one made at the same
     * path, the same object turns valid again; in the IDE a deleted VirtualFile stays invalid and
     * the new file gets a new object.
     */
    @Override public boolean isValid() { return Files.exists(myPath); }
    @Override public boolean isInLocalFileSystem() { return true; }
    @Override public boolean isWritable() { return Files.isWritable(myPath); }

    @Override public long getLength() {
      try {
        return Files.size(myPath);
      }
      catch (IOException e) {
        return 0;
      }
    }
    @NotNull @Override public Path toNioPath() { return myPath; }

    @Override public long getTimeStamp() {
      try {
        return Files.getLastModifiedTime(myPath).toMillis();
      }
      catch (IOException e) {
        return 0;
      }
    }

    @Override public VirtualFile[] getChildren() {
      if (!isDirectory()) return EMPTY_ARRAY;
      try (Stream<Path> children = Files.list(myPath)) {
        return children.sorted().map(LocalFileSystem.this::findFileByNioFile).toArray(VirtualFile[]::new);
      }
      catch (IOException e) {
        return EMPTY_ARRAY;
      }
    }

    @Override public byte @NotNull [] contentsToByteArray() throws IOException { return Files.readAllBytes(myPath); }
    @Override public void setBinaryContent(byte @NotNull [] content) throws IOException { Files.write(myPath, content); }
  }

  /** The stand-in's files read the disk each time, so a refresh only runs the callback. */
  public void refreshIoFiles(@NotNull Iterable<? extends File> files, boolean async, boolean recursive, @Nullable Runnable onFinish) {
    if (onFinish != null) onFinish.run();
  }
}
