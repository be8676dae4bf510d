/*
 * Plain holder for one book row; the no-argument constructor gives empty strings and zeros, so
 * recent starts at page 0.
 */
package app.data.entity;

/**
 * A row of Table_Book. The book's language is stored in book_title, its page count in book_max and
 * the page last shown in the reader in book_recent.
 */
public class BookEntity {
  public int ref;
  public String language;
  /**
   * CustomReaderActivity opens the book at this page and overwrites it with every page it shows.
   */
  public int recent;
  public int pages;
  public float size;
  public String url;
  public int id;

  public BookEntity() {
    this(0, "", 0, 0, 0f, "");
  }

  public BookEntity(int ref, String language, int recent, int pages, float size, String url) {
    this.ref = ref;
    this.language = language;
    this.recent = recent;
    this.pages = pages;
    this.size = size;
    this.url = url;
  }
}
