/*
 * Plain holder for one audio row; the no-argument constructor fills empty strings and zeros.
 */
package app.data.entity;

/**
 * A row of Table_Audio. The audio's language is stored in audio_title; url is the download address
 * until a local copy is played, when it is pointed at that file.
 */
public class AudioEntity {
  public int ref;
  public String language;
  public String artist;
  public long duration;
  public float size;
  public String url;
  /**
   * Neither constructor sets it, so a new object has id 0.
   */
  public int id;

  public AudioEntity() {
    this(0, "", "", 0L, 0f, "");
  }

  public AudioEntity(int ref, String language, String artist, long duration, float size, String url) {
    this.ref = ref;
    this.language = language;
    this.artist = artist;
    this.duration = duration;
    this.size = size;
    this.url = url;
  }
}
