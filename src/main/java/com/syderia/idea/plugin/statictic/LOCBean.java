/*
 * Carries four line counts (total, blank, comment and code) as nullable Integers with getters,
 * setters and a multi-line toString.
 */
package com.syderia.idea.plugin.statictic;

public class LOCBean {

  private Integer total;

  private Integer blank;

  private Integer comment;

  private Integer code;

  /**
   * Leaves every count null until its setter is called.
   */
  public LOCBean() {

  }

  /**
   * Stores the counts as given; nothing checks that blank, comment and code add up to total.
   */
  public LOCBean(Integer total, Integer blank, Integer comment, Integer code) {
    this.total = total;
    this.blank = blank;
    this.comment = comment;
    this.code = code;
  }


  public Integer getTotal() {
    return total;
  }

  public void setTotal(Integer total) {
    this.total = total;
  }

  public Integer getBlank() {
    return blank;
  }

  public void setBlank(Integer blank) {
    this.blank = blank;
  }

  public Integer getComment() {
    return comment;
  }

  public void setComment(Integer comment) {
    this.comment = comment;
  }

  public Integer getCode() {
    return code;
  }

  public void setCode(Integer code) {
    this.code = code;
  }

  /**
   * Puts each field on its own tab-indented line, with a leading comma on each later field; null
   * counts print as "null".
   */
  @Override
  public String toString() {
    return "LOCBean{" + "\n\t" +
        "total=" + total + "\n\t" +
        ",blank=" + blank + "\n\t" +
        ",comment=" + comment + "\n\t" +
            ",code=" + code +
        '}';
  }
}
