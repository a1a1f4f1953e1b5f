package com.syderia.idea.plugin.statictic.swing.settings.renderers;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.UIManager;

/**
 * Renderer for the excluded directories list: each path is shown with the folder icon.
 */
public class DirectoryRenderer extends DefaultListCellRenderer {
  @Override
  public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    label.setIcon(UIManager.getIcon("FileView.directoryIcon"));
    return label;
  }
}
