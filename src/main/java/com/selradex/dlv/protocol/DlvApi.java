package com.selradex.dlv.protocol;

import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;
import java.util.List;

/**
 * The objects of Delve's JSON-RPC API v2 (service/api in Delve, as of Delve 1.20), with the fields the
 * debugger reads. A field is named by Delve's JSON key, or carries that key in {@link SerializedName}.
 */
public final class DlvApi {
  private DlvApi() {}

  public static class Breakpoint {
    /** Negative ids are Delve's own breakpoints, e.g. -1 "unrecovered-panic". */
    public int id;
    public String name;
  }

  public static class DebuggerState {
    @SerializedName("Running") public boolean running;
    public Thread currentThread;
    public Goroutine currentGoroutine;
    @SerializedName("Threads") public List<Thread> threads;
    /** A next or step was interrupted (by another breakpoint) and waits to be completed by a continue. */
    @SerializedName("NextInProgress") public boolean nextInProgress;
    public boolean exited;
    /** An error that comes with the stop, set by the debugger (Delve does not send it). */
    public transient String err;
  }

  public static class Function {
    public String name;
  }

  public static class GetVersion {
    public String TargetGoVersion;
    public String MinSupportedVersionOfGo;
  }

  public static class Recorded {
    public boolean Recorded;
    public String TraceDirectory;
  }

  public static class Goroutine {
    public long id;
    public Location currentLoc;
  }

  public static class Location {
    public String file;
    public int line;
    public Function function;
  }

  public static class Thread {
    public int id;
    public String file;
    public int line;
    public Function function;
    public long goroutineID;
    public Breakpoint breakPoint;
    /** Values returned by the function a step out or a call left; loaded only when the command asks for them. */
    @SerializedName("ReturnValues") public Variable[] returnValues;
    /** The thread stopped because a call made by the debugger returned (and did not stop on the way). */
    @SerializedName("CallReturn") public boolean callReturn;
  }

  public static class Variable {
    private static final int INT = 2, UINTPTR = 12, FLOAT32 = 13, COMPLEX128 = 16, ARRAY = 17, INTERFACE = 20, MAP = 21, PTR = 22,
      SLICE = 23, STRING = 24, STRUCT = 25;

    public String name;
    public BigInteger addr;
    public String type;
    /** Go's reflect.Kind of the value; 0 (invalid) for the value of a nil interface. */
    public int kind;
    /** The value as text; for a string its first characters; empty for composites. */
    public String value;
    /** Length of a string, array, slice, map or channel; number of fields of a struct. */
    public long len;
    public long cap;
    /** Loaded elements, fields or the pointed-to value; fewer than len when not all are loaded. */
    public Variable[] children = new Variable[0];
    /** Only the address is read (the value behind &amp;x): the value must be loaded by its address. */
    public boolean onlyAddr;
    /** Why the value cannot be read, or empty. */
    public String unreadable;

    public boolean isInteger() { return kind >= INT && kind <= UINTPTR; }
    public boolean isFloat() { return kind >= FLOAT32 && kind <= COMPLEX128; }
    public boolean isString() { return kind == STRING; }
    public boolean isArray() { return kind == ARRAY; }
    public boolean isSlice() { return kind == SLICE; }
    public boolean isMap() { return kind == MAP; }
    public boolean isStruct() { return kind == STRUCT; }
    public boolean isPtr() { return kind == PTR; }
    public boolean isInterface() { return kind == INTERFACE; }
  }
}
