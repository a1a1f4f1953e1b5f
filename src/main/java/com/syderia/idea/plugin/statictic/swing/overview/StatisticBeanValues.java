/*
 * Holds four values of one Number type plus a percentage, all mutable through setters. The
 * constructor sets only the four values, so percentage stays 0.0 until setPercentage is called.
 */
package com.syderia.idea.plugin.statictic.swing.overview;

/**
 * Total, minimum, maximum and average of one figure (size or lines) over the files of a row.
 */
public final class StatisticBeanValues<T extends Number> {
  private T total;
  private T min;
  private T max;
  private T avg;
  /**
   * Not set by the constructor and not included in toString.
   */
  private double percentage;

  public StatisticBeanValues(final T total, final T min, final T max, final T avg) {
    this.total = total;
    this.min = min;
    this.max = max;
    this.avg = avg;
  }

  public T getTotal() {
    return this.total;
  }

  public void setTotal(final T total) {
    this.total = total;
  }

  public T getMin() {
    return this.min;
  }

  public void setMin(final T min) {
    this.min = min;
  }

  public T getMax() {
    return this.max;
  }

  public void setMax(final T max) {
    this.max = max;
  }

  public T getAvg() {
    return this.avg;
  }

  public void setAvg(final T avg) {
    this.avg = avg;
  }

  public double getPercentage() {
    return this.percentage;
  }

  public void setPercentage(final double percentage) {
    this.percentage = percentage;
  }

  @Override
  public String toString() {
    // The output omits percentage, e.g. "total=10,min=1,max=5,avg=2".
    return "total=" + total + ",min=" + min + ",max=" + max + ",avg=" + avg;
  }
}
