/*
 * Keeps the line counts of one source file (total, blank, comment and code) together with each
 * count's ratio to the total, and notifies PropertyChangeListeners when a setter replaces a value.
 * The ratios are computed in the constructor and recomputed by addLOC, which folds in another
 * LOCBean's counts; the setters fire events but leave the ratios as they were.
 */
package com.syderia.idea.plugin.statictic.swing.java;

import com.intellij.openapi.vfs.VirtualFile;
import com.syderia.idea.plugin.statictic.LOCBean;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public final class StatisticRowBeanJava {
  public static final String PROPERTY_BLANK = "blank";
  public static final String PROPERTY_COMMENT = "comment";
  public static final String PROPERTY_CODE = "code";
  public static final String PROPERTY_COUNT = "count";
  public static final String PROPERTY_NAME = "name";
  /**
   * Holds the registered listeners; every setter fires through it, and it sends no event when the
   * old and new values are equal and non-null.
   */
  private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

  private VirtualFile file;
  private String name;
  private Integer total;
  private Integer blank;
  private Integer comment;
  private Integer code;

  /**
   * Ratios to total are kept as fractions, not multiplied by 100: 30 code lines out of 120 total
   * gives 0.25.
   */
  private Double blankPercentage;
  private Double commentPercentage;
  private Double codePercentage;

  public StatisticRowBeanJava() {
    // Nothing to do
  }

  public StatisticRowBeanJava(VirtualFile file, String name, Integer total, Integer blank, Integer comment, Integer code) {
    this.file = file;
    this.name = name;
    this.total = total;
    this.blank = blank;
    this.comment = comment;
    this.code = code;

    // The total > 0 check avoids dividing by zero; a row with a total of 0 gets 0 for all three
    // ratios instead of NaN.
    blankPercentage = total > 0 ? (double) blank / (double) total : 0;
    commentPercentage = total > 0 ? (double) comment / (double) total : 0;
    codePercentage = total > 0 ? (double) code / (double) total : 0;
  }

  /**
   * Adds each of the LOCBean's four counts onto this row's counts, then recomputes the ratios from
   * the new sums: 10 blank of 100 plus 5 blank of 50 gives 15 of 150, a blank ratio of 0.1.
   */
  public void addLOC(final LOCBean locBean) {
    total += locBean.getTotal();
    blank += locBean.getBlank();
    comment += locBean.getComment();
    code += locBean.getCode();

    blankPercentage = total > 0 ? (double) blank / (double) total : 0;
    commentPercentage = total > 0 ? (double) comment / (double) total : 0;
    codePercentage = total > 0 ? (double) code / (double) total : 0;
  }

  public VirtualFile getFile() {
    return this.file;
  }

  public String getName() {
    return this.name;
  }

  public void setName(final String name) {
    String oldName = this.name;
    this.name = name;
    this.propertyChangeSupport.firePropertyChange(PROPERTY_NAME, oldName, name);
  }

  public Integer getTotal() {
    return this.total;
  }

  /**
   * The total is published under PROPERTY_COUNT, so a listener must watch "count" to see changes
   * to the total.
   */
  public void setTotal(final Integer total) {
    Integer oldCount = this.total;
    this.total = total;
    this.propertyChangeSupport.firePropertyChange(PROPERTY_COUNT, oldCount, total);
  }

  public Integer getBlank() {
    return this.blank;
  }

  public void setBlank(final Integer blank) {
    Integer oldLines = this.blank;
    this.blank = blank;
    this.propertyChangeSupport.firePropertyChange(PROPERTY_BLANK, oldLines, blank);
  }

  public Integer getComment() {
    return this.comment;
  }

  public void setComment(final Integer comment) {
    Integer oldLines = this.comment;
    this.comment = comment;
    this.propertyChangeSupport.firePropertyChange(PROPERTY_COMMENT, oldLines, comment);
  }

  public Integer getCode() {
    return this.code;
  }

  public void setCode(final Integer code) {
    Integer oldLines = this.code;
    this.code = code;
    // This fires under its own property name, so a listener can tell a code change from a
    // comment change by name.
    this.propertyChangeSupport.firePropertyChange(PROPERTY_CODE, oldLines, code);
  }

  /**
   * The ratio getters return whatever the constructor or addLOC last computed.
   */
  public Double getBlankPercentage() {
    return this.blankPercentage;
  }

  public Double getCommentPercentage() {
    return this.commentPercentage;
  }

  public Double getCodePercentage() {
    return this.codePercentage;
  }

  @Override
  public String toString() {
    // The name, total, blank and comment values are printed under the keys extension, count, size
    // and lines; the code count is not printed.
    StringBuffer buffer = new StringBuffer();
    buffer.append("extension=").append(name);
    buffer.append(",count=").append(total);
    buffer.append(",size=").append(blank);
    buffer.append(",lines=").append(comment);
    return buffer.toString();
  }

  public void addPropertyChangeListener(final PropertyChangeListener listener) {
    this.propertyChangeSupport.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(final PropertyChangeListener listener) {
    this.propertyChangeSupport.removePropertyChangeListener(listener);
  }
}
