// Stand-in for the host IDE's MessageBusConnection: holds one subscriber's handlers by topic.
package com.intellij.util.messages;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MessageBusConnection {
  private final MessageBus myBus;
  private final ListMultimap<Topic<?>, Object> myHandlers = ArrayListMultimap.create();

  MessageBusConnection(@NotNull MessageBus bus) {
    myBus = bus;
  }

  public synchronized <L> void subscribe(@NotNull Topic<L> topic, @NotNull L handler) {
    myHandlers.put(topic, handler);
  }

  synchronized List<Object> getHandlers(@NotNull Topic<?> topic) {
    return new ArrayList<>(myHandlers.get(topic));
  }

  public void disconnect() {
    myBus.myConnections.remove(this);
  }
}
