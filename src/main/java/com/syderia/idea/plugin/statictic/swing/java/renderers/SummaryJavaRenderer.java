/*
 * Renders cells of a summary row: every cell gets bold text and the FONT inherited from
 * SummaryConstants. The name column gets the objects icon, every other column gets the pen icon,
 * and the three ratio columns show a whole percentage.
 */
package com.syderia.idea.plugin.statictic.swing.java.renderers;

import com.syderia.idea.plugin.statictic.swing.SummaryConstants;
import com.syderia.idea.plugin.statictic.swing.java.StatisticTableModelJava;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class SummaryJavaRenderer extends DefaultTableCellRenderer implements SummaryConstants {
  static final ImageIcon IMAGE_ICON_NAME = new ImageIcon(SummaryJavaRenderer.class.getResource("/icons/objects_16.png"));
  static final ImageIcon IMAGE_ICON_LINES = new ImageIcon(SummaryJavaRenderer.class.getResource("/icons/draw_pen_16.png"));

  private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0%");

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    // Text and icon start with the defaults for a plain number; only the name column and the ratio
    // columns replace one of them below.
    String text = value.toString();
    ImageIcon icon = IMAGE_ICON_LINES;

    if (column == StatisticTableModelJava.COLUMN_NAME) {
      icon = IMAGE_ICON_NAME;
    } else if (column == StatisticTableModelJava.COLUMN_BLANK_P || column == StatisticTableModelJava.COLUMN_COMMENT_P || column == StatisticTableModelJava.COLUMN_SOURCE_P) {
      // A value of 0.5 formats as 50%.
      text = DECIMAL_FORMAT.format(value);
    }

    // The HTML wrapper makes the text bold.
    label.setText("<html><b>" + text + "</b></html>");
    label.setIcon(icon);
    label.setFont(FONT);

    return label;
  }
}
