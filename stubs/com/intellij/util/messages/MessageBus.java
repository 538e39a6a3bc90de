// Stand-in for the host IDE's MessageBus: connections subscribe to topics; a publisher calls every subscriber at once.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MessageBus {
  final List<MessageBusConnection> myConnections = new CopyOnWriteArrayList<>();

  @NotNull
  public MessageBusConnection connect() {
    return connect(null);
  }

  @NotNull
  public MessageBusConnection connect(@Nullable Disposable parent) {
    // The parent is ignored, so the connection lasts until disconnect is called, whereas the IDE's
    // bus disconnects it when the parent is disposed.
    MessageBusConnection connection = new MessageBusConnection(this);
    myConnections.add(connection);
    return connection;
  }

  @NotNull
  public <L> L syncPublisher(@NotNull Topic<L> topic) {
    Class<L> listenerClass = topic.getListenerClass();
    return listenerClass.cast(Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, (proxy, method, args) -> {
      if (method.getDeclaringClass() == Object.class) {
        return method.invoke(this, args);
      }
      for (MessageBusConnection connection : myConnections) {
        for (Object handler : connection.getHandlers(topic)) {
          try {
            method.invoke(handler, args);
          }
          catch (InvocationTargetException e) {
            throw e.getCause();
          }
        }
      }
      return null;
    }));
  }
}
