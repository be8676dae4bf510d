/*
 * Immutable data for one list row; the final fields are set only by the constructor and never
 * change.
 */
package models;

/** A list row with an icon and one text; type tells what the row stands for. */
public class MessageItem {
  public final int id;
  public final String text;
  public final String type;
  public final int icon;

  public MessageItem(int id, String text, String type, int icon) {
    this.id = id;
    this.text = text;
    this.type = type;
    this.icon = icon;
  }
}
