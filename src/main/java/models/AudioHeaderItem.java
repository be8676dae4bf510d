/*
 * Immutable data for the detail list's header row; every field is final and set once in the
 * constructor.
 */
package models;

/** The detail list's header: the item's picture with its download and share buttons. */
public class AudioHeaderItem {
  public final int id;
  public final int image;
  public final String type;

  public AudioHeaderItem(int id, int image, String type) {
    this.id = id;
    this.image = image;
    this.type = type;
  }
}
