/*
 * Loads the button applet from its page in an AppletViewer whose parameters a test can replace or
 * remove. It posts mouse events at the button's centre and samples the colour painted there to
 * tell the default, over and pressed states apart. Opened documents and status messages are
 * recorded rather than printed. This lets tests check which URL opens, and that it opens only on a
 * release that follows enter and press with no exit in between.
 */
import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;
import org.junit.After;
import org.junit.Test;

/**
 * Drives the button on its page in the AppletViewer.
 */
public class vxbuttonTest {
  /**
   * NOTHING fills the image before the applet paints, so a pixel still holding it shows that the
   * applet drew nothing there.
   */
  private static final int DEFAULT = 0xC0C0C0, OVER = 0x4080FF, PRESSED = 0xFF4040, NOTHING = 0x123456;

  /** The AppletViewer, recording what the applet asks of its browser; changed parameters may be null. */
  static class Browser extends AppletViewer {
    Vector documents = new Vector(), status = new Vector();
    /**
     * A name mapped to null makes getParameter return null, as if the page had no such parameter.
     */
    HashMap changed = new HashMap();

    Browser() throws Exception { super("site/index.html"); }

    public String getParameter(String name) {
      return (String)(changed.containsKey(name) ? changed.get(name) : super.getParameter(name));
    }
    public void showDocument(URL url)   { documents.addElement(url.toString()); }
    public void showStatus(String s)    { status.addElement(s); }
  }

  private Browser browser;

  private void start(String... changed) throws Exception {
    browser = new Browser();
    // Arguments come in name, value pairs.
    for (int i = 0; i < changed.length; i += 2)
      browser.changed.put(changed[i], changed[i + 1]);
    browser.start();
  }

  @After
  public void close() {
    if (browser != null)
      browser.close();
  }

  private void mouse(int id) throws Exception {
    // Every event is aimed at (50, 15), the same point that painted() samples.
    EventQueue.invokeAndWait(() -> browser.applet.dispatchEvent(
        new MouseEvent(browser.applet, id, System.currentTimeMillis(), 0, 50, 15, 1, false, MouseEvent.BUTTON1)));
  }

  /** The colour that the button paints in its present state. */
  private int painted() {
    BufferedImage img = new BufferedImage(100, 30, BufferedImage.TYPE_INT_RGB);
    Graphics g = img.getGraphics();
    g.setColor(new java.awt.Color(NOTHING));
    g.fillRect(0, 0, 100, 30);
    // update() draws straight onto the image's Graphics, and the pixel at (50, 15) is read with
    // its alpha bits masked off.
    browser.applet.update(g);
    return img.getRGB(50, 15) & 0xFFFFFF;
  }

  @Test
  public void overPressAndReleaseOpenTheURL() throws Exception {
    start();
    assertEquals(DEFAULT, painted());
    mouse(MouseEvent.MOUSE_ENTERED);
    assertEquals("Go to the home page", browser.status.lastElement());
    assertEquals(OVER, painted());
    mouse(MouseEvent.MOUSE_PRESSED);
    assertEquals(PRESSED, painted());
    mouse(MouseEvent.MOUSE_RELEASED);
    assertEquals("[http://localhost/]", browser.documents.toString());
  }

  @Test
  public void aBkgdThatIsNotHexStillOpensTheURL() throws Exception {
    start("bkgd", "GGGGGG");
    mouse(MouseEvent.MOUSE_ENTERED);
    mouse(MouseEvent.MOUSE_PRESSED);
    mouse(MouseEvent.MOUSE_RELEASED);
    assertEquals("[http://localhost/]", browser.documents.toString());
  }

  @Test
  public void releasingAfterLeavingOpensNothing() throws Exception {
    start();
    mouse(MouseEvent.MOUSE_ENTERED);
    mouse(MouseEvent.MOUSE_PRESSED);
    mouse(MouseEvent.MOUSE_EXITED);
    mouse(MouseEvent.MOUSE_RELEASED);
    assertEquals(0, browser.documents.size());
  }

  @Test
  public void withoutTheExactNoticeNothingIsPainted() throws Exception {
    start("vx", "Copyright 1997 Sample Soft");
    assertEquals(NOTHING, painted());
  }

  @Test
  public void withoutDescTheStatusIsTheURL() throws Exception {
    start("desc", null);
    mouse(MouseEvent.MOUSE_ENTERED);
    assertEquals("http://localhost/", browser.status.lastElement());
  }

  @Test
  public void withOnlyImg0EveryStatePaintsImg0() throws Exception {
    // With img1 and img2 removed, the over and pressed states paint the same colour as img0.
    start("img1", null, "img2", null);
    mouse(MouseEvent.MOUSE_ENTERED);
    assertEquals(DEFAULT, painted());
    mouse(MouseEvent.MOUSE_PRESSED);
    assertEquals(DEFAULT, painted());
  }
}
