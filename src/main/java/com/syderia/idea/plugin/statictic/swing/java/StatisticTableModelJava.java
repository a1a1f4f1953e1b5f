/*
 * Serves StatisticRowBeanJava rows to a JTable, one row per file, by mapping each column index to
 * one of the row's getters. Rows are only added or cleared through addRow and deactivate, which
 * run the change on the Swing event thread, either directly or through invokeLater, and fire the
 * matching table event so the table refreshes. Besides the eight visible columns, getValueAt also
 * accepts COLUMN_FILE to hand back the row's VirtualFile.
 */
package com.syderia.idea.plugin.statictic.swing.java;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class StatisticTableModelJava extends AbstractTableModel {
  /**
   * At -1 this index lies outside the 0 to 7 range a JTable asks for, so only code that passes it
   * to getValueAt itself gets the file.
   */
  public static final int COLUMN_FILE = -1;
  public static final int COLUMN_NAME = 0;
  public static final int COLUMN_TOTAL = 1;
  public static final int COLUMN_SOURCE = 2;
  public static final int COLUMN_SOURCE_P = 3;
  public static final int COLUMN_COMMENT = 4;
  public static final int COLUMN_COMMENT_P = 5;
  public static final int COLUMN_BLANK = 6;
  public static final int COLUMN_BLANK_P = 7;

  private static final long serialVersionUID = -2450932293710989968L;
  /**
   * Rows are kept in insertion order, so a list index equals the table row index.
   */
  private final List<StatisticRowBeanJava> data = new ArrayList<StatisticRowBeanJava>();
  private final String[] columnNames;

  public StatisticTableModelJava() {
    // The order of these names must match the COLUMN_ constants 0 to 7, and the array length sets
    // the column count of 8.
    this.columnNames = new String[] {"Source File ", "Total Lines ", "Source Code Lines ", "Source Code Lines [%] ", "Comment Lines ", "Comment Lines [%] ", "Blank Lines ", "Blank Lines [%] "};
  }

  @Override
  public int getColumnCount() {
    return columnNames.length;
  }

  @Override
  public synchronized int getRowCount() {
    return data.size();
  }

  @Override
  public synchronized Object getValueAt(int rowIndex, int columnIndex) {
    if (rowIndex < 0 || rowIndex >= getRowCount()) {
      throw new IllegalArgumentException("RowIndex is out of bound. RowIndex=" + rowIndex);
    }

    // The lower bound is COLUMN_FILE, so indexes -1 to 7 pass, and each of them has a case below.
    if (columnIndex < COLUMN_FILE || columnIndex >= getColumnCount()) {
      throw new IllegalArgumentException("ColumnIndex is out of bound. ColumnIndex=" + columnIndex);
    }

    StatisticRowBeanJava row = data.get(rowIndex);

    Object value;
    switch (columnIndex) {
      case COLUMN_FILE:
        value = row.getFile();
        break;
      case COLUMN_NAME:
        value = row.getName();
        break;
      case COLUMN_TOTAL:
        value = row.getTotal();
        break;
      case COLUMN_BLANK:
        value = row.getBlank();
        break;
      case COLUMN_BLANK_P:
        value = row.getBlankPercentage();
        break;
      case COLUMN_COMMENT:
        value = row.getComment();
        break;
      case COLUMN_COMMENT_P:
        value = row.getCommentPercentage();
        break;
      case COLUMN_SOURCE:
        value = row.getCode();
        break;
      case COLUMN_SOURCE_P:
        value = row.getCodePercentage();
        break;
      default:
        throw new IllegalArgumentException("Column is out of bound. Index=" + columnIndex);
    }
    return value;
  }

  @SuppressWarnings({"rawtypes"})
  @Override
  public Class getColumnClass(int columnIndex) {
    // JTable chooses a default renderer and sort comparator from the class returned here.
    Class columnClass;
    switch (columnIndex) {
      case COLUMN_FILE:
        columnClass = VirtualFile.class;
        break;
      case COLUMN_NAME:
        columnClass = java.lang.String.class;
        break;
      case COLUMN_TOTAL:
        columnClass = Integer.class;
        break;
      case COLUMN_BLANK:
        columnClass = Integer.class;
        break;
      case COLUMN_BLANK_P:
        columnClass = Integer.class;
        break;
      case COLUMN_COMMENT:
        columnClass = Integer.class;
        break;
      case COLUMN_COMMENT_P:
        columnClass = Integer.class;
        break;
      case COLUMN_SOURCE:
        columnClass = Integer.class;
        break;
      case COLUMN_SOURCE_P:
        columnClass = Integer.class;
        break;
      default:
        throw new IllegalArgumentException("Column is out of bound. Index=" + columnIndex);
    }
    return columnClass;
  }

  @Override
  public String getColumnName(int columnIndex) {
    // Only the upper bound is checked; a negative index fails on the array access with
    // ArrayIndexOutOfBoundsException.
    if (columnIndex >= columnNames.length) {
      throw new IllegalArgumentException("Column is out of bound. Index=" + columnIndex);
    }
    return columnNames[columnIndex];
  }

  public void deactivate() {
    // When called from another thread, the clear is queued; invokeLater runs tasks in submission
    // order, so a clear queued after addRow calls also removes those rows.
    if (SwingUtilities.isEventDispatchThread()) {
      deactivateSwing();
    } else {
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          deactivateSwing();
        }
      });
    }
  }

  private void deactivateSwing() {
    data.clear();
    // fireTableDataChanged tells the table that every row may have changed, so it drops the rows
    // it was showing.
    fireTableDataChanged();
  }

  public void addRow(final StatisticRowBeanJava bean) {
    if (SwingUtilities.isEventDispatchThread()) {
      addRowSwing(bean);
    } else {
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          addRowSwing(bean);
        }
      });
    }
  }

  private void addRowSwing(final StatisticRowBeanJava bean) {
    data.add(bean);
    // The new row sits at the last index, so the event covers just that one index: after a third
    // add it reports rows 2 to 2.
    fireTableRowsInserted(data.size() - 1, data.size() - 1);
  }
}
