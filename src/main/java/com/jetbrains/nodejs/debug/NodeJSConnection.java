package com.jetbrains.nodejs.debug;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.chromeConnector.connection.DebugConnection;
import com.intellij.chromeConnector.connection.DebugEventAdapter;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The connection to a Node.js debugger port. It speaks just enough of node's inspector protocol (JSON messages over a
 * WebSocket) to let a waiting node run, tell its listeners where node paused, resume it, and tell them when it closes.
 */
public class NodeJSConnection implements DebugConnection {
  private static final Logger LOG = Logger.getInstance(NodeJSConnection.class);
  private static final int CONNECT_ATTEMPTS = 100;
  private static final int CONNECT_DELAY_MS = 50;

  private final List<DebugEventAdapter> myListeners = new CopyOnWriteArrayList<>();
  /** The scripts node reported, by id: their url and first line. */
  private final Map<String, JsonObject> myScripts = new ConcurrentHashMap<>();
  private final AtomicBoolean myDisconnected = new AtomicBoolean();
  private CompletableFuture<WebSocket> myLastSend;
  private int myLastMessageId;
  private volatile String myMainContextId;

  public void addDebugListener(@NotNull DebugEventAdapter listener, @NotNull Disposable parentDisposable) {
    myListeners.add(listener);
  }

  /**
   * Connects, trying again for a while since a just started node may not listen yet, then lets node run; what node
   * sends is read on a thread of the HTTP client. A connection that cannot be made counts as closed.
   */
  public void open(@NotNull InetSocketAddress address) {
    HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).connectTimeout(Duration.ofSeconds(1)).build();
    String webSocketUrl = findWebSocketUrl(client, address);
    if (webSocketUrl == null) {
      fireDisconnected();
      return;
    }
    try {
      myLastSend = client.newWebSocketBuilder().buildAsync(URI.create(webSocketUrl), new MessageReader());
      myLastSend.join();
    }
    catch (RuntimeException e) {
      LOG.warn("Cannot connect to " + webSocketUrl, e);
      fireDisconnected();
      return;
    }
    send("Debugger.enable");
    send("Runtime.enable");
    send("Runtime.runIfWaitingForDebugger");
  }

  /** The debugger url of node's first target, from its /json/list page. */
  @Nullable
  private static String findWebSocketUrl(@NotNull HttpClient client, @NotNull InetSocketAddress address) {
    URI listUri = URI.create("http://" + address.getHostString() + ":" + address.getPort() + "/json/list");
    HttpRequest request = HttpRequest.newBuilder(listUri).timeout(Duration.ofSeconds(5)).build();
    for (int attempt = 1; ; attempt++) {
      try {
        String list = client.send(request, HttpResponse.BodyHandlers.ofString()).body();
        return JsonParser.parseString(list).getAsJsonArray().get(0).getAsJsonObject().get("webSocketDebuggerUrl").getAsString();
      }
      catch (IOException | RuntimeException e) {
        if (attempt == CONNECT_ATTEMPTS || !(e instanceof IOException)) {
          LOG.warn("Cannot connect to " + listUri, e);
          return null;
        }
      }
      catch (InterruptedException e) {
        return null;
      }
      try {
        Thread.sleep(CONNECT_DELAY_MS);
      }
      catch (InterruptedException e) {
        return null;
      }
    }
  }

  @Override
  public void resume() {
    send("Debugger.resume");
  }

  /** Sends a command once the one before has gone, as a WebSocket takes one message at a time. */
  private synchronized void send(@NotNull String method) {
    JsonObject message = new JsonObject();
    message.addProperty("id", ++myLastMessageId);
    message.addProperty("method", method);
    myLastSend = myLastSend.thenCompose(webSocket -> webSocket.sendText(message.toString(), true));
  }

  private void received(@NotNull WebSocket webSocket, @NotNull JsonObject message) {
    JsonElement method = message.get("method");
    if (method == null) return;
    JsonObject params = message.getAsJsonObject("params");
    switch (method.getAsString()) {
      case "Debugger.scriptParsed":
        myScripts.put(params.get("scriptId").getAsString(), params);
        break;
      case "Debugger.paused":
        JsonObject location = params.getAsJsonArray("callFrames").get(0).getAsJsonObject().getAsJsonObject("location");
        JsonObject script = myScripts.get(location.get("scriptId").getAsString());
        List<String> breakpointsHit = new ArrayList<>();
        JsonArray hitBreakpoints = params.getAsJsonArray("hitBreakpoints");
        if (hitBreakpoints != null) {
          for (JsonElement id : hitBreakpoints) breakpointsHit.add(id.getAsString());
        }
        for (DebugEventAdapter listener : myListeners) {
          listener.suspended(script.get("url").getAsString(), script.get("startLine").getAsInt(), breakpointsHit);
        }
        break;
      case "Runtime.executionContextCreated":
        JsonObject context = params.getAsJsonObject("context");
        if (context.getAsJsonObject("auxData").get("isDefault").getAsBoolean()) {
          myMainContextId = context.get("id").getAsString();
        }
        break;
      case "Runtime.executionContextDestroyed":
        // the script has ended and node waits for the debugger to go before it exits
        if (params.get("executionContextId").getAsString().equals(myMainContextId)) {
          webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "");
        }
        break;
    }
  }

  private void fireDisconnected() {
    if (myDisconnected.compareAndSet(false, true)) {
      for (DebugEventAdapter listener : myListeners) {
        listener.disconnected();
      }
    }
  }

  private class MessageReader implements WebSocket.Listener {
    private final StringBuilder myText = new StringBuilder();

    @Override
    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
      myText.append(data);
      if (last) {
        try {
          received(webSocket, JsonParser.parseString(myText.toString()).getAsJsonObject());
        }
        catch (RuntimeException e) {
          LOG.warn("Cannot handle " + myText, e);
        }
        myText.setLength(0);
      }
      webSocket.request(1);
      return null;
    }

    @Override
    public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
      fireDisconnected();
      return null;
    }

    @Override
    public void onError(WebSocket webSocket, Throwable error) {
      fireDisconnected();
    }
  }
}
