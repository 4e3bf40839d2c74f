/*
 * Stand-in for the browser: no browser that runs applets can be had here.
 * It reads a page, takes its first applet tag with its parameters, puts the
 * applet in a Frame of the tag's size and calls init() and start(). Where a
 * browser would open a document or show a status, it prints on standard output.
 *
 * java -cp stubs/target/classes:001_part/target/classes AppletViewer 001_part/site/index.html
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer implements AppletStub, AppletContext {
  private static final int CI = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
  private static final Pattern ATTRIBUTE =
    Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

  public Applet applet;
  private Frame frame;
  private URL documentBase, codeBase;
  private String code;
  private int width, height;
  private Hashtable params = new Hashtable();   // parameter names in lower case
  private boolean active;

  public static void main(String[] args) throws Exception {
    new AppletViewer(args[0]).start();
  }

  /**
   * Reads the page, a path or a URL, and its first applet tag.
   */
  public AppletViewer(String page) throws Exception {
    File file = new File(page);
    documentBase = (file.exists() ? file.getAbsoluteFile().toURI().toURL() : new URL(page));
    codeBase = new URL(documentBase, ".");
    InputStream is = documentBase.openStream();
    String html = new String(is.readAllBytes(), "ISO-8859-1");
    is.close();

    Matcher tag = Pattern.compile("<applet\\b([^>]*)>(.*?)</applet>", CI).matcher(html);
    if (!tag.find())
      throw new IllegalArgumentException("no applet tag in " + page);
    Hashtable attributes = attributes(tag.group(1));
    code = ((String)attributes.get("code")).replaceAll("\\.class$", "");
    width = Integer.parseInt((String)attributes.get("width"));
    height = Integer.parseInt((String)attributes.get("height"));

    Matcher param = Pattern.compile("<param\\b([^>]*)>", CI).matcher(tag.group(2));
    while (param.find()) {
      Hashtable p = attributes(param.group(1));
      params.put(((String)p.get("name")).toLowerCase(), p.get("value"));
    }
  }

  private static Hashtable attributes(String s) {
    Hashtable ret = new Hashtable();
    Matcher m = ATTRIBUTE.matcher(s);
    while (m.find()) {
      String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
      ret.put(m.group(1).toLowerCase(), value);
    }
    return ret;
  }

  /**
   * Creates the applet, shows it in its Frame, then calls init() and start().
   */
  public void start() throws Exception {
    applet = (Applet)Class.forName(code).getDeclaredConstructor().newInstance();
    applet.setStub(this);
    applet.setPreferredSize(new Dimension(width, height));
    frame = new Frame(code);
    frame.add(applet);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        close();
        System.exit(0);
      }
    });
    // as in a browser, the applet takes the keyboard focus when it starts and when it is clicked
    Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
      public void eventDispatched(AWTEvent e) {
        if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getSource() == applet)
          applet.requestFocus();
      }
    }, AWTEvent.MOUSE_EVENT_MASK);
    frame.pack();
    frame.setVisible(true);
    applet.init();
    applet.start();
    active = true;
    applet.requestFocus();
  }

  public void close() {
    active = false;
    applet.stop();
    applet.destroy();
    frame.dispose();
  }

  // AppletStub
  public boolean isActive()                 { return active; }
  public URL getDocumentBase()              { return documentBase; }
  public URL getCodeBase()                  { return codeBase; }
  public String getParameter(String name)   { return (String)params.get(name.toLowerCase()); }
  public AppletContext getAppletContext()   { return this; }
  /**
   * This stub ignores resize requests and the Frame keeps the tag's size.
   */
  public void appletResize(int w, int h)    { }

  // AppletContext
  public Image getImage(URL url)            { return Toolkit.getDefaultToolkit().getImage(url); }
  public void showDocument(URL url)         { showDocument(url, "_self"); }
  public void showDocument(URL url, String target) {
    System.out.println("showDocument: " + url + " " + target);
  }
  public void showStatus(String status)     { System.out.println("showStatus: " + status); }

  /**
   * This stub always gives null, where an applet context returns a clip for the URL.
   */
  public AudioClip getAudioClip(URL url)    { return null; }
  /**
   * This stub never finds an applet by name, though a context returns the named applet on the
   * page.
   */
  public Applet getApplet(String name)      { return null; }
  public Enumeration getApplets() {
    Vector v = new Vector();
    v.addElement(applet);
    return v.elements();
  }
  /**
   * This stub drops streams, so getStream always gives null, unlike a context that keeps them per
   * key.
   */
  public void setStream(String key, InputStream stream) { }
  public InputStream getStream(String key)  { return null; }
  public Iterator getStreamKeys()           { return new Vector().iterator(); }
}
