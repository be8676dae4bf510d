/*
 * Plain holder for one dua row, which RecordDaoImpl fills when reading.
 */
package app.data.entity;

/** A row of Table_Dua: a dua's title and its text. */
public class RecordEntity {
  public int ref;
  public String title;
  public String detail;
  public int id;

  /**
   * Takes no id, so a new object has id 0, which the insert binds as NULL.
   */
  public RecordEntity(int ref, String title, String detail) {
    this.ref = ref;
    this.title = title;
    this.detail = detail;
  }
}
