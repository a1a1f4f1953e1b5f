package com.syderia.idea.plugin.statictic;

import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.syderia.idea.plugin.statictic.swing.settings.renderers.DirectoryRenderer;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class StatisticConfiguration {
  private static final DirectoryRenderer RENDERER = new DirectoryRenderer();
  private JPanel rootComponent;
  private JTextField fileTypesTextField;
  private JList<String> excludedDirectoriesList;
  private JButton addButton;
  private JButton removeButton;
  private JCheckBox excludeIDEA9ArtifactDirectoryCheckBox;
  private JCheckBox excludeGitDirectoryCheckBox;
  private JCheckBox excludeSubversionDirectoryCheckBox;
  private JCheckBox excludeDotDirectoryCheckBox;
  private JCheckBox activateWhenOpenProjectCheckBox;
  private JCheckBox excludeCompilerOutputDirectoriesCheckBox;
  private JLabel fileTypesLabel;
  private JLabel excludedDirectoriesLabel;
  private JCheckBox excludeMAVENOutputDirectoriesCheckBox;
  private DefaultListModel<String> model;

  public StatisticConfiguration(final Project project) {
    $$$setupUI$$$();
    model = new DefaultListModel<>();

    fileTypesLabel.setLabelFor(fileTypesTextField);
    excludedDirectoriesLabel.setLabelFor(excludedDirectoriesList);

    excludedDirectoriesList.setCellRenderer(RENDERER);
    excludedDirectoriesList.setModel(model);
    excludedDirectoriesList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent event) {
        removeButton.setEnabled(!excludedDirectoriesList.isSelectionEmpty());
      }
    });

    addButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        VirtualFile init = project.getBaseDir();
        FileChooserDescriptor descriptor = new FileChooserDescriptor(false, true, false, false, false, true);
        VirtualFile[] dirs = FileChooser.chooseFiles(rootComponent, descriptor, init);
        for (VirtualFile file : dirs) {
          model.addElement(file.getPath());
        }
      }
    });

    removeButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        List<String> values = excludedDirectoriesList.getSelectedValuesList();
        for (String value : values) {
          model.removeElement(value);
        }
      }
    });
    removeButton.setEnabled(false);
  }

  public JComponent getRootComponent() {
    return rootComponent;
  }

  public void setData(StatisticProjectComponent calculatorComponent) {
    fileTypesTextField.setText(calculatorComponent.getFileTypes());
    excludeCompilerOutputDirectoriesCheckBox.setSelected(calculatorComponent.isExcludeCompilerOutput());
    excludeIDEA9ArtifactDirectoryCheckBox.setSelected(calculatorComponent.isExcludeIdea9ArtifactDirectory());
    excludeGitDirectoryCheckBox.setSelected(calculatorComponent.isExcludeGitArtifactDirectory());
    excludeSubversionDirectoryCheckBox.setSelected(calculatorComponent.isExcludeSubversionArtifactDirectory());
    excludeDotDirectoryCheckBox.setSelected(calculatorComponent.isExcludeDotArtifactDirectory());
    excludeMAVENOutputDirectoriesCheckBox.setSelected(calculatorComponent.isExcludeTargetDirectories());
    activateWhenOpenProjectCheckBox.setSelected(calculatorComponent.isActivateWhenOpenProject());
    model.clear();
    for (String path : calculatorComponent.getExcludedDirectories()) {
      model.addElement(path);
    }
  }

  public void getData(StatisticProjectComponent calculatorComponent) {
    calculatorComponent.setFileTypes(fileTypesTextField.getText());
    calculatorComponent.setExcludeCompilerOutput(excludeCompilerOutputDirectoriesCheckBox.isSelected());
    calculatorComponent.setExcludeIdea9ArtifactDirectory(excludeIDEA9ArtifactDirectoryCheckBox.isSelected());
    calculatorComponent.setExcludeGitArtifactDirectory(excludeGitDirectoryCheckBox.isSelected());
    calculatorComponent.setExcludeSubversionArtifactDirectory(excludeSubversionDirectoryCheckBox.isSelected());
    calculatorComponent.setExcludeDotArtifactDirectory(excludeDotDirectoryCheckBox.isSelected());
    calculatorComponent.setExcludeTargetDirectories(excludeMAVENOutputDirectoriesCheckBox.isSelected());
    calculatorComponent.setActivateWhenOpenProject(activateWhenOpenProjectCheckBox.isSelected());
    calculatorComponent.setExcludedDirectories(model.toArray());
  }

  public boolean isModified(StatisticProjectComponent calculatorComponent) {
    return (fileTypesTextField.getText() != null ? !fileTypesTextField.getText().equals(calculatorComponent.getFileTypes()) : calculatorComponent.getFileTypes() != null) ||
        excludeCompilerOutputDirectoriesCheckBox.isSelected() != calculatorComponent.isExcludeCompilerOutput() ||
        excludeIDEA9ArtifactDirectoryCheckBox.isSelected() != calculatorComponent.isExcludeIdea9ArtifactDirectory() ||
        excludeGitDirectoryCheckBox.isSelected() != calculatorComponent.isExcludeGitArtifactDirectory() ||
        excludeSubversionDirectoryCheckBox.isSelected() != calculatorComponent.isExcludeSubversionArtifactDirectory() ||
        excludeDotDirectoryCheckBox.isSelected() != calculatorComponent.isExcludeDotArtifactDirectory() ||
        excludeMAVENOutputDirectoriesCheckBox.isSelected() != calculatorComponent.isExcludeTargetDirectories() ||
        activateWhenOpenProjectCheckBox.isSelected() != calculatorComponent.isActivateWhenOpenProject() ||
        !Arrays.equals(model.toArray(), calculatorComponent.getExcludedDirectories().toArray());
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   * >>> IMPORTANT!! <<<
   * DO NOT edit this method OR call it in your code!
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    rootComponent = new JPanel();
    rootComponent.setLayout(new GridLayoutManager(10, 3, new Insets(0, 0, 0, 0), -1, -1));
    fileTypesLabel = new JLabel();
    fileTypesLabel.setText("Excluded file types:");
    rootComponent.add(fileTypesLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    fileTypesTextField = new JTextField();
    fileTypesTextField.setText("");
    rootComponent.add(fileTypesTextField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
    final JLabel label1 = new JLabel();
    label1.setText("(Example: jar;war;zip;)");
    rootComponent.add(label1, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    excludedDirectoriesLabel = new JLabel();
    excludedDirectoriesLabel.setText("Excluded direcories:");
    rootComponent.add(excludedDirectoriesLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_NORTHEAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    excludeCompilerOutputDirectoriesCheckBox = new JCheckBox();
    excludeCompilerOutputDirectoriesCheckBox.setSelected(true);
    excludeCompilerOutputDirectoriesCheckBox.setText("Exclude compiler output directories");
    rootComponent.add(excludeCompilerOutputDirectoriesCheckBox, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    excludeIDEA9ArtifactDirectoryCheckBox = new JCheckBox();
    excludeIDEA9ArtifactDirectoryCheckBox.setSelected(true);
    excludeIDEA9ArtifactDirectoryCheckBox.setText("Exclude IDEA9+ artifact directory (.idea)");
    rootComponent.add(excludeIDEA9ArtifactDirectoryCheckBox, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    excludeGitDirectoryCheckBox = new JCheckBox();
    excludeGitDirectoryCheckBox.setSelected(true);
    excludeGitDirectoryCheckBox.setText("Exclude Git directory (.git)");
    rootComponent.add(excludeGitDirectoryCheckBox, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    excludeSubversionDirectoryCheckBox = new JCheckBox();
    excludeSubversionDirectoryCheckBox.setSelected(true);
    excludeSubversionDirectoryCheckBox.setText("Exclude Subversion directory (.svn)");
    rootComponent.add(excludeSubversionDirectoryCheckBox, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    excludeDotDirectoryCheckBox = new JCheckBox();
    excludeDotDirectoryCheckBox.setSelected(true);
    excludeDotDirectoryCheckBox.setText("Exclude all directories starting with (.)");
    rootComponent.add(excludeDotDirectoryCheckBox, new GridConstraints(6, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    rootComponent.add(new Spacer(), new GridConstraints(9, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1));
    rootComponent.add(panel1, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    addButton = new JButton();
    addButton.setText("Add...");
    addButton.setIcon(new ImageIcon(getClass().getResource("/icons/add_16.png")));
    panel1.add(addButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    panel1.add(new Spacer(), new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    removeButton = new JButton();
    removeButton.setText("Remove");
    removeButton.setIcon(new ImageIcon(getClass().getResource("/icons/delete_16.png")));
    panel1.add(removeButton, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JScrollPane scrollPane1 = new JScrollPane();
    rootComponent.add(scrollPane1, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    excludedDirectoriesList = new JList<>();
    scrollPane1.setViewportView(excludedDirectoriesList);
    excludeMAVENOutputDirectoriesCheckBox = new JCheckBox();
    excludeMAVENOutputDirectoriesCheckBox.setSelected(true);
    excludeMAVENOutputDirectoriesCheckBox.setText("Exclude MAVEN output directories (target)");
    rootComponent.add(excludeMAVENOutputDirectoriesCheckBox, new GridConstraints(7, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    activateWhenOpenProjectCheckBox = new JCheckBox();
    activateWhenOpenProjectCheckBox.setSelected(true);
    activateWhenOpenProjectCheckBox.setText("Activate when open project");
    rootComponent.add(activateWhenOpenProjectCheckBox, new GridConstraints(8, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    fileTypesLabel.setLabelFor(fileTypesTextField);
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return rootComponent;
  }
}
