// Stands in for IntelliJ's ToolWindowManager (the IDE's tool window frame is not served): it keeps
// the registered tool windows by id; their icon and contents are kept, not drawn.
package ideahost;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;

public class HostToolWindowManager extends ToolWindowManager {
  private final Map<String, ToolWindow> windows = new LinkedHashMap<>();

  /**
   * canCloseContent is ignored, and reusing an id silently replaces the earlier window, where
   * IntelliJ throws IllegalArgumentException.
   */
  public ToolWindow registerToolWindow(String id, boolean canCloseContent, ToolWindowAnchor anchor) {
    final List<Content> contents = new ArrayList<>();
    // Only addContent, getContents and getContentCount work; removeContent and other
    // ContentManager calls throw.
    final ContentManager contentManager = IdeaHost.standIn(ContentManager.class, (name, args) -> {
      switch (name) {
        case "addContent": contents.add((Content) args[0]); return null;
        case "getContents": return contents.toArray(new Content[0]);
        case "getContentCount": return contents.size();
        default: throw IdeaHost.unsupported("ContentManager." + name);
      }
    });
    final Icon[] icon = new Icon[1];
    // Keeps icon and anchor only; show, activate and other ToolWindow calls throw instead of
    // displaying anything.
    ToolWindow window = IdeaHost.standIn(ToolWindow.class, (name, args) -> {
      switch (name) {
        case "setIcon": icon[0] = (Icon) args[0]; return null;
        case "getIcon": return icon[0];
        case "getAnchor": return anchor;
        case "getContentManager": return contentManager;
        default: throw IdeaHost.unsupported("ToolWindow." + name);
      }
    });
    windows.put(id, window);
    return window;
  }

  public void unregisterToolWindow(String id) { windows.remove(id); }

  public ToolWindow getToolWindow(String id) { return windows.get(id); }

  public String[] getToolWindowIds() { return windows.keySet().toArray(new String[0]); }

  public ToolWindow registerToolWindow(String id, JComponent component, ToolWindowAnchor anchor) { throw IdeaHost.unsupported("registerToolWindow"); }

  public ToolWindow registerToolWindow(String id, JComponent component, ToolWindowAnchor anchor, Disposable parentDisposable) { throw IdeaHost.unsupported("registerToolWindow"); }

  public ToolWindow registerToolWindow(String id, boolean canCloseContent, ToolWindowAnchor anchor, Disposable parentDisposable) { throw IdeaHost.unsupported("registerToolWindow"); }

  public void activateEditorComponent() { throw IdeaHost.unsupported("activateEditorComponent"); }

  public boolean isEditorComponentActive() { throw IdeaHost.unsupported("isEditorComponentActive"); }

  public String getActiveToolWindowId() { throw IdeaHost.unsupported("getActiveToolWindowId"); }

  public void invokeLater(Runnable runnable) { throw IdeaHost.unsupported("invokeLater"); }

  public ActionCallback requestFocus(Component component, boolean forced) { throw IdeaHost.unsupported("requestFocus"); }

  public ActionCallback requestFocus(ActionCallback.Runnable command, boolean forced) { throw IdeaHost.unsupported("requestFocus"); }
}
