/*
 * Renders cells of the per-file table: the name in bold with the objects icon, the three ratio
 * columns as whole percentages, and every other cell as its toString with the pen icon.
 */
package com.syderia.idea.plugin.statictic.swing.java.renderers;

import com.syderia.idea.plugin.statictic.swing.java.StatisticTableModelJava;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class JavaRenderer extends DefaultTableCellRenderer {
  /**
   * The "0%" pattern multiplies by 100 and shows no decimals, so 0.25 renders as 25%.
   */
  private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0%");
  static final ImageIcon IMAGE_ICON_NAME = new ImageIcon(SummaryJavaRenderer.class.getResource("/icons/objects_16.png"));
  static final ImageIcon IMAGE_ICON_LINES = new ImageIcon(SummaryJavaRenderer.class.getResource("/icons/draw_pen_16.png"));

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    // The superclass sets colors and selection state and returns this renderer itself as the
    // label; its icon and text are then replaced below.
    JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    if (column == StatisticTableModelJava.COLUMN_NAME) {
      label.setIcon(IMAGE_ICON_NAME);
      label.setText("<html><b>" + value + "</b></html>");
    } else if (column == StatisticTableModelJava.COLUMN_BLANK_P || column == StatisticTableModelJava.COLUMN_COMMENT_P || column == StatisticTableModelJava.COLUMN_SOURCE_P) {
      String text = DECIMAL_FORMAT.format(value);
      label.setIcon(IMAGE_ICON_LINES);
      label.setText(text);
    } else {
      label.setIcon(IMAGE_ICON_LINES);
      label.setText(value.toString());
    }
    return label;
  }
}
