/*
 * Immutable data for one detail row; its four fields are final and set only by the constructor.
 */
package models;

/** A detail row: icon, label and value. */
public class AudioInfoItem {
  public final int id;
  public final String label;
  public final String value;
  public final int icon;

  public AudioInfoItem(int id, String label, String value, int icon) {
    this.id = id;
    this.label = label;
    this.value = value;
    this.icon = icon;
  }
}
