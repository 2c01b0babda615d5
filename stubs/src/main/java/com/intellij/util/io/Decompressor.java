// Host stand-in (stubs/): unpacks archives. Tar reads plain or gzip-compressed tar files (ustar and
// PAX names, directories, files with their executable bit, symbolic links); entries may not leave
// the target directory.
package com.intellij.util.io;

import org.jetbrains.annotations.NotNull;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public abstract class Decompressor {
  public abstract void extract(@NotNull File outputDir) throws IOException;

  public static class Tar extends Decompressor {
    private final File mySource;

    public Tar(@NotNull File source) { mySource = source; }

    @Override public void extract(@NotNull File outputDir) throws IOException {
      Path target = outputDir.toPath().toAbsolutePath().normalize();
      try (InputStream raw = new BufferedInputStream(Files.newInputStream(mySource.toPath()))) {
        raw.mark(2);
        boolean gzip = raw.read() == 0x1f && raw.read() == 0x8b;
        raw.reset();
        DataInputStream in = new DataInputStream(gzip ? new GZIPInputStream(raw) : raw);
        byte[] header = new byte[512];
        String longName = null;
        while (true) {
          try {
            in.readFully(header);
          }
          catch (EOFException e) {
            break;
          }
          if (header[0] == 0) break;
          String name = longName != null ? longName : field(header, 345, 155).isEmpty() ? field(header, 0, 100) : field(header, 345, 155) + "/" + field(header, 0, 100);
          longName = null;
          long size = Long.parseLong("0" + field(header, 124, 12).trim(), 8);
          int mode = Integer.parseInt("0" + field(header, 100, 8).trim(), 8);
          char type = (char)header[156];
          byte[] content = new byte[(int)size];
          in.readFully(content);
          in.readFully(new byte[(int)((512 - size % 512) % 512)]);
          if (type == 'x' || type == 'L') {
            longName = type == 'L' ? new String(content, StandardCharsets.UTF_8).replace("\0", "") : paxPath(content);
            continue;
          }
          if (type == 'g') continue;
          Path path = target.resolve(name).normalize();
          if (!path.startsWith(target)) throw new IOException("Entry outside the target directory: " + name);
          if (type == '5') {
            Files.createDirectories(path);
          }
          else if (type == '2') {
            Files.createDirectories(path.getParent());
            Files.deleteIfExists(path);
            Files.createSymbolicLink(path, Path.of(field(header, 157, 100)));
          }
          else if (type == '0' || type == 0) {
            Files.createDirectories(path.getParent());
            Files.write(path, content);
            // Of the mode only the execute bits count here: any one of them makes the file
            // executable for owner, group and others, while the platform applies the entry's
            // permission bits as given.
            if ((mode & 0111) != 0) setExecutable(path);
          }
        }
      }
    }

    private static String field(byte[] header, int offset, int length) {
      int end = offset;
      while (end < offset + length && header[end] != 0) end++;
      return new String(header, offset, end - offset, StandardCharsets.UTF_8);
    }

    /** The path record of a PAX header ("LEN path=NAME\n"), or null. */
    private static String paxPath(byte[] content) {
      for (String record : new String(content, StandardCharsets.UTF_8).split("\n")) {
        int keyStart = record.indexOf(' ') + 1;
        if (record.startsWith("path=", keyStart)) return record.substring(keyStart + "path=".length());
      }
      return null;
    }

    private static void setExecutable(Path path) throws IOException {
      try {
        Set<PosixFilePermission> permissions = EnumSet.copyOf(Files.getPosixFilePermissions(path));
        permissions.addAll(EnumSet.of(PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.GROUP_EXECUTE, PosixFilePermission.OTHERS_EXECUTE));
        Files.setPosixFilePermissions(path, permissions);
      }
      catch (UnsupportedOperationException e) {
        path.toFile().setExecutable(true, false);
      }
    }
  }
}
