/*
 * Serves StatisticRowBeanOverview rows to a JTable, one per extension, with ten columns:
 * extension, count, and the total, minimum, maximum and average of both size and lines, each read
 * from the row's StatisticBeanValues. Rows are added or cleared only through addRow and
 * deactivate, which run the change on the Swing event thread, either directly or through
 * invokeLater, and then fire the table event. The extra index COLUMN_FILES returns the row's map
 * of files to LOCBean counts.
 */
package com.syderia.idea.plugin.statictic.swing.overview;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class StatisticTableModelOverview extends AbstractTableModel {
  public static final int COLUMN_EXTENSION = 0;
  public static final int COLUMN_COUNT = 1;
  public static final int COLUMN_SIZE_TOTAL = 2;
  public static final int COLUMN_SIZE_MIN = 3;
  public static final int COLUMN_SIZE_MAX = 4;
  public static final int COLUMN_SIZE_AVG = 5;
  public static final int COLUMN_LINES_TOTAL = 6;
  public static final int COLUMN_LINES_MIN = 7;
  public static final int COLUMN_LINES_MAX = 8;
  public static final int COLUMN_LINES_AVG = 9;
  /**
   * At -1 this index is outside the 0 to 9 range a JTable requests, so it only reaches callers
   * that pass it to getValueAt themselves; getColumnClass has no case for it and throws.
   */
  public static final int COLUMN_FILES = -1;

  private static final long serialVersionUID = -2450932293710989968L;
  /**
   * Rows are kept in insertion order, so a list index equals the table row index; the list is only
   * changed by the Swing-thread methods below.
   */
  private final List<StatisticRowBeanOverview> data = new ArrayList<StatisticRowBeanOverview>();
  private final String[] columnNames;

  public StatisticTableModelOverview() {
    // The order of these names must match the COLUMN_ constants 0 to 9, and the array length gives
    // the column count of 10.
    this.columnNames = new String[]{"Extension", "Count", "Size", "Size MIN", "Size MAX", "Size AVG", "Lines", "Lines MIN", "Lines MAX", "Lines AVG"};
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

    // Indexes -1 to 9 pass this check, and each of them has a case below.
    if (columnIndex < COLUMN_FILES || columnIndex >= getColumnCount()) {
      throw new IllegalArgumentException("ColumnIndex is out of bound. ColumnIndex=" + columnIndex);
    }

    StatisticRowBeanOverview row = data.get(rowIndex);

    Object value;
    switch (columnIndex) {
      case COLUMN_FILES:
        // Returns the row's own map rather than a copy.
        value = row.getFiles();
        break;
      case COLUMN_EXTENSION:
        value = row.getExtension();
        break;
      case COLUMN_COUNT:
        value = row.getCount();
        break;
      // Only total, min, max and avg of each StatisticBeanValues are shown; its percentage field
      // has no column.
      case COLUMN_SIZE_TOTAL:
        value = row.getSize().getTotal();
        break;
      case COLUMN_SIZE_MIN:
        value = row.getSize().getMin();
        break;
      case COLUMN_SIZE_MAX:
        value = row.getSize().getMax();
        break;
      case COLUMN_SIZE_AVG:
        value = row.getSize().getAvg();
        break;
      case COLUMN_LINES_TOTAL:
        value = row.getLines().getTotal();
        break;
      case COLUMN_LINES_MIN:
        value = row.getLines().getMin();
        break;
      case COLUMN_LINES_MAX:
        value = row.getLines().getMax();
        break;
      case COLUMN_LINES_AVG:
        value = row.getLines().getAvg();
        break;
      default:
        throw new IllegalArgumentException("Column is out of bound. Index=" + columnIndex);
    }
    return value;
  }

  @SuppressWarnings({"rawtypes"})
  @Override
  public Class getColumnClass(int columnIndex) {
    // Size columns are Long, while the count and line columns are Integer; JTable picks its
    // default renderer and sort comparator from this class.
    Class columnClass;
    switch (columnIndex) {
      case COLUMN_EXTENSION:
        columnClass = java.lang.String.class;
        break;
      case COLUMN_COUNT:
        columnClass = Integer.class;
        break;
      case COLUMN_SIZE_TOTAL:
        columnClass = Long.class;
        break;
      case COLUMN_SIZE_MIN:
        columnClass = Long.class;
        break;
      case COLUMN_SIZE_MAX:
        columnClass = Long.class;
        break;
      case COLUMN_SIZE_AVG:
        columnClass = Long.class;
        break;
      case COLUMN_LINES_TOTAL:
        columnClass = Integer.class;
        break;
      case COLUMN_LINES_MIN:
        columnClass = Integer.class;
        break;
      case COLUMN_LINES_MAX:
        columnClass = Integer.class;
        break;
      case COLUMN_LINES_AVG:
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
    // Off the event thread the clear is queued; invokeLater keeps submission order, so it runs
    // after any addRow calls queued before it.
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
    fireTableDataChanged();
  }

  public void addRow(final StatisticRowBeanOverview bean) {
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

  private void addRowSwing(final StatisticRowBeanOverview bean) {
    data.add(bean);
    // The new row is at the last index, so the event covers one row: the first add reports rows 0
    // to 0.
    fireTableRowsInserted(data.size() - 1, data.size() - 1);
  }
}
