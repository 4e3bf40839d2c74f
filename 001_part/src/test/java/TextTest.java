/*
 * Wraps a long string in a Text of width 120, then measures each line with the applet's metrics
 * for plain 12-point Helvetica, requiring more than two lines and none wider than 120 pixels.
 */
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.FontMetrics;
import org.junit.Test;

public class TextTest {

  @Test
  public void aWrappedTextKeepsEveryLineWithinItsWidth() {
    TriviaBlitz applet = new TriviaBlitz();
    Text t = new Text(applet, "aaaa bbbb cccc dddd eeee ffff gggg hhhh iiii jjjj kkkk", 12, 0, 0, Color.black, (byte)0, 120);
    FontMetrics fm = applet.getFontMetrics(new java.awt.Font("Helvetica", 0, 12));
    String[] lines = t.sMyText.split("\n");
    assertTrue(lines.length > 2);
    for (int i = 0; i < lines.length; i++)
      assertTrue(lines[i], fm.stringWidth(lines[i]) <= 120);
  }
}
