/*
 * Plain record pairing a Rectangle with two link strings and an int.
 */
import java.awt.Rectangle;

class HotSpot {
  Rectangle rect;
  String linkurl, linktarget;
  int actionfilter;
}
