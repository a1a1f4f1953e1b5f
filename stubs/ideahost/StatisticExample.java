// The example start of the Statistic plugin. IntelliJ IDEA is not served, so this does the host's
// part: it starts the application component, opens a project on the folder given, opens the tool
// window content, applies a setting through the settings page and runs the version action, and
// prints what the plugin computed. Start (see README):
//   mvn -q -B compile exec:java -Dexec.mainClass=ideahost.StatisticExample -Dexec.args=<folder>
package ideahost;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.wm.ToolWindowManager;
import com.syderia.idea.plugin.statictic.StatisticApplicationComponent;
import com.syderia.idea.plugin.statictic.StatisticProjectComponent;
import com.syderia.idea.plugin.statictic.StatisticVersionAction;
import com.syderia.idea.plugin.statictic.swing.StatisticPanel;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

public class StatisticExample {
  public static void main(String[] args) throws Exception {
    System.setProperty("java.awt.headless", "true");
    // Headless, Messages hands a dialog's message to the test dialog (settable before the start).
    Messages.setTestDialog(message -> {
      System.out.println("== Dialog shows: " + message);
      return 0;
    });
    StatisticApplicationComponent application = new StatisticApplicationComponent();
    IdeaHost.startApplication(false, application);
    application.initComponent();

    Project project = IdeaHost.openProject(new File(args[0]));
    StatisticProjectComponent component = new StatisticProjectComponent(project);
    component.initComponent();
    component.projectOpened();
    StatisticPanel panel = (StatisticPanel) ToolWindowManager.getInstance(project).getToolWindow("Statistic").getContentManager().getContents()[0].getComponent();
    panel.activate(project);
    System.out.println("== Statistic of " + project.getBaseDir().getPath());
    print(panel);

    // Settings page: the IDE creates and loads the form, the user edits it, then it is applied.
    JComponent form = component.createComponent();
    component.reset();
    TableModel overview = IdeaHost.find(panel, JTable.class).get(0).getModel();
    String extension = overview.getRowCount() > 0 ? (String) overview.getValueAt(0, 0) : "txt";
    JTextField fileTypes = IdeaHost.find(form, JTextField.class).get(0);
    fileTypes.setText(fileTypes.getText() + extension + ";");
    System.out.println("== Settings: excluded file types + \"" + extension + "\", modified=" + component.isModified() + ", apply");
    component.apply();
    component.disposeUIResources();
    print(panel);

    System.out.println("== Version action");
    StatisticVersionAction action = new StatisticVersionAction();
    action.actionPerformed(new AnActionEvent(null, dataId -> null, "StatisticExample", action.getTemplatePresentation(), null, 0));

    component.projectClosed();
    component.disposeComponent();
    application.disposeComponent();
  }

  private static void print(StatisticPanel panel) throws Exception {
    for (JTable table : IdeaHost.find(panel, JTable.class)) {
      TableModel model = table.getModel();
      for (int row = -1; row < model.getRowCount(); row++) {
        StringBuilder line = new StringBuilder();
        for (int column = 0; column < model.getColumnCount(); column++) {
          Object value = row < 0 ? model.getColumnName(column).trim() : model.getValueAt(row, column);
          line.append(String.format(column == 0 ? "%-34s" : " %12s", value instanceof Double ? Math.round((Double) value * 100) + "%" : value));
        }
        System.out.println(line);
      }
      System.out.println();
    }
  }
}
