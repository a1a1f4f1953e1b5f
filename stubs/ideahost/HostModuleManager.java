// Stands in for IntelliJ's ModuleManager (the IDE's project model is not served): the host's project
// is a plain folder, so it has no modules.
package ideahost;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.ModifiableModuleModel;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.project.ModuleListener;
import com.intellij.util.graph.Graph;

import java.util.Comparator;
import java.util.List;

/**
 * Only getModules answers, with an empty array; every other call throws
 * UnsupportedOperationException, where IntelliJ's ModuleManager works on the project's modules.
 */
public class HostModuleManager extends ModuleManager {
  public Module[] getModules() { return Module.EMPTY_ARRAY; }

  public Module newModule(String filePath) { throw IdeaHost.unsupported("newModule"); }

  public Module newModule(String filePath, ModuleType moduleType) { throw IdeaHost.unsupported("newModule"); }

  public Module loadModule(String filePath) { throw IdeaHost.unsupported("loadModule"); }

  public void disposeModule(Module module) { throw IdeaHost.unsupported("disposeModule"); }

  /**
   * Throws even though, with no modules, IntelliJ would return null for any name.
   */
  public Module findModuleByName(String name) { throw IdeaHost.unsupported("findModuleByName"); }

  public Module[] getSortedModules() { throw IdeaHost.unsupported("getSortedModules"); }

  public Comparator<Module> moduleDependencyComparator() { throw IdeaHost.unsupported("moduleDependencyComparator"); }

  public List<Module> getModuleDependentModules(Module module) { throw IdeaHost.unsupported("getModuleDependentModules"); }

  public boolean isModuleDependent(Module module, Module onModule) { throw IdeaHost.unsupported("isModuleDependent"); }

  public Graph<Module> moduleGraph() { throw IdeaHost.unsupported("moduleGraph"); }

  public void addModuleListener(ModuleListener listener) { throw IdeaHost.unsupported("addModuleListener"); }

  public void addModuleListener(ModuleListener listener, Disposable parentDisposable) { throw IdeaHost.unsupported("addModuleListener"); }

  public void removeModuleListener(ModuleListener listener) { throw IdeaHost.unsupported("removeModuleListener"); }

  public ModifiableModuleModel getModifiableModel() { throw IdeaHost.unsupported("getModifiableModel"); }

  public String[] getModuleGroupPath(Module module) { throw IdeaHost.unsupported("getModuleGroupPath"); }
}
