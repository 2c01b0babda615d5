/*
 * Chooses how Delve debugger values are shown in the IDE's variable tree and watches. getRenderer
 * first looks for a renderer the user picked for a value, stored in a shared concurrent map under
 * an identity built by getId from the node and stack frame. When there is none, getDefaultRenderer
 * picks a renderer from the Delve type string. Time, duration, net address and HTTP request values
 * get renderers that decode their fields. Other values get a renderer that analyses the type's
 * string-producing method in the source and evaluates its format against the variable's fields.
 * setRenderer stores choices under the same identity, so both methods must build keys the same
 * way.
 */
package com.selradex.dlv;

import com.selradex.dlv.protocol.DlvApi;
import com.selradex.dlv.protocol.DlvRequest;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.fmtstring.GoFmtStringUtil;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoReturnStatement;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.stubs.index.GoMethodIndex;
import com.selradex.util.GoPathResolveScope;
import com.selradex.util.GoStdlibUtil;
import com.selradex.util.Value;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.presentation.XRegularValuePresentation;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import com.intellij.xdebugger.impl.ui.tree.nodes.WatchNodeImpl;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.Month;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public class DlvValueRenderers {
  @NonNls private static final String TIME_DURATION = "time.Duration";
  @NonNls private static final String TIME_TIME = "time.Time";
  @NonNls private static final String NET_IP = "net.IP";
  @NonNls private static final String NET_IPMASK = "net.IPMask";
  @NonNls private static final String NET_IPNET = "net.IPNet";
  @NonNls private static final String NET_HTTP_REQUEST = "net/http.Request";
  @NonNls private static final String STRINGER = "Stringer";
  @NonNls private static final ZoneId UTC = ZoneId.of("UTC");
  @NonNls private static final String NIL = "<nil>";

  /**
   * User-selected renderers. Keys are whatever getId returns: a WatchNodeIdentity, a (function
   * name, variable address) pair, or the node object itself. The map is concurrent because lookups
   * and updates can come from different threads.
   */
  private final ConcurrentMap<Object, DlvValueRenderer> myCustomRenderers = ContainerUtil.newConcurrentMap();

  @NotNull
  public DlvValueRenderer getRenderer(@Nullable DlvStackFrame frame, @NotNull XValueNode node) {
    // Without a frame no identity can be built, so only the default renderer can apply.
    final Object id = frame != null ? getId(frame, node) : null;
    final DlvValueRenderer customRenderer = id != null ? myCustomRenderers.get(id) : null;
    return customRenderer != null ? customRenderer : getDefaultRenderer(node);
  }

  /**
   * A null identity means the value lives in a frame without a function name; the choice is then
   * silently not stored.
   */
  public void setRenderer(@NotNull DlvStackFrame frame, @NotNull XValueNode node, @NotNull DlvValueRenderer renderer) {
    final Object id = getId(frame, node);
    if (id == null) {
      return;
    }
    // This is a reference comparison against a freshly computed default. It can only match when
    // the default is a shared constant such as DEFAULT or the settings' integer renderer, never a
    // per-type or Stringer instance created anew on each call.
    final DlvValueRenderer defaultRenderer = getDefaultRenderer(node);
    if (renderer == defaultRenderer) {
      myCustomRenderers.remove(id);
    }
    else {
      myCustomRenderers.put(id, renderer);
    }
  }

  @NotNull
  public static Collection<DlvValueRenderer> getAllRenderers() {
    // Only the integer radix renderers are offered for manual selection; all other renderers are
    // picked by type in getDefaultRenderer.
    return Arrays.asList(BINARY, DECIMAL, HEX);
  }

  @NotNull
  private static DlvValueRenderer getDefaultRenderer(@NotNull XValueNode node) {
    final DlvXValue dlvValue = DlvXValue.getNodeValue(node);
    if (dlvValue != null) {
      // The leading '*' is trimmed so a pointer and its pointee share a renderer, e.g.
      // "*time.Time" matches TIME_TIME. A fresh renderer instance is returned on every call.
      final String type = StringUtil.trimLeading(dlvValue.getType(), '*');
      if (TIME_DURATION.equals(type)) {
        return new DlvDurationValueRenderer();
      }
      if (TIME_TIME.equals(type)) {
        return new DlvTimeValueRenderer();
      }
      if (NET_IP.equals(type)) {
        return new DlvIpValueRenderer();
      }
      if (NET_IPMASK.equals(type)) {
        return new DlvIpMaskValueRenderer();
      }
      if (NET_IPNET.equals(type)) {
        return new DlvIpNetValueRenderer();
      }
      if (NET_HTTP_REQUEST.equals(type)) {
        return new DlvHttpRequestRenderer();
      }
      final Project project = dlvValue.getProject();
      if (project != null) {
        // This fallback is what the Stringer renderer's render delegates to. Integers use the
        // radix chosen in the debugger settings; any other type uses DEFAULT.
        final DlvValueRenderer defaultRenderer = dlvValue.getVariable().isInteger()
                                                 ? DlvSettings.getInstance().getDefaultIntegerRenderer() : DEFAULT;
        return new DlvStringerValueRenderer(project, defaultRenderer, dlvValue);
      }
    }
    // Reached when the node holds no DlvXValue or the value has no project.
    return DEFAULT;
  }

  @Nullable
  private static Object getId(@NotNull DlvStackFrame frame, @NotNull XValueNode node) {
    // Watch nodes are keyed by their expression object, so a choice follows the watch across
    // re-evaluations. Tree nodes are keyed by enclosing function name plus variable address, so
    // the same variable seen again in the same function reuses the choice.
    if (node instanceof WatchNodeImpl) {
      return new WatchNodeIdentity(((WatchNodeImpl)node).getExpression());
    }
    else if (node instanceof XValueNodeImpl) {
      final DlvXValue dlvValue = ObjectUtils.tryCast(((XValueNodeImpl)node).getValueContainer(), DlvXValue.class);
      if (dlvValue != null) {
        final DlvApi.Function function = frame.getLocation().function;
        final String functionName = function != null ? function.name : null;
        final DlvApi.Variable var = dlvValue.getVariable();
        // With no function name, no identity is returned rather than one keyed only by address.
        return functionName != null ? Pair.create(functionName, var.addr) : null;
      }
    }
    // Any other node kind is keyed by the node object itself, so the choice lives only as long as
    // that node.
    return node;
  }

  /**
   * Key for watch entries. Equality is by reference to the same XExpression object. hashCode
   * delegates to the expression, which stays consistent because equal references always hash
   * alike.
   */
  private static class WatchNodeIdentity {
    private final XExpression myExpression;

    private WatchNodeIdentity(@NotNull XExpression expression) {
      myExpression = expression;
    }

    @Override
    public int hashCode() {
      return myExpression.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      return obj instanceof WatchNodeIdentity && myExpression == ((WatchNodeIdentity)obj).myExpression;
    }
  }

  /**
   * Supplies only the display name; applicability and rendering come from subclasses or
   * DlvValueRenderer.
   */
  private static class BaseDlvValueRenderer implements DlvValueRenderer {
    private final String myName;

    private BaseDlvValueRenderer(@NotNull String name) {
      myName = name;
    }

    @Override
    @NotNull
    public String getName() {
      return this.myName;
    }
  }

  private static class IntegerValueRenderer extends BaseDlvValueRenderer {
    protected IntegerValueRenderer(@NotNull String name) {
      super(name);
    }

    @Override
    public boolean isApplicable(@Nullable DlvXValue value) {
      // Restricts radix renderers to variables Delve reports as integers.
      return value != null && value.getVariable().isInteger();
    }
  }

  /**
   * The value is parsed as a decimal BigInteger and cut to its low 64 bits with longValue, so
   * negatives print in two's complement. For example, "5" gives "0b101", while "-1" and the
   * maximum uint64 both give "0b" followed by 64 ones. Text that is not a decimal number is shown
   * unchanged.
   */
  static final DlvValueRenderer BINARY =
    new IntegerValueRenderer(GoBundle.message("go.debugger.renderers.binary.name")) {
      @Override
      @NotNull
      public String render(@NotNull DlvApi.Variable var) {
        String intValue = var.value;
        try {
          BigInteger biggie = new BigInteger(intValue, 10);
          return "0b" + Long.toBinaryString(biggie.longValue());
        }
        catch (NumberFormatException e) {
          return intValue;
        }
      }
    };

  static final DlvValueRenderer DECIMAL =
    new IntegerValueRenderer(GoBundle.message("go.debugger.renderers.decimal.name")) {
      @Override
      @NotNull
      public String render(@NotNull DlvApi.Variable var) {
        // Delve already reports integer values in decimal, so the text passes through.
        return var.value;
      }
    };

  /**
   * Same parsing as BINARY, printed in upper-case hex. For example, "255" gives "0xFF" and "-1"
   * gives "0xFFFFFFFFFFFFFFFF". Unparsable text is returned unchanged.
   */
  static final DlvValueRenderer HEX =
    new IntegerValueRenderer(GoBundle.message("go.debugger.renderers.hex.name")) {
      @Override
      @NotNull
      public String render(@NotNull DlvApi.Variable var) {
        String intValue = var.value;
        try {
          BigInteger biggie = new BigInteger(intValue, 10);
          return "0x" + StringUtil.toUpperCase(Long.toHexString(biggie.longValue()));
        }
        catch (NumberFormatException e) {
          return intValue;
        }
      }
    };

  /**
   * Catch-all renderer that accepts any value, including null. It is also the fallback for
   * renderers that cannot decode a value.
   */
  private static final DlvValueRenderer DEFAULT =
    new BaseDlvValueRenderer(GoBundle.message("go.debugger.renderers.default.renderer.name")) {
      @Override
      public boolean isApplicable(@Nullable DlvXValue value) {
        return true;
      }
    };

  /**
   * Decodes Go's time.Time from its wall, ext and loc fields. When bit 63 of wall is set, wall
   * holds 33 bits of seconds since MONOTONIC_TIME_ORIGIN above 30 bits of nanoseconds, and ext
   * holds a monotonic clock reading in nanoseconds. Otherwise ext holds seconds since
   * NON_MONOTONIC_TIME_ORIGIN.
   */
  private static class DlvTimeValueRenderer implements DlvValueRenderer {
    /**
     * Selects the low 30 bits of wall, which hold the nanoseconds within the second.
     */
    private static final BigInteger NANOS_MASK = BigInteger.valueOf(0x3fffffff);

    private static final LocalDateTime MONOTONIC_TIME_ORIGIN = LocalDateTime.of(1885, Month.JANUARY, 1, 0, 0);
    private static final LocalDateTime NON_MONOTONIC_TIME_ORIGIN = LocalDateTime.of(1, Month.JANUARY, 1, 0, 0);

    @Override
    @NotNull
    public String getName() {
      return TIME_TIME;
    }

    @Override
    @NotNull
    public String render(@NotNull DlvApi.Variable var) {
      final DlvApi.Variable[] children = var.children;
      final DlvApi.Variable wallVar = DlvUtil.getByName(children, "wall");
      final DlvApi.Variable extVar = DlvUtil.getByName(children, "ext");
      final DlvApi.Variable locVar = DlvUtil.getByName(children, "loc");
      // Without all three fields the layout cannot be decoded, so DEFAULT is used.
      if (wallVar == null || extVar == null || locVar == null) {
        return DEFAULT.render(var);
      }
      try {
        // wall is an unsigned 64-bit value that can exceed long range, hence BigInteger; ext is
        // signed, so a long is enough.
        final BigInteger wall = new BigInteger(wallVar.value);
        final long ext = Long.valueOf(extVar.value);
        final long nanos = wall.and(NANOS_MASK).longValue();
        // The monotonic branch ignores loc and shows the instant in the IDE's default zone. It
        // appends "m=" followed by the monotonic reading.
        if (hasMonotonic(wall)) {
          // Clearing the flag bit and dropping the 30 nanosecond bits leaves only the seconds
          // field.
          final long seconds = wall.clearBit(63).shiftRight(30).longValue();
          final ZonedDateTime time = ZonedDateTime.of(MONOTONIC_TIME_ORIGIN, UTC)
            .plusSeconds(seconds)
            .plusNanos(nanos)
            .withZoneSameInstant(ZoneId.systemDefault());
          // Converting the zone keeps the nanosecond field, so the fraction width depends only on
          // the decoded nanos.
          final String nanoFormat = getNanoFormat(time.getNano());
          return time.format(DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss" + nanoFormat + " ZZZ 'm=" + formatMonotonicTime(ext) + "'"));
        }
        else {
          // The non-monotonic branch uses the zone named by loc; an unrecognised zone falls back
          // to DEFAULT.
          final ZoneId zoneId = getZoneId(locVar);
          if (zoneId == null) {
            return DEFAULT.render(var);
          }
          final ZonedDateTime time = ZonedDateTime.of(NON_MONOTONIC_TIME_ORIGIN, UTC)
            .plusSeconds(ext)
            .plusNanos(nanos)
            .withZoneSameInstant(zoneId);
          final String nanoFormat = getNanoFormat(time.getNano());
          return time.format(DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss" + nanoFormat + " ZZZ"));
        }
      }
      catch (NumberFormatException | DateTimeException e) {
        return DEFAULT.render(var);
      }
    }

    /**
     * Builds the fraction part of the pattern with trailing decimal zeros dropped. For 120000000
     * ns the loop strips seven zeros, leaving digits=2 and pattern ".SS", which prints ".12". Zero
     * nanos omit the fraction entirely.
     */
    @NotNull
    private static String getNanoFormat(int nanos) {
      if (nanos == 0) {
        return "";
      }
      int digits = 9;
      while (nanos > 0 && nanos % 10 == 0) {
        digits--;
        nanos /= 10;
      }
      return "." + StringUtil.repeat("S", digits);
    }

    private static boolean hasMonotonic(@NotNull BigInteger wall) {
      return wall.testBit(63);
    }

    /**
     * Prints the monotonic reading as signed seconds plus nine fraction digits. For example,
     * ext=-1500000000 gives "-1.500000000", and ext=0 gives "+0.000000000" because %+d always
     * prints a sign.
     */
    @NotNull
    private static String formatMonotonicTime(long ext) {
      final long absNanos = Math.abs(ext);
      final long seconds = absNanos / TimeUnit.SECONDS.toNanos(1);
      final long nanos = absNanos - seconds * TimeUnit.SECONDS.toNanos(1);
      return String.format("%+d.%09d", Long.signum(ext) * seconds, nanos);
    }

    /**
     * loc is a pointer, so exactly one child, the dereferenced Location, is expected; anything
     * else yields null. A zero address means a nil pointer, which Go treats as UTC.
     */
    @Nullable
    private static ZoneId getZoneId(@NotNull DlvApi.Variable locVar) {
      if (locVar.children.length != 1) {
        return null;
      }
      final DlvApi.Variable dereferenced = locVar.children[0];
      if (BigInteger.ZERO.equals(dereferenced.addr)) {
        return UTC;
      }
      final DlvApi.Variable nameField = DlvUtil.getByName(dereferenced.children, "name");
      if (nameField == null) {
        return null;
      }
      final String name = nameField.value;
      // Some Location names are mapped by hand: "Factory" to offset zero, "Local" to the IDE's
      // default zone, and several short names to fixed offsets. Names unknown to java.time's zone
      // rules go through tryGetZoneId or give null.
      switch (name) {
        case "Factory":
          return ZoneId.of(ZoneOffset.ofHours(0).getId());
        case "Local":
          return ZoneId.systemDefault();

        case "EST":
          // fixed-offset zone
          return ZoneId.of(ZoneOffset.ofHours(-5).getId());
        case "MST":
          // fixed-offset zone
          return ZoneId.of(ZoneOffset.ofHours(-7).getId());
        case "HST":
          // fixed-offset zone
          return ZoneId.of(ZoneOffset.ofHours(-10).getId());
        case "ROC":
          // fixed-offset zone
          return ZoneId.of(ZoneOffset.ofHours(8).getId());
        case "Asia/Qostanay":
          // falls back to a fixed offset if the identifier is unknown to the tz database
          return tryGetZoneId(name, 6);
        case "Asia/Qyzylorda":
          // see above.
          return tryGetZoneId(name, 5);
        default:
          try {
            return ZoneId.of(name);
          }
          catch (DateTimeException e) {
            return null;
          }
      }
    }
  }

  /**
   * Prefers the named region and falls back to a fixed offset. For example, offsetHours=6 yields
   * the zone "+06:00" when zoneName is unknown.
   */
  @NotNull
  private static ZoneId tryGetZoneId(@NotNull String zoneName, int offsetHours) {
    try {
      return ZoneId.of(zoneName);
    }
    catch (DateTimeException e) {
      return ZoneId.of(ZoneOffset.ofHours(offsetHours).getId());
    }
  }

  /**
   * Shows a duration as its nanosecond count followed by a readable form, e.g. "1500000000 1.5s".
   * If the value is not a plain number after constant mapping, only the raw text is shown.
   */
  private static class DlvDurationValueRenderer implements DlvValueRenderer {
    @Override
    @NotNull
    public String getName() {
      return TIME_DURATION;
    }

    @Nullable
    @Override
    public Promise<XValuePresentation> getCustomPresentation(@NotNull DlvApi.Variable var) {
      return Promises.<XValuePresentation>resolvedPromise(new XValuePresentation() {
        @Override
        public void renderValue(@NotNull XValueTextRenderer renderer) {
          // Delve may print a value equal to a named constant by its name, so the name is mapped
          // back to nanoseconds before parsing.
          final String value = getNumericValue(var.value);
          renderer.renderNumericValue(value);
          try {
            final long ns = Long.parseLong(value);
            renderer.renderSpecialSymbol(" ");
            renderer.renderComment(formatDuration(ns));
          }
          catch (NumberFormatException ignored) {
          }
        }

        @Override
        public String getType() {
          return TIME_DURATION;
        }
      });
    }

    private static String getNumericValue(@NotNull @NonNls String value) {
      // Converts named time.Duration constants to their numeric values for further processing.
      switch (value) {
        case "Nanosecond":
        case "Nanosecond (1)":
          return "1";
        case "Microsecond":
        case "Microsecond (1000)":
          return "1000";
        case "Millisecond":
        case "Millisecond (1000000)":
          return "1000000";
        case "Second":
        case "Second (1000000000)":
          return "1000000000";
        case "Minute":
        case "Minute (60000000000)":
          return "60000000000";
        case "Hour":
        case "Hour (3600000000000)":
          return "3600000000000";
      }
      return value;
    }

    /**
     * Formats in the style of Go's Duration.String. Below 1µs it prints whole ns; below 1ms it
     * prints µs; below 1s it prints ms; above that it prints h, m and s parts. Trace for
     * 3723500000000: seconds=3723 gives "3.5s", minutes=62 gives "2m3.5s", hours=1 gives
     * "1h2m3.5s". The seconds part is always printed, e.g. "1m0s".
     */
    @NonNls
    private static String formatDuration(long ns) {
      if (ns == 0) {
        return "0s";
      }
      final String sign = ns < 0 ? "-" : "";
      ns = Math.abs(ns);
      if (ns < TimeUnit.MICROSECONDS.toNanos(1)) {
        return sign + ns + "ns";
      }
      if (ns < TimeUnit.MILLISECONDS.toNanos(1)) {
        final long micros = TimeUnit.NANOSECONDS.toMicros(ns);
        return sign + micros + getFraction(ns, TimeUnit.MICROSECONDS.toNanos(1)) + "µs";
      }
      if (ns < TimeUnit.SECONDS.toNanos(1)) {
        final long millis = TimeUnit.NANOSECONDS.toMillis(ns);
        return sign + millis + getFraction(ns, TimeUnit.MILLISECONDS.toNanos(1)) + "ms";
      }

      final long seconds = TimeUnit.NANOSECONDS.toSeconds(ns);
      String result = seconds % 60 + getFraction(ns, TimeUnit.SECONDS.toNanos(1)) + "s";

      final long minutes = seconds / 60;
      if (minutes > 0) {
        result = (minutes % 60) + "m" + result;
      }
      final long hours = minutes / 60;
      if (hours > 0) {
        result = hours + "h" + result;
      }
      return sign + result;
    }

    @NotNull
    private static String getFraction(long value, long precision) {
      // Takes the remainder below one unit, zero-pads it to the unit's digit count and trims
      // trailing zeros. For value=1000050 and precision=1000000, the fraction is 50 and the width
      // is 6, giving "000050", which becomes ".00005". A zero remainder gives an empty string.
      final long fraction = value - precision * (value / precision);
      if (fraction == 0) {
        return "";
      }
      final String width = String.valueOf((int)Math.log10(precision));
      return StringUtil.trimTrailing(String.format("." + "%0" + width + "d", fraction), '0');
    }
  }

  /**
   * Formats a net.IP byte slice. Unreadable bytes give an empty string, an empty slice gives
   * "<nil>", and 4- or 16-byte slices become text addresses. Other lengths are shown as "?"
   * followed by hex.
   */
  private static class DlvIpValueRenderer implements DlvValueRenderer {
    /**
     * Matches two or more consecutive all-zero IPv6 groups, each with its trailing colon.
     */
    private static final Pattern ZERO_RUN = Pattern.compile("(0:){2,}");

    @Override
    @NotNull
    public String getName() {
      return NET_IP;
    }

    @Nullable
    @Override
    public Promise<XValuePresentation> getCustomPresentation(@NotNull DlvApi.Variable var) {
      return Promises.<XValuePresentation>resolvedPromise(new XRegularValuePresentation(formatValidAddress(var), NET_IP));
    }

    @NotNull
    private static String formatValidAddress(@NotNull DlvApi.Variable var) {
      byte[] bytes = DlvUtil.readBytes(var);
      if (bytes == null) {
        return "";
      }
      if (bytes.length == 0) {
        return NIL;
      }
      final String result = formatValidAddress(bytes);
      return result != null ? result : formatInvalidAddress(bytes);
    }

    @Nullable
    private static String formatValidAddress(@NotNull byte[] bytes) {
      // InetAddress.getByAddress turns an IPv4-mapped 16-byte address into an IPv4 address, so
      // such slices print in dotted form. IPv6 text comes back uncompressed, e.g.
      // "1:0:0:0:0:0:0:1", and the longest zero run is then replaced by "::".
      if (bytes.length != 4 && bytes.length != 16) {
        return null;
      }
      try {
        final String address = InetAddress.getByAddress(bytes).getHostAddress();
        final TextRange range = findLongestZeroRun(address);
        if (range == null) {
          return address;
        }
        // When the run starts at offset 0 there is no group before it, so an extra ':' is
        // prefixed. For example, "0:0:0:0:0:0:0:1" becomes "::1", and "1:0:0:0:0:0:0:1" becomes
        // "1::1".
        return range.getStartOffset() == 0 ? ":" + range.replace(address, ":") : range.replace(address, ":");
      }
      catch (UnknownHostException e) {
        return null;
      }
    }

    @Nullable
    private static TextRange findLongestZeroRun(@NotNull String s) {
      // A ':' is appended so the final group can also match "0:". The result is intersected with
      // the real string to drop that extra colon, e.g. all zeros give run [0,15) and then "::".
      final Matcher matcher = ZERO_RUN.matcher(s + ":");
      TextRange longestRun = null;
      while (matcher.find()) {
        int start = matcher.start();
        final int end = matcher.end();
        // A match preceded by a non-colon began inside a group such as "10:", so that group's "0:"
        // is skipped. A run left with only one zero group is ignored. On ties the first run is
        // kept.
        if (start > 0 && s.charAt(matcher.start() - 1) != ':') {
          start += 2;
          if (end - start == 2) {
            continue;
          }
        }
        final TextRange run = TextRange.create(start, end);
        if (longestRun == null || run.getLength() > longestRun.getLength()) {
          longestRun = run;
        }
      }
      return longestRun != null ? longestRun.intersection(TextRange.allOf(s)) : null;
    }

    @NotNull
    private static String formatInvalidAddress(byte[] bytes) {
      return "?" + StringUtil.toHexString(bytes);
    }
  }

  /**
   * Shows a net.IPMask as hex. When the mask is a run of leading ones, its prefix length is
   * appended, e.g. " /24".
   */
  private static class DlvIpMaskValueRenderer implements DlvValueRenderer {
    @Override
    @NotNull
    public String getName() {
      return NET_IPMASK;
    }

    @Nullable
    @Override
    public Promise<XValuePresentation> getCustomPresentation(@NotNull DlvApi.Variable var) {
      return Promises.<XValuePresentation>resolvedPromise(new XValuePresentation() {
        @Override
        public void renderValue(@NotNull XValueTextRenderer renderer) {
          final byte[] bytes = DlvUtil.readBytes(var);
          if (bytes == null) {
            return;
          }
          if (bytes.length == 0) {
            renderer.renderValue(NIL);
          }
          else {
            renderer.renderNumericValue(StringUtil.toHexString(bytes));
            final int maskLength = getSimpleMaskLength(bytes);
            if (maskLength != -1) {
              renderer.renderComment(" /" + maskLength);
            }
          }
        }
      });
    }

    /**
     * Counts leading one bits and returns -1 unless every bit after the first zero is clear. Trace
     * for ff ff f0 00: 8+8, then four shifts of f0 give 20. For ff 00 ff 00 the result is -1. An
     * empty array gives 0. Shifting a byte keeps it within byte range, so the inner loop stops
     * once the value reaches zero.
     */
    private static int getSimpleMaskLength(byte[] bytes) {
      int result = 0;
      int i = 0;
      while (i < bytes.length) {
        byte b = bytes[i];
        if (b == -1) {
          result += 8;
          i++;
          continue;
        }
        while ((b & 0x80) != 0) {
          result++;
          b <<= 1;
        }
        if (b != 0) {
          return -1;
        }
        // Make sure remaining bytes are zero
        for (int j = i + 1; j < bytes.length; j++) {
          if (bytes[j] != 0) {
            return -1;
          }
        }
        break;
      }
      return result;
    }
  }

  private static class DlvIpNetValueRenderer implements DlvValueRenderer {
    @Override
    @NotNull
    public String getName() {
      return NET_IPNET;
    }

    @Nullable
    @Override
    public Promise<XValuePresentation> getCustomPresentation(@NotNull DlvApi.Variable var) {
      return Promises.<XValuePresentation>resolvedPromise(new XRegularValuePresentation(formatMask(var), NET_IPNET));
    }

    @NotNull
    private static String formatMask(@NotNull DlvApi.Variable var) {
      final DlvApi.Variable[] children = var.children;
      final DlvApi.Variable ipField = DlvUtil.getByName(children, "IP");
      final DlvApi.Variable maskField = DlvUtil.getByName(children, "Mask");
      if (ipField == null || maskField == null) {
        return "";
      }
      final byte[] ipBytes = DlvUtil.readBytes(ipField);
      final byte[] maskBytes = DlvUtil.readBytes(maskField);
      if (ipBytes == null || maskBytes == null) {
        return "";
      }
      if (ipBytes.length == 0 && maskBytes.length == 0) {
        return NIL;
      }
      final String ip = DlvIpValueRenderer.formatValidAddress(ipBytes);
      // An IPv6 address needs a 16-byte mask; an invalid IP or a mismatched IPv6 mask gives an
      // empty string.
      if (ip == null || ip.contains(":") && maskBytes.length != 16) {
        return "";
      }
      byte[] adjustedMask = maskBytes;
      // An IPv4 address (including one printed from a 16-byte mapped form) paired with a 16-byte
      // mask uses only the mask's last four bytes.
      if (!ip.contains(":") && maskBytes.length == 16) {
        adjustedMask = new byte[]{maskBytes[12], maskBytes[13], maskBytes[14], maskBytes[15]};
      }
      final int maskLength = DlvIpMaskValueRenderer.getSimpleMaskLength(adjustedMask);
      final String mask = maskLength != -1 ? String.valueOf(maskLength) : StringUtil.toHexString(adjustedMask);

      return ip + "/" + mask;
    }
  }

  /**
   * Summarises a request as its method plus URL, e.g. "GET /items", or with scheme and host when
   * both are set. Without a method it returns no custom presentation.
   */
  private static class DlvHttpRequestRenderer implements DlvValueRenderer {
    @Override
    @NotNull
    public String getName() {
      return NET_HTTP_REQUEST;
    }

    @Nullable
    @Override
    public Promise<XValuePresentation> getCustomPresentation(@NotNull DlvApi.Variable var) {
      final String method = getStringValueByName(var.children, "Method");
      if (StringUtil.isEmpty(method)) {
        return null;
      }
      final DlvApi.Variable urlPointerVar = DlvUtil.getByName(var.children, "URL");
      // URL is a pointer; its first child is the pointed-to url.URL only when Delve reports it as
      // a pointer.
      final DlvApi.Variable urlVar = urlPointerVar != null && urlPointerVar.isPtr() ? urlPointerVar.children[0] : null;
      final String path = urlVar != null ? getStringValueByName(urlVar.children, "Path") : null;
      final String host = urlVar != null ? getStringValueByName(urlVar.children, "Host") : null;
      final String scheme = urlVar != null ? getStringValueByName(urlVar.children, "Scheme") : null;

      final String presentation;
      if (StringUtil.isNotEmpty(scheme) && StringUtil.isNotEmpty(host)) {
        presentation = String.format("%s %s://%s%s", method, scheme, host, path);
      }
      else {
        presentation = StringUtil.isEmpty(path) ? method : String.format("%s %s", method, path);
      }

      return Promises.<XValuePresentation>resolvedPromise(new XRegularValuePresentation(presentation, NET_HTTP_REQUEST));
    }

    @Nullable
    private static String getStringValueByName(DlvApi.Variable[] vars, @NotNull @NonNls String name) {
      final DlvApi.Variable var = DlvUtil.getByName(vars, name);
      return var != null && var.isString() ? var.value : null;
    }
  }

  /**
   * Presents a value through its type's string-producing method. The method is found by the names
   * in a registry key and must return string and take no parameters. Its single top-level return
   * is turned into a GoFmtSprintfEvaluator, which computes the text from the variable's fields.
   * When no evaluator can be built, no custom presentation is given and render falls back to the
   * default renderer.
   */
  private static class DlvStringerValueRenderer implements DlvValueRenderer {
    /**
     * Caches evaluators per debug session and per Delve type string. WeakHashMap lets entries for
     * discarded sessions be collected. Ref wrappers let a failed lookup (null) be cached too,
     * avoiding repeated source analysis. All access is synchronized on this map because neither
     * map type is thread-safe.
     */
    private static final Map<XDebugSession, Map<String, Ref<GoFmtSprintfEvaluator>>> ourEvaluatorCache = new WeakHashMap<>();

    private final Project myProject;
    private final DlvValueRenderer myDefaultRenderer;
    private final DlvXValue myValue;

    private DlvStringerValueRenderer(@NotNull Project project, @NotNull DlvValueRenderer defaultRenderer, @NotNull DlvXValue dlvXValue) {
      myProject = project;
      myDefaultRenderer = defaultRenderer;
      myValue = dlvXValue;
    }

    @Override
    @NotNull
    public String getName() {
      return STRINGER;
    }

    @Override
    @NotNull
    public String render(@NotNull DlvApi.Variable var) {
      return myDefaultRenderer.render(var);
    }

    @Nullable
    @Override
    public Promise<XValuePresentation> getCustomPresentation(@NotNull DlvApi.Variable var) {
      final GoFmtSprintfEvaluator evaluator = getFmtEvaluator();
      if (evaluator == null) {
        return null;
      }

      // Evaluate directly unless deeper child values have to be loaded first
      final int maxAccessorDepth = evaluator.getMaxDynamicArgumentAccessorsDepth();
      // Depth 0 means no fields are read. Depth 1 is enough when the value is empty or its
      // children are already loaded. Otherwise the variable is re-evaluated through Delve, loading
      // no array elements and nesting to at most three levels, before formatting.
      if (maxAccessorDepth == 0 || maxAccessorDepth == 1 && (var.len == 0 || var.children.length > 0)) {
        return evaluator.eval(myValue, var)
          .then(it -> it != null ? new XRegularValuePresentation(it, var.type) : null);
      }

      final DlvRequest.DlvLoadConfig config = new DlvRequest.DlvLoadConfig()
        .setMaxArrayValues(0)
        .setMaxVariableRecurse(Math.min(maxAccessorDepth, 3));
      return myValue.getProcess()
        .send(new DlvRequest.Eval(DlvXValue.evaluationExpression(var), myValue.myFrameId, myValue.myGoroutineId, config))
        .thenAsync(valueWithChildren -> evaluator.eval(myValue, valueWithChildren))
        .then(it -> it != null ? new XRegularValuePresentation(it, var.type) : null);
    }

    @Nullable
    private GoFmtSprintfEvaluator getFmtEvaluator() {
      synchronized (ourEvaluatorCache) {
        final XDebugSession session = myValue.getProcess().getSession();
        final String type = myValue.getVariable().type;
        Map<String, Ref<GoFmtSprintfEvaluator>> evaluators = ourEvaluatorCache.get(session);
        Ref<GoFmtSprintfEvaluator> cachedRef = evaluators != null ? evaluators.get(type) : null;
        if (cachedRef == null) {
          // Source analysis needs a read action. It runs while holding the cache lock, so
          // concurrent lookups for other types wait for it.
          cachedRef = Ref.create(ReadAction.compute(() -> getFmtEvaluatorInner()));
          evaluators = ourEvaluatorCache.computeIfAbsent(session, it -> new HashMap<>());
          evaluators.put(type, cachedRef);
        }
        return cachedRef.get();
      }
    }

    @Nullable
    private GoFmtSprintfEvaluator getFmtEvaluatorInner() {
      final GoMethodDeclaration stringMethod = findStringMethod();
      final GoBlock block = stringMethod != null ? stringMethod.getBlock() : null;
      final List<GoStatement> statements = block != null ? block.getStatementList() : null;
      // Only top-level statements of the body are checked. Exactly one of them must be a return,
      // and it must return exactly one expression; otherwise getOnlyItem gives null.
      final GoReturnStatement returnStatement = statements != null
                                                ? ContainerUtil.getOnlyItem(
                                                  statements.stream().map(it -> ObjectUtils.tryCast(it, GoReturnStatement.class))
                                                    .filter(Objects::nonNull)
                                                    .collect(Collectors.toList())) : null;
      final GoExpression returnExpression = ContainerUtil.getOnlyItem(returnStatement != null
                                                                      ? returnStatement.getExpressionList()
                                                                      : null);
      if (returnExpression == null) {
        return null;
      }

      final String stringMethodName = stringMethod != null ? stringMethod.getName() : null;
      // Methods named debugString or DebugString turn on the evaluator's diagnostics output.
      final boolean printDiagnostics = "debugString".equals(stringMethodName) || "DebugString".equals(stringMethodName);
      // A constant return value needs no field access and becomes "%s" with a static argument.
      final Value value = returnExpression.getValue();
      if (value != null) {
        return new GoFmtSprintfEvaluator("%s", Collections.singletonList(new GoFmtSprintfArgumentStatic(value)),
                                         printDiagnostics);
      }

      final GoReceiver receiver = stringMethod != null ? stringMethod.getReceiver() : null;
      final String receiverName = receiver != null ? receiver.getName() : null;
      // Dynamic arguments are written relative to the receiver name, so an unnamed or "_" receiver
      // cannot refer to fields.
      if (receiverName == null || "_".equals(receiverName)) {
        return null;
      }

      // A bare reference such as "return s.name" becomes a single dynamic argument using the
      // expression text.
      if (returnExpression instanceof GoReferenceExpression) {
        return new GoFmtSprintfEvaluator("%s", Collections
                                           .singletonList(new GoFmtSprintfArgumentDynamic(returnExpression.getProject(), receiverName,
                                                                                          returnExpression.getText(), false, false)),
                                         printDiagnostics);
      }

      if (returnExpression instanceof GoCallExpr) {
        final GoCallExpr call = (GoCallExpr)returnExpression;
        // Only fmt.Sprintf with a format whose string value can be determined is supported; any
        // other call gives null.
        if (GoStdlibUtil.isStdLibCall(call, "fmt", "Sprintf")) {
          final List<GoExpression> arguments = call.getArgumentList().getExpressionList();
          final GoExpression formatArg = ContainerUtil.getFirstItem(arguments);
          final String format = formatArg != null ? GoFmtStringUtil.getStringValue(formatArg) : null;
          if (format == null) {
            return null;
          }
          final List<GoFmtSprintfArgument> args = getFmtArguments(receiverName, arguments.subList(1, arguments.size()));
          return args != null ? new GoFmtSprintfEvaluator(format, args, printDiagnostics) : null;
        }
      }

      return null;
    }

    @Nullable
    private static List<GoFmtSprintfArgument> getFmtArguments(@NotNull String receiverName, @NotNull List<GoExpression> arguments) {
      final List<GoFmtSprintfArgument> args = new ArrayList<>();
      for (GoExpression arg : arguments) {
        GoFmtSprintfArgument fmtArg = null;
        final Value value = arg.getValue();
        if (value != null) {
          fmtArg = new GoFmtSprintfArgumentStatic(value);
        }
        else if (arg instanceof GoReferenceExpression) {
          final GoType type = arg.getGoType(null);
          fmtArg = new GoFmtSprintfArgumentDynamic(arg.getProject(), receiverName, arg.getText(), false, type instanceof GoPointerType);
        }
        else if (arg instanceof GoUnaryExpr) {
          final GoUnaryExpr unaryExpr = (GoUnaryExpr)arg;
          if (unaryExpr.getMul() != null && unaryExpr.getExpression() instanceof GoReferenceExpression) {
            fmtArg = new GoFmtSprintfArgumentDynamic(arg.getProject(), receiverName, unaryExpr.getExpression().getText(), true, false);
          }
          else if (unaryExpr.getBitAnd() != null && unaryExpr.getExpression() instanceof GoReferenceExpression) {
            fmtArg = new GoFmtSprintfArgumentDynamic(arg.getProject(), receiverName, unaryExpr.getExpression().getText(), false, true);
          }
        }
        else if (arg instanceof GoCallExpr) {
          // Covers conversions like int(s.count): the converted type must resolve to a builtin
          // type identical to the argument's underlying type, and the inner expression is then
          // read directly.
          final GoCallExpr call = (GoCallExpr)arg;
          final GoExpression callArgument = ContainerUtil.getOnlyItem(call.getArgumentList().getExpressionList());
          if (callArgument != null) {
            final GoReferenceExpression callExpression = ObjectUtils.tryCast(call.getExpression(), GoReferenceExpression.class);
            final GoTypeSpec typeConversionCall = ObjectUtils.tryCast(callExpression != null ? callExpression.resolve() : null, GoTypeSpec.class);
            if (typeConversionCall != null && GoPsiImplUtil.isBuiltinFile(typeConversionCall.getContainingFile())) {
              final GoType type = callArgument.getGoType(null);
              if (type != null &&
                  GoTypeUtil.identical(type.getUnderlyingType(callArgument), typeConversionCall.getSpecType(), true, arg)) {
                fmtArg = new GoFmtSprintfArgumentDynamic(arg.getProject(), receiverName, callArgument.getText(), false,
                                                         type instanceof GoPointerType);
              }
            }
          }
        }
        if (fmtArg != null) {
          args.add(fmtArg);
        }
        else {
          return null;
        }
      }
      return args;
    }

    @Nullable
    private GoMethodDeclaration findStringMethod() {
      final Module module = DlvUtil.getModule(myValue.getProcess().getSession());
      if (DumbService.getInstance(myProject).isDumb() || module == null) {
        return null;
      }

      final DlvType dlvType = DlvType.parse(myValue.getVariable().type);

      final GlobalSearchScope scope = dlvType.isFromMainPackage()
                                      ? myValue.getProcess().getMainPackageScope()
                                      : GoPathResolveScope.create(myProject, module, null);
      if (scope == null) {
        return null;
      }
      final boolean vendoring = GoVendoringUtil.isVendoringEnabled(module);
      final Collection<GoMethodDeclaration> methods = GoMethodIndex.find(getNameForMethodIndex(dlvType), myProject, scope, null);
      final String methodNames = Registry.stringValue("go.debugger.presentation.methods");
      for (String methodName : StringUtil.split(methodNames, ",")) {
        methodName = methodName.trim();
        if (methodName.isEmpty()) {
          continue;
        }
        for (GoMethodDeclaration method : methods) {
          if (!methodName.equals(method.getName())) {
            continue;
          }
          final GoSignature signature = method.getSignature();
          if (signature == null) {
            continue;
          }
          final int paramsCount = signature.getParameters().getParameterDeclarationList().size();
          if (paramsCount != 0) {
            continue;
          }
          final GoType resultType = signature.getResultType();
          if (!GoTypeUtil.isString(resultType, method)) {
            continue;
          }

          // For types outside the main package, the method's file must have the same import path
          // as the type. The import path is computed with vendoring in mind, so same-named types
          // in other packages are skipped.
          if (!dlvType.isFromMainPackage()) {
            final String packagePath = ((GoNamedElement)method).getContainingFile().getImportPath(vendoring);
            if (!dlvType.getPackagePath().equals(packagePath)) {
              continue;
            }
          }
          return method;
        }
      }
      return null;
    }

    @NotNull
    private static String getNameForMethodIndex(@NotNull DlvType dlvType) {
      // Builds the method index key as "package.Type", or just the type name when the package name
      // is empty.
      final String packageName = dlvType.getPackageName();
      return StringUtil.isEmpty(packageName) ? dlvType.getTypeName() : packageName + "." + dlvType.getTypeName();
    }
  }
}
