import java.awt.Image;

/**
 * Image placed on a screen at its x,y position.
 */
class Picture {
  Image img;
  int x, y;

  /**
   * Keeps the given image itself, not a copy, at x,y.
   */
  Picture(Image img, int x, int y) {
    this.img = img;
    this.x = x;
    this.y = y;
  }
}
