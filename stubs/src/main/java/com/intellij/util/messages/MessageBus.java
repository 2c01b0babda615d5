// Host stand-in (stubs/): delivers messages of a topic to its subscribers at once, on the caller's
// thread (the application's or a project's bus; a project's also to the listeners plugin.xml declares).
package com.intellij.util.messages;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.project.Project;
import com.intellij.serviceContainer.ComponentManagerImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageBus {
  private final Map<Topic<?>, List<Object>> mySubscribers = new ConcurrentHashMap<>();
  private final Set<Topic<?>> myLoadedTopics = ConcurrentHashMap.newKeySet();
  private final ComponentManager myOwner;

  public MessageBus(@NotNull ComponentManager owner) { myOwner = owner; }

  /** Headless nothing is disposed during a run, so the parent only documents the connection's lifetime. */
  @NotNull public MessageBusConnection connect(@Nullable Disposable parentDisposable) { return connect(); }

  @NotNull public MessageBusConnection connect() {
    return new MessageBusConnection() {
      private final List<Map.Entry<Topic<?>, Object>> mySubscriptions = new ArrayList<>();

      @Override public <L> void subscribe(@NotNull Topic<L> topic, @NotNull L handler) {
        mySubscribers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(handler);
        mySubscriptions.add(Map.entry(topic, handler));
      }

      @Override public void disconnect() {
        for (Map.Entry<Topic<?>, Object> subscription : mySubscriptions) mySubscribers.get(subscription.getKey()).remove(subscription.getValue());
        mySubscriptions.clear();
      }
    };
  }

  /** A listener that passes each call on to every subscriber of the topic. */
  @NotNull public <L> L syncPublisher(@NotNull Topic<L> topic) {
    Class<L> type = topic.getListenerClass();
    if (myLoadedTopics.add(topic)) mySubscribers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).addAll(registeredListeners(type));
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
      if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
      for (Object subscriber : mySubscribers.getOrDefault(topic, List.of())) {
        try {
          method.invoke(subscriber, args);
        }
        catch (InvocationTargetException e) {
          throw e.getCause();
        }
      }
      return null;
    }));
  }

  /** A project bus's listeners of the topic that plugin.xml declares (projectListeners), made at the first message. */
  private List<Object> registeredListeners(Class<?> type) {
    List<Object> listeners = new ArrayList<>();
    if (!(myOwner instanceof Project)) return listeners;
    for (PluginManagerCore.ExtensionBean bean : PluginManagerCore.getBeans("projectListeners.listener")) {
      if (!type.getName().equals(bean.getAttribute("topic"))) continue;
      try {
        listeners.add(ComponentManagerImpl.newInstance(Class.forName(bean.getAttribute("class")), myOwner));
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot create listener " + bean.getAttribute("class"), e);
      }
    }
    return listeners;
  }
}
