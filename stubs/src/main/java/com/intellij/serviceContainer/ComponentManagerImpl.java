// Host stand-in (stubs/): creates each service once, from plugin.xml (serviceInterface /
// serviceImplementation of the given service tag) or, unregistered, from the class itself; a
// constructor taking the owner is preferred. A persistent component gets its saved state (StateLoader), and
// saveSettings writes it back.
package com.intellij.serviceContainer;

import com.intellij.configurationStore.StateLoader;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ComponentManagerImpl extends UserDataHolderBase implements ComponentManager {
  private final Map<Class<?>, Object> myServices = new ConcurrentHashMap<>();
  private final String myServiceTag;
  private boolean myDisposed;

  protected ComponentManagerImpl(@NotNull String serviceTag) { myServiceTag = serviceTag; }

  @SuppressWarnings("unchecked")
  @Override public <T> T getService(@NotNull Class<T> serviceClass) {
    Object service = myServices.get(serviceClass);
    if (service == null) {
      synchronized (myServices) {
        service = myServices.get(serviceClass);
        if (service == null) {
          service = createService(serviceClass);
          if (service != null) myServices.put(serviceClass, service);
          if (service instanceof PersistentStateComponent) {
            StateLoader.load((PersistentStateComponent<?>)service, settingsDir());
          }
        }
      }
    }
    return (T)service;
  }

  @NotNull
  private Path settingsDir() {
    return this instanceof Project ? Path.of(((Project)this).getBasePath(), ".idea") : Path.of(PathManager.getOptionsPath());
  }

  /** Writes the state of each persistent component made so far to its storage file. */
  public void saveSettings() {
    for (Object service : myServices.values()) {
      if (service instanceof PersistentStateComponent) StateLoader.save((PersistentStateComponent<?>)service, settingsDir());
    }
  }

  private Object createService(Class<?> serviceClass) {
    String implementation = null;
    for (PluginManagerCore.ExtensionBean bean : PluginManagerCore.getBeans("com.intellij." + myServiceTag)) {
      String key = bean.getAttribute("serviceInterface") != null ? bean.getAttribute("serviceInterface") : bean.getAttribute("serviceImplementation");
      if (serviceClass.getName().equals(key)) implementation = bean.getAttribute("serviceImplementation");
    }
    try {
      Class<?> type = implementation != null ? Class.forName(implementation) : serviceClass;
      if (type.isInterface() || Modifier.isAbstract(type.getModifiers())) return null;
      return newInstance(type, this);
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create service " + serviceClass.getName(), e);
    }
  }

  /** An instance of the class made by its constructor taking the owner, else by its no-argument one. */
  @NotNull public static Object newInstance(@NotNull Class<?> type, @NotNull Object owner) throws ReflectiveOperationException {
    for (Constructor<?> constructor : type.getDeclaredConstructors()) {
      Class<?>[] parameters = constructor.getParameterTypes();
      if (parameters.length == 1 && parameters[0].isInstance(owner)) {
        constructor.setAccessible(true);
        return constructor.newInstance(owner);
      }
    }
    Constructor<?> constructor = type.getDeclaredConstructor();
    constructor.setAccessible(true);
    return constructor.newInstance();
  }

  @Override public boolean isDisposed() { return myDisposed; }
  @Override public void dispose() { myDisposed = true; }
}
