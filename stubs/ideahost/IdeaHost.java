// Stands in for the IntelliJ IDEA host, which is not served: the application with its components
// and service container, and a project whose base directory is a folder on disk. The OpenAPI's
// interfaces are answered through java.lang.reflect.Proxy for the calls the plugin makes; any other
// call fails.
package ideahost;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.peer.PeerFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.picocontainer.PicoContainer;

public final class IdeaHost extends ApplicationManager {
  interface Answer {
    Object answer(String method, Object[] args);
  }

  private IdeaHost() {
  }

  static <T> T standIn(Class<T> type, final Answer answer) {
    return type.cast(Proxy.newProxyInstance(IdeaHost.class.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
      public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        return method.getDeclaringClass() == Object.class ? method.invoke(this, args) : answer.answer(method.getName(), args == null ? new Object[0] : args);
      }
    }));
  }

  static UnsupportedOperationException unsupported(String call) {
    return new UnsupportedOperationException(call + " is not in the IDE host stand-in");
  }

  /**
   * Starts the application with its application components (what plugin.xml registers); the
   * service container holds the PeerFactory. In unit test mode Messages.setTestDialog is allowed.
   */
  public static void startApplication(final boolean unitTestMode, Object... components) {
    final Map<Class<?>, Object> byClass = new HashMap<>();
    for (Object component : components) {
      byClass.put(component.getClass(), component);
    }
    final PeerFactory peerFactory = new HostPeerFactory();
    final PicoContainer services = standIn(PicoContainer.class, (name, args) -> {
      if (name.equals("getComponentInstance") && PeerFactory.class.getName().equals(args[0])) {
        return peerFactory;
      }
      throw unsupported("PicoContainer." + name);
    });
    ourApplication = standIn(Application.class, (name, args) -> {
      switch (name) {
        case "getComponent": return byClass.get(args[0]);
        case "getPicoContainer": return services;
        case "isUnitTestMode": return unitTestMode;
        case "isHeadlessEnvironment": return GraphicsEnvironment.isHeadless();
        default: throw unsupported("Application." + name);
      }
    });
  }

  /**
   * Opens a project on the folder, with a tool window manager and no modules.
   */
  public static Project openProject(File folder) {
    final VirtualFile baseDir = new LocalVirtualFile(folder);
    final Map<Class<?>, Object> components = new HashMap<>();
    components.put(ToolWindowManager.class, new HostToolWindowManager());
    components.put(ModuleManager.class, new HostModuleManager());
    return standIn(Project.class, (name, args) -> {
      switch (name) {
        case "getName": return baseDir.getName();
        case "getBaseDir": return baseDir;
        case "getComponent": return components.get(args[0]);
        default: throw unsupported("Project." + name);
      }
    });
  }

  /**
   * The components of the given type inside root, once the Swing event thread has run what was
   * posted to it (the plugin's tables add their rows there).
   */
  public static <T> List<T> find(Component root, Class<T> type) throws Exception {
    SwingUtilities.invokeAndWait(() -> { });
    List<T> found = new ArrayList<>();
    collect(root, type, found);
    return found;
  }

  private static <T> void collect(Component component, Class<T> type, List<T> found) {
    if (type.isInstance(component)) {
      found.add(type.cast(component));
    }
    for (Component child : component instanceof Container ? ((Container) component).getComponents() : new Component[0]) {
      collect(child, type, found);
    }
  }
}
