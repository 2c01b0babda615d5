package com.selradex.dlv;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.selradex.dlv.protocol.DlvRequest;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends requests to a headless Delve over a socket (JSON-RPC 1.0, as Go's net/rpc/jsonrpc speaks it) and
 * resolves each request's promise when the answer with its id arrives. Several requests may be under way
 * at once: a halt, for one, is answered while a continue still waits. Answers are handled on the reading
 * thread in the order they come.
 */
public class DlvCommandProcessor {
  private final Socket mySocket;
  private final OutputStream myOutput;
  private final Runnable myOnClose;
  private final AtomicInteger myNextId = new AtomicInteger();
  private final Map<Integer, Call<?>> myCalls = new ConcurrentHashMap<>();
  private volatile boolean myClosed;

  /** onClose runs once the connection has ended, from either side. */
  public DlvCommandProcessor(@NotNull Socket socket, @NotNull Runnable onClose) throws IOException {
    mySocket = socket;
    myOutput = socket.getOutputStream();
    myOnClose = onClose;
    JsonReader reader = new JsonReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
    Thread thread = new Thread(() -> read(reader), "Delve connection " + socket.getRemoteSocketAddress());
    thread.setDaemon(true);
    thread.start();
  }

  private static final class Call<T> {
    final DlvRequest<T> request;
    final AsyncPromise<T> promise = new AsyncPromise<>();

    Call(DlvRequest<T> request) {
      this.request = request;
    }

    void answer(@NotNull JsonObject answer) {
      JsonElement error = answer.get("error");
      if (error != null && !error.isJsonNull()) {
        promise.setError(error.getAsString());
        return;
      }
      try {
        promise.setResult(request.readResult(answer.get("result")));
      }
      catch (RuntimeException e) {
        promise.setError(e);
      }
    }
  }

  /** The promise is rejected with Delve's error message when Delve answers with an error. */
  @NotNull
  public <T> Promise<T> send(@NotNull DlvRequest<T> request) {
    Call<T> call = new Call<>(request);
    byte[] message = request.getBuffer().getBytes();
    request.getBuffer().release();
    if (message == null) {
      call.promise.setError("The request was already sent");
      return call.promise;
    }
    int id = myNextId.incrementAndGet();
    myCalls.put(id, call);
    try {
      synchronized (myOutput) {
        if (myClosed) throw new IOException("Connection to Delve is closed");
        myOutput.write(message);
        myOutput.write((",\"id\":" + id + "}\n").getBytes(StandardCharsets.UTF_8));
        myOutput.flush();
      }
    }
    catch (IOException e) {
      myCalls.remove(id);
      call.promise.setError(e.getMessage());
    }
    return call.promise;
  }

  private void read(@NotNull JsonReader reader) {
    reader.setStrictness(Strictness.LENIENT);
    try {
      while (reader.peek() != JsonToken.END_DOCUMENT) {
        JsonObject answer = JsonParser.parseReader(reader).getAsJsonObject();
        Call<?> call = myCalls.remove(answer.get("id").getAsInt());
        if (call != null) call.answer(answer);
      }
    }
    catch (IOException | RuntimeException ignored) {
      // the connection is gone or garbled: either way it ends here
    }
    close();
  }

  /** Closes the connection; requests still waiting are rejected. */
  public void close() {
    synchronized (myOutput) {
      if (myClosed) return;
      myClosed = true;
    }
    try {
      mySocket.close();
    }
    catch (IOException ignored) {
    }
    List<Call<?>> calls = new ArrayList<>(myCalls.values());
    myCalls.clear();
    for (Call<?> call : calls) call.promise.setError("Connection to Delve is closed");
    myOnClose.run();
  }
}
