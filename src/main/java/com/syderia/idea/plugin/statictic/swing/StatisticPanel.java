/*
 * Builds the tool window's two tabs and, on each activate, refills them from the project's files.
 * activate collects excluded paths: the configured list plus, when enabled, each module's compiler
 * output folders. It filters StatisticUtils' per-extension file groups through isExcluded, drops
 * extensions listed in fileTypes and groups left empty, and passes the rest to
 * StatisticUtils.processVirtualFiles. Overview rows are added in extension order. The "java" row's
 * files become Java rows in path order, followed by one Total row summed from their line counts.
 * The setters only store settings, which apply at the next activate.
 */
package com.syderia.idea.plugin.statictic.swing;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.JDOMExternalizableStringList;
import com.intellij.openapi.vfs.VirtualFile;
import com.syderia.idea.plugin.statictic.LOCBean;
import com.syderia.idea.plugin.statictic.StatisticUtils;
import com.syderia.idea.plugin.statictic.swing.java.StatisticRowBeanJava;
import com.syderia.idea.plugin.statictic.swing.java.StatisticTableModelJava;
import com.syderia.idea.plugin.statictic.swing.java.renderers.JavaRenderer;
import com.syderia.idea.plugin.statictic.swing.java.renderers.SummaryJavaRenderer;
import com.syderia.idea.plugin.statictic.swing.overview.StatisticRowBeanOverview;
import com.syderia.idea.plugin.statictic.swing.overview.StatisticTableModelOverview;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Content of the Statistic tool window: the overview table (one row per extension) and the Java
 * table (one row per Java file, then the summary row). Both are filled by activate, leaving out
 * what the exclusion settings name.
 */
public class StatisticPanel extends JPanel {
  /**
   * Static, so every panel shares the same two renderer instances.
   */
  private static final JavaRenderer JAVA_RENDERER = new JavaRenderer();
  private static final SummaryJavaRenderer SUMMARY_RENDERER = new SummaryJavaRenderer();
  private final StatisticTableModelOverview overviewModel = new StatisticTableModelOverview();
  private final StatisticTableModelJava javaModel = new StatisticTableModelJava();
  /**
   * This is an ignore list: files whose extension is in it get no row in either table.
   */
  private Set<String> fileTypes;
  private boolean excludeCompilerOutputDirectories;
  private boolean excludeIdea9ArtifactDirectory;
  private boolean excludeGitArtifactDirectory;
  private boolean excludeSubversionArtifactDirectory;
  private boolean excludeDotArtifactDirectory;
  private boolean excludeTargetOutputDirectories;
  /**
   * These are absolute path prefixes. activate copies the list on every run, so the stored setting
   * is never extended.
   */
  private JDOMExternalizableStringList excludedDirectories;

  public StatisticPanel(List<String> fileTypes, boolean excludeCompilerOutputDirectories, boolean excludeIdea9ArtifactDirectory, boolean excludeGitArtifactDirectory, boolean excludeSubversionArtifactDirectory, boolean excludeDotArtifactDirectory, boolean excludeTargetOutputDirectories, JDOMExternalizableStringList excludedDirectories) {
    super(new BorderLayout());
    setFileTypes(fileTypes);
    this.excludeCompilerOutputDirectories = excludeCompilerOutputDirectories;
    this.excludeIdea9ArtifactDirectory = excludeIdea9ArtifactDirectory;
    this.excludeGitArtifactDirectory = excludeGitArtifactDirectory;
    this.excludeSubversionArtifactDirectory = excludeSubversionArtifactDirectory;
    this.excludeDotArtifactDirectory = excludeDotArtifactDirectory;
    this.excludeTargetOutputDirectories = excludeTargetOutputDirectories;
    this.excludedDirectories = excludedDirectories;

    // The last row of the Java table is the summary row.
    JTable javaTable = new JTable(javaModel) {
      @Override
      public TableCellRenderer getCellRenderer(int row, int column) {
        // With 5 Java files the rows are 0–4 and the summary is row 5, so row 5 gets
        // SUMMARY_RENDERER.
        return row == getRowCount() - 1 ? SUMMARY_RENDERER : JAVA_RENDERER;
      }
    };
    JTabbedPane tabs = new JTabbedPane();
    tabs.addTab("Overview", new JScrollPane(new JTable(overviewModel)));
    tabs.addTab("Java", new JScrollPane(javaTable));
    add(tabs, BorderLayout.CENTER);
  }

  /**
   * Recomputes both tables from the project's files; the rows are added on the Swing event thread.
   */
  public void activate(Project project) {
    overviewModel.deactivate();
    javaModel.deactivate();

    // Copied so that the compiler output paths added below do not end up in the configured list.
    List<String> excludedPaths = new ArrayList<>(excludedDirectories);
    if (excludeCompilerOutputDirectories) {
      for (Module module : ModuleManager.getInstance(project).getModules()) {
        ModuleRootManager rootManager = ModuleRootManager.getInstance(module);
        // A module may have neither output path set, hence the null check on each.
        for (VirtualFile output : new VirtualFile[]{rootManager.getCompilerOutputPath(), rootManager.getCompilerOutputPathForTests()}) {
          if (output != null) {
            excludedPaths.add(output.getPath());
          }
        }
      }
    }

    // Without a base directory the prefix checked in isExcluded becomes "/", so the whole absolute
    // path is split into names.
    String basePath = project.getBaseDir() != null ? project.getBaseDir().getPath() : "";
    Map<String, Set<VirtualFile>> type2VirtualFile = new HashMap<>();
    for (Map.Entry<String, Set<VirtualFile>> entry : StatisticUtils.getVirtualFiles(project).entrySet()) {
      Set<VirtualFile> files = new HashSet<>();
      for (VirtualFile file : entry.getValue()) {
        if (!isExcluded(file.getPath(), basePath, excludedPaths)) {
          files.add(file);
        }
      }
      // An extension with every file excluded gets no overview row, just like one listed in
      // fileTypes.
      if (!fileTypes.contains(entry.getKey()) && !files.isEmpty()) {
        type2VirtualFile.put(entry.getKey(), files);
      }
    }

    // Rows sorted by extension, Java files by path
    Map<String, StatisticRowBeanOverview> rows = new TreeMap<>();
    for (StatisticRowBeanOverview row : StatisticUtils.processVirtualFiles(type2VirtualFile)) {
      // The TreeMap orders rows alphabetically by extension. A second row with the same extension
      // would replace the first.
      rows.put(row.getExtension(), row);
    }
    // No file, the name "Total" and zero counts; it grows by each Java file's LOC.
    StatisticRowBeanJava summary = new StatisticRowBeanJava(null, "Total", 0, 0, 0, 0);
    for (StatisticRowBeanOverview row : rows.values()) {
      overviewModel.addRow(row);
      if ("java".equals(row.getExtension())) {
        // The files are re-keyed by path so the Java rows come out sorted by full path, whatever
        // order getFiles gives.
        Map<String, VirtualFile> javaFiles = new TreeMap<>();
        for (VirtualFile file : row.getFiles().keySet()) {
          javaFiles.put(file.getPath(), file);
        }
        for (VirtualFile file : javaFiles.values()) {
          LOCBean loc = row.getFiles().get(file);
          javaModel.addRow(new StatisticRowBeanJava(file, file.getName(), loc.getTotal(), loc.getBlank(), loc.getComment(), loc.getCode()));
          summary.addLOC(loc);
        }
      }
    }
    javaModel.addRow(summary);
  }

  /**
   * A file is left out when it lies in an excluded directory or, below the project's base
   * directory, in a directory whose name an exclusion setting names.
   */
  private boolean isExcluded(String path, String basePath, List<String> excludedPaths) {
    for (String excludedPath : excludedPaths) {
      // Appending "/" matches only files inside the directory, and keeps "/p/out" from matching
      // "/p/output/A.java".
      if (path.startsWith(excludedPath + "/")) {
        return true;
      }
    }
    // For base "/p" and path "/p/.git/x/A.java", the split gives ["", ".git", "x", "A.java"].
    String[] names = (path.startsWith(basePath + "/") ? path.substring(basePath.length()) : path).split("/");
    // The last name is the file itself and is skipped, so only directory names are tested; a file
    // named ".classpath" is not excluded by the dot rule.
    for (int i = 0; i < names.length - 1; i++) {
      String name = names[i];
      // Names are compared exactly and case-sensitively. The dot rule alone already covers .idea,
      // .git and .svn, so those three flags only matter when it is off.
      if ((excludeDotArtifactDirectory && name.startsWith(".")) || (excludeIdea9ArtifactDirectory && name.equals(".idea")) || (excludeGitArtifactDirectory && name.equals(".git"))
          || (excludeSubversionArtifactDirectory && name.equals(".svn")) || (excludeTargetOutputDirectories && name.equals("target"))) {
        return true;
      }
    }
    return false;
  }

  public void disposeComponent() {
    overviewModel.deactivate();
    javaModel.deactivate();
  }

  /**
   * Extensions are compared in lower case, as StatisticUtils groups them.
   */
  public void setFileTypes(List<String> fileTypes) {
    // A new set replaces the old one. For example, " JAVA " is stored as "java".
    this.fileTypes = new HashSet<>();
    for (String fileType : fileTypes) {
      this.fileTypes.add(fileType.trim().toLowerCase());
    }
  }

  /**
   * This and the other exclusion setters recompute nothing; the tables change only at the next
   * activate.
   */
  public void setExcludeCompilerOutputDirectories(boolean excludeCompilerOutputDirectories) {
    this.excludeCompilerOutputDirectories = excludeCompilerOutputDirectories;
  }

  public void setExcludeIdea9ArtifactDirectory(boolean excludeIdea9ArtifactDirectory) {
    this.excludeIdea9ArtifactDirectory = excludeIdea9ArtifactDirectory;
  }

  public void setExcludeGitArtifactDirectory(boolean excludeGitArtifactDirectory) {
    this.excludeGitArtifactDirectory = excludeGitArtifactDirectory;
  }

  public void setExcludeSubversionArtifactDirectory(boolean excludeSubversionArtifactDirectory) {
    this.excludeSubversionArtifactDirectory = excludeSubversionArtifactDirectory;
  }

  public void setExcludeDotArtifactDirectory(boolean excludeDotArtifactDirectory) {
    this.excludeDotArtifactDirectory = excludeDotArtifactDirectory;
  }

  public void setExcludeTargetOutputDirectories(boolean excludeTargetOutputDirectories) {
    this.excludeTargetOutputDirectories = excludeTargetOutputDirectories;
  }

  /**
   * Activation when the project opens is decided by the project component, so the panel keeps
   * nothing for it.
   */
  public void setActivateWhenOpenProject(boolean activateWhenOpenProject) {
  }

  /**
   * Stored by reference; activate copies whatever the list holds at that time.
   */
  public void setExcludedDirectories(JDOMExternalizableStringList excludedDirectories) {
    this.excludedDirectories = excludedDirectories;
  }
}
