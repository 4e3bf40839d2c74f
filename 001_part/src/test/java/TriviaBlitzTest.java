/*
 * Runs the whole trivia applet in an AppletViewer subclass and drives it with mouse and key events
 * posted on the AWT event thread. The Browser subclass records tracker events taken from image
 * URLs carrying event=, the documents the applet opens and its status messages. The game advances
 * on its own, so tests poll the event log with await(). They read the shuffled answers by
 * reflection to pick a right or wrong one, and compare the register and submit URLs built from the
 * score. start() can rewrite INI lines into a temporary copy to change the scoring rules for one
 * test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Vector;
import org.junit.After;
import org.junit.Test;

/**
 * Plays the trivia applet in the AppletViewer, on a test page with fast timings.
 */
public class TriviaBlitzTest {

  /** The AppletViewer, recording what the applet asks of its browser. */
  static class Browser extends AppletViewer {
    /**
     * Filled by the applet's own calls from start() on; events keeps only the name of each tracker
     * event.
     */
    Vector events = new Vector(), documents = new Vector(), status = new Vector();
    /**
     * Returned for the Params parameter; start() replaces it with a temporary file's URL when INI
     * lines are overridden.
     */
    String params = "test.ini";

    Browser() throws Exception { super("src/test/resources/test.html"); }

    public String getParameter(String name) {
      return name.equals("Params") ? params : super.getParameter(name);
    }
    public Image getImage(URL url) {
      String s = url.toString();
      // The regex drops everything up to event= and from the next & on, so a URL ending in
      // event=QuestionAsked&x=1 records QuestionAsked.
      if (s.contains("event="))
        events.addElement(s.replaceAll(".*event=|&.*", ""));
      return super.getImage(url);
    }
    public void showDocument(URL url, String target) { documents.addElement(url.toString()); }
    public void showStatus(String s)                 { status.addElement(s); }
  }

  private Browser browser;
  private TriviaBlitz applet;

  /** Starts the test page, its INI lines replaced by the given key=value lines. */
  private void start(String... lines) throws Exception {
    browser = new Browser();
    if (lines.length > 0) {
      String ini = new String(Files.readAllBytes(new File("src/test/resources/test.ini").toPath()), "ISO-8859-1");
      // For ScoringModel=timebased the pattern becomes (?m)^ScoringModel=[^\r]*, replacing the
      // whole line up to any carriage return; a key absent from the file matches nothing and is
      // not added.
      for (String line : lines)
        ini = ini.replaceAll("(?m)^" + line.substring(0, line.indexOf('=') + 1) + "[^\r]*", line);
      File f = File.createTempFile("variant", ".ini");
      f.deleteOnExit();
      Files.write(f.toPath(), ini.getBytes("ISO-8859-1"));
      browser.params = f.toURI().toString();
    }
    browser.start();
    // Set only once browser.start() has created the applet and called init() and start().
    applet = (TriviaBlitz)browser.applet;
  }

  @After
  public void close() {
    if (browser != null)
      browser.close();
  }

  private int count(String event) {
    int n = 0;
    for (int i = 0; i < browser.events.size(); i++)
      if (browser.events.elementAt(i).equals(event))
        n++;
    return n;
  }

  /** Waits until the tracker has had the event n times. */
  private void await(String event, int n) throws Exception {
    // Polls up to 100 times at 50 ms, about five seconds, then asserts the exact count, so an
    // event logged too often fails as well.
    for (int i = 0; i < 100 && count(event) < n; i++)
      Thread.sleep(50);
    assertEquals(event, n, count(event));
  }

  private void post(AWTEvent e) throws Exception {
    // invokeAndWait returns only after the handler has run on the event thread, so the next
    // assertion sees its effects.
    EventQueue.invokeAndWait(() -> applet.dispatchEvent(e));
  }

  private void click(int x, int y) throws Exception {
    post(new MouseEvent(applet, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
  }

  private void key(char c) throws Exception {
    post(new KeyEvent(applet, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
  }

  /** The answer shown for question n, the right one or a wrong one. */
  private int answerOf(int n, boolean right) throws Exception {
    // qSet is private, so it is read by reflection; n counts from 1 and getQuestion from 0.
    Field f = TriviaBlitz.class.getDeclaredField("qSet");
    f.setAccessible(true);
    Question q = ((QuestionSet)f.get(applet)).getQuestion(n - 1);
    // A wrong answer is the one after the right one, wrapping round: with 3 answers and the right
    // one at 2, (2 + 1) % 3 gives 0.
    return (right ? q.getCorrectAnswer() : (q.getCorrectAnswer() + 1) % q.getAnswerCount());
  }

  /** Answers question n by its letter key, or by a click on it. */
  private void answer(int n, boolean right, boolean byClick) throws Exception {
    await("QuestionAsked", n);
    int a = answerOf(n, right);
    // The input is repeated every 20 ms, up to 100 times, until QuestionAnswered reaches n.
    for (int i = 0; i < 100 && count("QuestionAnswered") < n; i++) {
      // Answer rows lie 20 pixels apart from y 88, so answer 2 is clicked at (5, 128); key a picks
      // answer 0, b answer 1.
      if (byClick)
        click(5, 88 + 20 * a);
      else
        key((char)('a' + a));
      Thread.sleep(20);
    }
    assertEquals(n, count("QuestionAnswered"));
  }

  /** Plays the two questions by key, qualifies and clicks Register. */
  private String registerURL(boolean right1, boolean right2) throws Exception {
    answer(1, right1, false);
    answer(2, right2, false);
    await("Qualified", 1);
    click(75, 45);
    return (String)browser.documents.lastElement();
  }

  @Test
  public void startPingsTheTracker() throws Exception {
    start();
    await("QuestionAsked", 1);
    // The first two events come from start-up, before the first question is asked.
    assertEquals("AppletRequested", browser.events.elementAt(0));
    assertEquals("AppletDown", browser.events.elementAt(1));
    assertEquals("QuestionAsked", browser.events.elementAt(2));
  }

  @Test
  public void answersByClickAndKeyQualifyAndSubmitNeedsHandleAndPassword() throws Exception {
    start();
    answer(1, true, true);
    answer(2, true, false);
    await("Qualified", 1);
    // With the handle still empty, Submit opens no document.
    click(125, 45);
    assertEquals(0, browser.documents.size());
    ((TextField)applet.getComponent(0)).setText("bob");
    click(125, 45);
    assertEquals("Please enter Password", browser.status.lastElement());
    assertEquals(0, browser.documents.size());
    ((TextField)applet.getComponent(1)).setText("pw");
    click(125, 45);
    // Handle, password and topic go out with each character escaped as %XX, so bob becomes
    // %62%6f%62.
    assertEquals("http://localhost/cgi-dos/regany.exe?handle=%62%6f%62&password=%70%77&associd=7"
        + "&topic=%74%65%73%74&score=332395160&qsetid=77&custom=&lang=&dir=&game=tb", browser.documents.lastElement());   // 2000
    await("EnterAttempt", 1);
    ((TextField)applet.getComponent(1)).setText("\u20ac");                      // no Latin-1 byte: &#8364;
    click(125, 45);
    // Every character of the reference, & and ; included, is escaped, so it cannot split the
    // query.
    assertTrue(((String)browser.documents.lastElement()).contains("&password=%26%23%38%33%36%34%3b&"));
  }

  @Test
  public void registerOpensTheRegisterURL() throws Exception {
    start();
    assertEquals("http://localhost/register/template.exe?origin=7&associd=7&topic=%74%65%73%74"
        + "&score=332395160&qsetid=77&custom=&lang=&dir=&game=tb", registerURL(true, true));
    await("RegisterAttempt", 1);
  }

  @Test
  public void aGameThatDoesNotQualifyEndsInANewGame() throws Exception {
    start();
    answer(1, true, false);
    answer(2, false, false);
    // A second AppletDown, with no Qualified event, shows that the game restarted.
    await("AppletDown", 2);
    assertEquals(0, count("Qualified"));
  }

  @Test
  public void howToPlayAndAddToSiteMoreOpensTheirLinksAndBackStartsANewGame() throws Exception {
    start();
    String[] links = { "http://localhost/how", "http://localhost/jump/jump.exe?cookiename=Add2Site&origin=7&url=/add" };
    for (int i = 0; i < 2; i++) {
      await("QuestionAsked", i + 1);
      Thread.sleep(100);
      click(5 + 50 * i, 5);       // How to play, Add to site
      click(55, 25);              // More
      assertEquals(links[i], browser.documents.lastElement());
      click(5, 25);               // Back
      // AppletDown counts the first start plus one more for each Back.
      await("AppletDown", i + 2);
    }
  }

  @Test
  public void theLogoOpensItsLink() throws Exception {
    start();
    click(105, 5);
    assertEquals("http://localhost/logo", browser.documents.lastElement());
  }

  @Test
  public void timebasedAndPercentageScores() throws Exception {
    start("ScoringModel=timebased");                    // 8 balls left: 800 a right answer
    assertTrue(registerURL(true, true).contains("&score=322433896&"));    // 1600
    // The first viewer is closed before the next starts; @After closes the second.
    close();
    // Lowering the qualifying score to 50 lets one right answer out of two still qualify, so
    // registerURL() can reach Register.
    start("ScoringModel=percentage", "QualifyScore=50");
    assertTrue(registerURL(true, false).contains("&score=272430458&"));   // 50
  }

  @Test
  public void iniLookups() throws Exception {
    start();
    INI ini = applet.ini;
    assertEquals("http://localhost/logo", ini.getItem("Links", "Logo", null));
    // getColor accepts both 1 and FF0000, and returns the given default, here null, for a value it
    // cannot read.
    assertEquals(new Color(0, 128, 0), ini.getColor("1", null));
    assertEquals(Color.red, ini.getColor("FF0000", null));
    assertNull(ini.getColor("nocolor", null));
    assertEquals(new Rectangle(100, 40, 50, 10), ini.getHotArea("HotAreas", "Submit"));
    assertEquals("Hello, world", ini.getText("Welcome", "Text1").sMyText);
    assertEquals(2, ini.getObjects("Welcome").size());
    assertEquals("default", ini.getItem("General", "None", "default"));
    assertEquals(5, ini.getNumItem("None", "None", 5));
    // Missing entries fall back to the given default, a (1000, 1000) point, an empty Rectangle, or
    // null for a Text.
    assertEquals(new Point(1000, 1000), ini.getCoord("None"));
    assertEquals(new Rectangle(), ini.getHotArea("HotAreas", "None"));
    assertNull(ini.getText("Welcome", "Text3"));
    assertEquals("Four", ini.getText("Welcome", "Text4").sMyText);     // an empty field is passed over
  }
}
