package com.selradex.dlv.protocol;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;
import com.selradex.dlv.DlvSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A call of Delve's JSON-RPC API v2 ("RPCServer.&lt;Method&gt;") whose result is a T. The message is written
 * into its buffer when the request is made; the command processor adds the call id when it sends it.
 */
public abstract class DlvRequest<T> {
  private static final Gson GSON = new Gson();
  /** Delve's scope "the current goroutine". */
  private static final long CURRENT_GOROUTINE = -1;

  private final Buffer myBuffer;
  private final String myResultKey;
  private final Type myResultType;

  /**
   * resultKey: the field of Delve's result object that holds the T, or null when the whole object is the T;
   * resultType: null when the result is not read.
   */
  private DlvRequest(@NotNull String method, @NotNull Map<String, Object> params, @Nullable String resultKey, @Nullable Type resultType) {
    String message = "{\"method\":\"RPCServer." + method + "\",\"params\":[" + GSON.toJson(params) + "]";
    myBuffer = new Buffer(message.getBytes(StandardCharsets.UTF_8));
    myResultKey = resultKey;
    myResultType = resultType;
  }

  /** The message without its id and closing brace. */
  @NotNull
  public Buffer getBuffer() {
    return myBuffer;
  }

  /** Reads the T out of the "result" of Delve's answer. */
  @Nullable
  public T readResult(@Nullable JsonElement result) {
    if (myResultType == null || result == null || result instanceof JsonNull) return null;
    JsonElement value = myResultKey != null ? result.getAsJsonObject().get(myResultKey) : result;
    return GSON.fromJson(value, myResultType);
  }

  @NotNull
  private static Map<String, Object> params(Object... keysAndValues) {
    Map<String, Object> params = new LinkedHashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) params.put((String)keysAndValues[i], keysAndValues[i + 1]);
    return params;
  }

  @NotNull
  private static Map<String, Object> scope(long goroutineId, int frameId) {
    return params("GoroutineID", goroutineId, "Frame", frameId);
  }

  /** The bytes of a request message until they are sent; released then, or when the request is dropped. */
  public static final class Buffer {
    private volatile byte[] myBytes;

    private Buffer(byte @NotNull [] bytes) {
      myBytes = bytes;
    }

    /** The message, or null once released. */
    public byte @Nullable [] getBytes() {
      return myBytes;
    }

    public void release() {
      myBytes = null;
    }
  }

  /** How much of a value Delve loads: pointers followed, nesting, string length, elements and fields. */
  public static final class DlvLoadConfig {
    @SuppressWarnings("unused") private final boolean FollowPointers = true;
    private int MaxVariableRecurse = 1;
    @SuppressWarnings("unused") private final int MaxStringLen = 512;
    private int MaxArrayValues = 64;
    @SuppressWarnings("unused") private final int MaxStructFields = -1;

    @NotNull
    public DlvLoadConfig setMaxVariableRecurse(int maxVariableRecurse) {
      MaxVariableRecurse = maxVariableRecurse;
      return this;
    }

    @NotNull
    public DlvLoadConfig setMaxArrayValues(int maxArrayValues) {
      MaxArrayValues = maxArrayValues;
      return this;
    }
  }

  /** The state; blocking waits until the program stops, non-blocking answers at once while it runs. */
  public static final class State extends DlvRequest<DlvApi.DebuggerState> {
    public State() {
      this(false);
    }

    public State(boolean nonBlocking) {
      super("State", params("NonBlocking", nonBlocking), "State", DlvApi.DebuggerState.class);
    }
  }

  /**
   * continue, next, step, stepOut, halt, rewind …: answered with the state once the program stops again (a
   * halt stops a running continue, which then answers too).
   */
  public static final class Command extends DlvRequest<DlvApi.DebuggerState> {
    public Command(@NotNull String name) {
      super("Command", params("name", name), "State", DlvApi.DebuggerState.class);
    }

    private Command(@NotNull String expression, long goroutineId, @NotNull DlvLoadConfig config) {
      super("Command", params("name", "call", "Expr", expression, "GoroutineID", goroutineId, "ReturnInfoLoadConfig", config),
            "State", DlvApi.DebuggerState.class);
    }

    /** Calls a function in the goroutine; its results come as the current thread's return values. */
    @NotNull
    public static Command call(@NotNull String expression, long goroutineId, @NotNull DlvLoadConfig config) {
      return new Command(expression, goroutineId, config);
    }
  }

  /** A breakpoint at a 1-based line of a file (as Delve names the file), stopping only when condition holds. */
  public static final class CreateBreakpoint extends DlvRequest<DlvApi.Breakpoint> {
    public CreateBreakpoint(@NotNull String file, int line, @Nullable String condition) {
      super("CreateBreakpoint", params("Breakpoint", params("file", file, "line", line, "Cond", condition != null ? condition : "")),
            "Breakpoint", DlvApi.Breakpoint.class);
    }
  }

  public static final class ClearBreakpoint extends DlvRequest<DlvApi.Breakpoint> {
    public ClearBreakpoint(int id) {
      super("ClearBreakpoint", params("Id", id), "Breakpoint", DlvApi.Breakpoint.class);
    }
  }

  public static final class ListBreakpoints extends DlvRequest<List<DlvApi.Breakpoint>> {
    public ListBreakpoints() {
      super("ListBreakpoints", params(), "Breakpoints", new TypeToken<List<DlvApi.Breakpoint>>() {}.getType());
    }
  }

  /** Ends the debugging: kill ends the program too, otherwise it runs on without Delve. */
  public static final class Detach extends DlvRequest<Void> {
    public Detach(boolean kill) {
      super("Detach", params("Kill", kill), null, null);
    }
  }

  /** Evaluates an expression in a frame (0 = top) of a goroutine. */
  public static final class Eval extends DlvRequest<DlvApi.Variable> {
    public Eval(@NotNull String expression, int frameId, long goroutineId, @NotNull DlvLoadConfig config) {
      super("Eval", params("Scope", scope(goroutineId, frameId), "Expr", expression, "Cfg", config), "Variable", DlvApi.Variable.class);
    }
  }

  public static final class ListLocalVars extends DlvRequest<List<DlvApi.Variable>> {
    public ListLocalVars(int frameId, long goroutineId, @NotNull DlvLoadConfig config) {
      super("ListLocalVars", params("Scope", scope(goroutineId, frameId), "Cfg", config), "Variables",
            new TypeToken<List<DlvApi.Variable>>() {}.getType());
    }
  }

  public static final class ListFunctionArgs extends DlvRequest<List<DlvApi.Variable>> {
    public ListFunctionArgs(int frameId, long goroutineId, @NotNull DlvLoadConfig config) {
      super("ListFunctionArgs", params("Scope", scope(goroutineId, frameId), "Cfg", config), "Args",
            new TypeToken<List<DlvApi.Variable>>() {}.getType());
    }
  }

  /** The code locations a location expression names ("main.main", "file.go:12", …). */
  public static final class FindLocation extends DlvRequest<List<DlvApi.Location>> {
    public FindLocation(@NotNull String location) {
      super("FindLocation", params("Scope", scope(CURRENT_GOROUTINE, 0), "Loc", location), "Locations",
            new TypeToken<List<DlvApi.Location>>() {}.getType());
    }
  }

  /** The frames of a goroutine, the top one first, as many as the debugger settings ask for. */
  public static final class Stacktrace extends DlvRequest<List<DlvApi.Location>> {
    public Stacktrace(long goroutineId) {
      super("Stacktrace", params("Id", goroutineId, "Depth", DlvSettings.getInstance().stacktraceDepth), "Locations",
            new TypeToken<List<DlvApi.Location>>() {}.getType());
    }
  }

  public static final class ListGoroutines extends DlvRequest<List<DlvApi.Goroutine>> {
    public ListGoroutines() {
      super("ListGoroutines", params("Start", 0, "Count", 0), "Goroutines", new TypeToken<List<DlvApi.Goroutine>>() {}.getType());
    }
  }

  /** The source files of the program, as Delve names them. */
  public static final class ListSources extends DlvRequest<List<String>> {
    public ListSources() {
      super("ListSources", params(), "Sources", new TypeToken<List<String>>() {}.getType());
    }
  }

  public static final class GetVersion extends DlvRequest<DlvApi.GetVersion> {
    public GetVersion() {
      super("GetVersion", params(), null, DlvApi.GetVersion.class);
    }
  }

  /** Whether the program is a recording (rr backend) and where its trace is. */
  public static final class Recorded extends DlvRequest<DlvApi.Recorded> {
    public Recorded() {
      super("Recorded", params(), null, DlvApi.Recorded.class);
    }
  }
}
