/*
 * Holds one overview row per file extension: the files with their LOCBean counts, a file count,
 * and size and line statistics, each held as a StatisticBeanValues. The setters fire property
 * changes. addStatisticRowBean merges another row into this one by adding its count and every
 * statistic field one by one, changing this row's statistic objects in place.
 */
package com.syderia.idea.plugin.statictic.swing.overview;

import com.intellij.openapi.vfs.VirtualFile;
import com.syderia.idea.plugin.statictic.LOCBean;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

public final class StatisticRowBeanOverview {
  public static final String PROPERTY_COUNT = "count";
  public static final String PROPERTY_EXTENSION = "extension";
  public static final String PROPERTY_LINES = "lines";
  public static final String PROPERTY_SIZE = "size";
  private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

  /**
   * The constructor copies the given entries into this map, so later changes to the caller's map
   * do not reach it; getFiles returns this map itself.
   */
  private Map<VirtualFile, LOCBean> files = new HashMap<VirtualFile, LOCBean>();

  private String extension;
  private Integer count;
  private StatisticBeanValues<Long> size;
  private StatisticBeanValues<Integer> lines;

  public StatisticRowBeanOverview() {
    // Nothing to do
  }

  /**
   * size and lines are kept as the passed references, so the in-place updates made by
   * addStatisticRowBean are seen by any other holder of those objects.
   */
  public StatisticRowBeanOverview(final Map<VirtualFile, LOCBean> files, final String extension, final Integer count, final StatisticBeanValues<Long> size, final StatisticBeanValues<Integer> lines) {
    this.files.putAll(files);
    this.extension = extension;
    this.count = count;
    this.size = size;
    this.lines = lines;
  }

  /**
   * Adds the other row's count, and each of min, max, avg, total and percentage for both
   * statistics, onto this row's values: counts 3 and 2 become 5, and size totals 1000 and 500
   * become 1500. The files map is left unchanged, and both rows need non-null size and lines.
   */
  public void addStatisticRowBean(final StatisticRowBeanOverview bean) {
    this.count += bean.getCount();
    this.size.setMin(this.size.getMin() + bean.size.getMin());
    this.size.setMax(this.size.getMax() + bean.size.getMax());
    this.size.setAvg(this.size.getAvg() + bean.size.getAvg());
    this.size.setTotal(this.size.getTotal() + bean.size.getTotal());
    this.size.setPercentage(this.size.getPercentage() + bean.size.getPercentage());
    this.lines.setMin(this.lines.getMin() + bean.lines.getMin());
    this.lines.setMax(this.lines.getMax() + bean.lines.getMax());
    this.lines.setAvg(this.lines.getAvg() + bean.lines.getAvg());
    this.lines.setTotal(this.lines.getTotal() + bean.lines.getTotal());
    this.lines.setPercentage(this.lines.getPercentage() + bean.lines.getPercentage());
  }

  public Map<VirtualFile, LOCBean> getFiles() {
    return this.files;
  }

  public String getExtension() {
    return this.extension;
  }

  public void setExtension(final String extension) {
    String oldExtension = this.extension;
    this.extension = extension;
    this.propertyChangeSupport.firePropertyChange(PROPERTY_EXTENSION, oldExtension, extension);
  }

  public Integer getCount() {
    return this.count;
  }

  public void setCount(final Integer count) {
    Integer oldCount = this.count;
    this.count = count;
    this.propertyChangeSupport.firePropertyChange(PROPERTY_COUNT, oldCount, count);
  }

  public StatisticBeanValues<Long> getSize() {
    return this.size;
  }

  /**
   * Replaces the reference; listeners receive the previous object as the old value.
   */
  public void setSize(final StatisticBeanValues<Long> size) {
    StatisticBeanValues<Long> oldSize = this.size;
    this.size = size;
    this.propertyChangeSupport.firePropertyChange(PROPERTY_SIZE, oldSize, size);
  }

  public StatisticBeanValues<Integer> getLines() {
    return this.lines;
  }

  public void setLines(final StatisticBeanValues<Integer> lines) {
    StatisticBeanValues<Integer> oldLines = this.lines;
    this.lines = lines;
    this.propertyChangeSupport.firePropertyChange(PROPERTY_LINES, oldLines, lines);
  }

  @Override
  public String toString() {
    // size and lines appear through their own toString.
    StringBuffer buffer = new StringBuffer();
    buffer.append("extension=").append(extension);
    buffer.append(",count=").append(count);
    buffer.append(",size=").append(size);
    buffer.append(",lines=").append(lines);
    return buffer.toString();
  }

  public void addPropertyChangeListener(final PropertyChangeListener listener) {
    this.propertyChangeSupport.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(final PropertyChangeListener listener) {
    this.propertyChangeSupport.removePropertyChangeListener(listener);
  }
}
