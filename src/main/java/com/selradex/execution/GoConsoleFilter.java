package com.selradex.execution;

import com.intellij.execution.filters.Filter;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the Go file positions in a run's output ("./main.go:12:5", "/src/a/b.go:7", as compiler errors and
 * panics print them) into links to the files; relative paths are taken from the working directory.
 */
public class GoConsoleFilter implements Filter {
  private static final Pattern POSITION = Pattern.compile("((?:[\\w.\\-]*/)*[\\w.\\-]+\\.go):(\\d+)(?::(\\d+))?");

  private final Project myProject;
  private final String myWorkingDirectoryUrl;

  /** The module does not change where the files are looked for. */
  public GoConsoleFilter(@NotNull Project project, @Nullable Module module, @Nullable String workingDirectoryUrl) {
    myProject = project;
    myWorkingDirectoryUrl = workingDirectoryUrl;
  }

  @Nullable
  @Override
  public Result applyFilter(@NotNull String line, int entireLength) {
    List<ResultItem> items = new ArrayList<>();
    int lineStart = entireLength - line.length();
    Matcher matcher = POSITION.matcher(line);
    while (matcher.find()) {
      String path = matcher.group(1);
      String url = path.startsWith("/") ? "file://" + path : myWorkingDirectoryUrl != null ? myWorkingDirectoryUrl + "/" + path : null;
      VirtualFile file = url != null ? VirtualFileManager.getInstance().findFileByUrl(url) : null;
      if (file != null && !file.isDirectory()) {
        items.add(new ResultItem(lineStart + matcher.start(), lineStart + matcher.end(), p -> new OpenFileDescriptor(myProject, file).navigate(true)));
      }
    }
    return items.isEmpty() ? null : new Result(items);
  }
}
