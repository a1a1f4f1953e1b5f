/*
 * Exercises the statistic plugin end to end in a headless IDE host. Each test writes files into a
 * fresh temporary folder. open() then opens that folder as a project, starts the project component
 * and takes the panel from the "Statistic" tool window. rows() activates the panel and copies one
 * of its tables into lists for comparison. The fields project, component and panel are set only by
 * open(), so each test that uses them writes its files first and then calls it. Settings changed
 * on the component are expected to show up the next time rows() activates the panel.
 */
package com.syderia.idea.plugin.statictic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.wm.ToolWindowManager;
import com.syderia.idea.plugin.statictic.swing.StatisticPanel;

import ideahost.IdeaHost;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The plugin's jobs, run in the host stand-in on folders made here.
 */
public class StatisticPluginTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Project project;
  private StatisticProjectComponent component;
  private StatisticPanel panel;

  @BeforeClass
  public static void startApplication() {
    // Headless mode must be set before the application starts so Swing code runs without a
    // display; @BeforeClass runs this once for the whole class.
    System.setProperty("java.awt.headless", "true");
    IdeaHost.startApplication(true, new StatisticApplicationComponent());
  }

  private void write(String path, String text) throws Exception {
    File file = new File(folder.getRoot(), path);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes("UTF-8"));
  }

  private void open() {
    project = IdeaHost.openProject(folder.getRoot());
    component = new StatisticProjectComponent(project);
    // The tool window is read right after projectOpened, so the test expects it to be registered
    // by then.
    component.initComponent();
    component.projectOpened();
    panel = (StatisticPanel) ToolWindowManager.getInstance(project).getToolWindow("Statistic").getContentManager().getContents()[0].getComponent();
  }

  /** The rows of the panel's table (0: overview, 1: Java), activated first. */
  private List<List<Object>> rows(int table) throws Exception {
    // Activating first makes the table reflect the files and settings present at this moment.
    panel.activate(project);
    TableModel model = IdeaHost.find(panel, JTable.class).get(table).getModel();
    List<List<Object>> rows = new ArrayList<>();
    for (int row = 0; row < model.getRowCount(); row++) {
      List<Object> values = new ArrayList<>();
      for (int column = 0; column < model.getColumnCount(); column++) {
        values.add(model.getValueAt(row, column));
      }
      rows.add(values);
    }
    return rows;
  }

  @Test
  public void overviewCountsSizesAndLinesPerExtension() throws Exception {
    write("a.txt", "1\n2\n");
    write("sub/b.TXT", "1\n2\n3\n4\n");
    write("c.md", "x\n");
    open();
    assertEquals(Arrays.<List<Object>>asList(
        Arrays.<Object>asList("md", 1, 2L, 2L, 2L, 2L, 1, 1, 1, 1),
        Arrays.<Object>asList("txt", 2, 12L, 4L, 8L, 6L, 6, 2, 4, 3)), rows(0));
  }

  @Test
  public void javaTableBreaksDownLinesPerFile() throws Exception {
    write("src/A.java", "package a;\n\n// one\nclass A {\n}\n");
    write("B.java", "/** doc */\n");
    open();
    List<List<Object>> rows = rows(1);
    // Columns are the name, the lines, then source, comment and blank counts, each followed by its
    // share. A.java has 5 lines: the package line and the two brace lines are source (3/5 = 0.6),
    // "// one" is a comment, and the empty line is blank.
    assertEquals(Arrays.<Object>asList("B.java", 1, 0, 0.0, 1, 1.0, 0, 0.0), rows.get(0));
    assertEquals(Arrays.<Object>asList("A.java", 5, 3, 0.6, 1, 0.2, 1, 0.2), rows.get(1));
    // The Total row sums both files: 6 lines, 3 source (0.5), 2 comment (1/3) and 1 blank (1/6);
    // the shares come from the sums, not from averaging the per-file shares.
    assertEquals(Arrays.<Object>asList("Total", 6, 3, 0.5, 2, 1.0 / 3, 1, 1.0 / 6), rows.get(2));
  }

  @Test
  public void excludingAFileTypeAndADirectoryChangesTheCounts() throws Exception {
    write("a.txt", "a\n");
    write("lib/b.txt", "b\n");
    write("c.md", "c\n");
    write("target/d.txt", "d\n");
    write(".git/e.txt", "e\n");
    open();
    assertEquals(Arrays.<Object>asList("md", "txt"), column(rows(0), 0));
    // Only two of the four txt files count before any setting changes.
    assertEquals(Arrays.<Object>asList(1, 2), column(rows(0), 1));
    // Once md is excluded by type and lib by directory, txt is the only row left and it holds one
    // file.
    component.setFileTypes("md;");
    // Directories are given as absolute paths with '/' separators, whatever the platform separator
    // is.
    component.setExcludedDirectories(new Object[]{new File(folder.getRoot(), "lib").getPath().replace(File.separatorChar, '/')});
    assertEquals(Arrays.<Object>asList("txt"), column(rows(0), 0));
    assertEquals(Arrays.<Object>asList(1), column(rows(0), 1));
  }

  @Test
  public void resettingTheSettingsPageTwiceLeavesItUnmodified() throws Exception {
    write("a.txt", "a\n");
    open();
    component.setExcludedDirectories(new Object[]{new File(folder.getRoot(), "lib").getPath().replace(File.separatorChar, '/')});
    // The settings page is built before reset fills it from the component's settings, and a second
    // reset must not leave it marked modified.
    component.createComponent();
    component.reset();
    component.reset();
    assertFalse(component.isModified());
  }

  private static List<Object> column(List<List<Object>> rows, int column) {
    List<Object> values = new ArrayList<>();
    for (List<Object> row : rows) {
      values.add(row.get(column));
    }
    return values;
  }

  @Test
  public void versionActionShowsTheVersion() {
    final List<String> shown = new ArrayList<>();
    // The test dialog catches the message instead of showing it and answers button 0.
    Messages.setTestDialog(message -> {
      shown.add(message);
      return 0;
    });
    // The action is expected to work with a null event.
    new StatisticVersionAction().actionPerformed(null);
    assertEquals(Arrays.asList("V2.5"), shown);
  }
}
