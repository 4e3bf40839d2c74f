/*
 * Runs a timed multiple-choice quiz game as an applet, configured from an INI file named by the
 * Params parameter. init reads settings and screen objects through INI and loads a QuestionSet,
 * then start launches run, whose loop of about 50 ms paints through an off-screen buffer and moves
 * actionID through welcome, sponsor, question, countdown, answered, end-sponsor and score screens,
 * then congratulations or great game. The mouse and key handlers share actionID, iCount, iRound
 * and the score fields with that loop: they pick answers, follow hotspot links, and open built
 * register or submit URLs in the browser. Game events are reported by fetching a tracker URL as an
 * image.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class TriviaBlitz extends Applet implements Runnable {

  private final static String strAppletVer = "1.54";   // applet version

  /**
   * Negative IDs are used only as tracker events, so they never clash with the screen indexes 0 to
   * 11 that index the per-screen arrays.
   */
  private final static int APPLETINIT              = -1;
  private final static int SUBMIT                  = -2;
  private final static int REGISTER                = -3;

  // Action IDs; must correspond to SCREENNAMES list below
  private final static int WELCOME                 = 0;
  private final static int QUESTION                = 1;
  private final static int ANSWERS                 = 2;
  private final static int ANSWERED                = 3;
  private final static int CONGRATULATIONS         = 4;
  private final static int GREATGAME               = 5;
  private final static int HOWTOPLAY               = 6;
  private final static int ADDTOSITE               = 7;
  private final static int YOURSCORE               = 8;
  private final static int SPONSORBEG              = 9;
  private final static int SPONSOREND              = 10;
  private final static int SPONSORMID              = 11;

  private final static int ACTIONS                 = 12;
  /**
   * Indexed by action ID; QUESTION, ANSWERS and ANSWERED all read the Questions section, so each
   * gets its own object list built from one configuration.
   */
  private final static String SCREENNAMES[] = {
    // INI section names of the screens
    "Welcome",                   // 0
    "Questions",                 // 1
    "Questions",                 // 2
    "Questions",                 // 3
    "Congratulations",           // 4
    "GreatGame",                 // 5
    "HowToPlay",                 // 6
    "Add2Site",                  // 7
    "YourScore",                 // 8
    "SponsorBeg",                // 9
    "SponsorEnd",                // 10
    "SponsorMid",                // 11
  };

  private Image imageOffScreen;           // memory image for double-buffered graphics
  private Graphics gOffScreen;            // off-screen graphics on above
  private Graphics gOnScreen;             // applet graphics for double-buffer final draw
  public boolean debug = false;           // general debug status, set via INI
  /**
   * Set true only while old-style INI entries are read in initGraphObjects, and reset to false
   * right after each such read.
   */
  public boolean deprecated = false;      // set while reading old-style INI entries

  private Image ballImg;                  // Image to be reused to show balls
  /**
   * One position per countdown step, computed in initGraphObjects; mypaint draws ball i while i is
   * below iCount, so the count shrinks the row of balls.
   */
  private Point ballCoords[];             // and coords for it
  private Image parentImg;                // other images are sub-images therefrom

  private int actionID = WELCOME;         // current action state
  private long startTime = 0;             // system time in ms when action started
  /**
   * The ANSWERED screen times out from this moment rather than from startTime.
   */
  private long waitNextTime = 0;          // system time in ms when an answer was clicked

  /**
   * Arrays indexed by action ID; null entries are skipped when painting.
   */
  private Vector screenObjects[] = new Vector[ACTIONS];      // loaded startup Text & Picture objects for each screen
  private Vector screenGlobals;           // loaded startup Text & Picture objects for top-level AllScreens
  private Text screenScoreTxt[] = new Text[ACTIONS];         // Text object for score, if any per-pane; objects described in screenObjects
  /**
   * A zero timeout ends a screen on the first loop pass at least 1 ms after startTime.
   */
  private int screenTimeout[] = new int[ACTIONS];         // timeout in ms for each screen, from INI
  /**
   * iSponsorMidQstn is compared with iRound after iRound is incremented, so the default 0 never
   * shows the mid-game sponsor screen; flashNum alternates the wrong-answer color between frames.
   */
  private int iSponsorMidQstn = 0, flashNum = 0;

  private Thread m_TriviaBlitz = null;
  public Ticker ticker;
  public INI ini;

  private String strAssocID = null;
  private String strTopic = null;

  private String sCustom = null;
  private String sLanguage = null;
  private String sRegDir = null;
  private String sBaseURL = "", sTrackerURL = "";
  private String sBlitzURL = "", sBlitzTarget = "";
  private String sRegisterURL = "", sRegisterTarget = "", sRegisterGame = "";
  private String sSubmitExe = "", sSubmitTarget = "";
  private String sHow2PlayURL = "", sHow2PlayTarget = "";
  private String sAdd2SiteURL = "", sAdd2SiteTarget = "";
  public int iQuestionCount;
  private int iRound = 0;
  /**
   * iGotRight is used only by the percentage model; iScorePerAnswer feeds both the static and
   * time-based models.
   */
  private int iGotRight, iScore, iScorePerAnswer, iScoreToQualify, iScoringModel;

  private final static int SCORE_TIMEBASED = 0;
  private final static int SCORE_STATIC  = 1;
  private final static int SCORE_PERCENT = 2;

  /**
   * Indexes 0 to 9 hold empty placeholders and 10 to 14 the back and more areas read by mouseDown.
   */
  private Vector hotAreas;        // Rectangles describing HotAreas, for use in mouse hander
  private Vector hotSpots;        // HotSpots of type described in Hotspot.java
  private Rectangle rectHow2Play, rectAdd2Site, rectRegister, rectSubmit;
  private Vector vectRound;

  private Color color = Color.black, clrTrue, clrFalse;
  private Frame appletFrame;
  private TextField tfHandle = new TextField(), tfPassword = new TextField();

  private QuestionSet qSet;
  private Text txtQuestion;
  private Text[] txtAnswers;           // array of Text objects
  private Rectangle[] rectAnswers;    // array of Rectangle hot areas
  private final static int DEF_ANSWER_X = 50;    // default answer layout for old INIs
  private final static int DEF_ANSWER_Y = 70;
  private final static int DEF_ANSWER_W = 175;
  private final static int DEF_ANSWER_H = 17;

  /**
   * iCountMax is both the number of balls and the countdown start; iCount is the current countdown
   * value.
   */
  private int iCountMax = 10;
  private int iCount;
  private Vector vectCount;
  /**
   * Filled by loadImage(name, false) and drained by loadImages at the start of run; paint shows a
   * loading message while it is not empty.
   */
  private Vector unfetchedImages = new Vector();

  public TriviaBlitz() {     // constructor
  }

  /**
   * Clearing the field lets a later start() create a fresh thread.
   */
  public void stop() {
    if (m_TriviaBlitz != null) {
      m_TriviaBlitz.stop();
      m_TriviaBlitz = null;
    }
  }

  /**
   * The cropped image is produced from the source image through a filter, so it shares the
   * source's loading.
   */
  private Image clipImage( Image img, int x, int y, int w, int h ) {
    CropImageFilter filter = new CropImageFilter( x, y, w, h );
    return createImage(new FilteredImageSource( img.getSource(), filter));
  }

  /**
   * Draws one frame into the off-screen image in layer order (globals, screen objects, score,
   * ticker, then question-screen content) and copies it to gOnScreen, which run sets before this
   * is first called.
   */
  public void mypaint() {

    gOffScreen.clearRect(0, 0, size().width, size().height);
    if (screenGlobals != null)
      drawObjects(screenGlobals);

    Vector v = screenObjects[actionID];
    if (v != null)
      drawObjects(v);

    Text txtScore = screenScoreTxt[actionID];
    if (txtScore != null)
      txtScore.paintText (gOffScreen);

    ticker.drawTicker(gOffScreen);

    // The cases fall through on purpose: ANSWERED adds the flash color to the ANSWERS drawing, and
    // both add the QUESTION drawing.
    switch (actionID) {
      case ANSWERED:
        int correctAnswer = qSet.getQuestion(iRound).getCorrectAnswer();
        // A right answer stays clrTrue; a wrong one alternates between clrFalse and the question's
        // own color on each frame, giving a flash at the loop's rate.
        if (clickedAnswer == correctAnswer)
          color = clrTrue;
        else if (flashNum == 0) {
          color = clrFalse;
          flashNum = 1;
        } else {
          color = txtQuestion.txtColor;
          flashNum = 0;
        }
        // fall through: the answered screen also shows balls and answers
      case ANSWERS:
        // With iCount 7 and ten balls, balls 0 to 6 are drawn and 7 to 9 are gone.
        for (int i = 0; i < iCount; i++)
          drawImage(ballImg, ballCoords[i]);

        int nAnswers = qSet.getQuestion(iRound).getAnswerCount();
        for (int i = 0; i < nAnswers; i++) {
          Text t = txtAnswers[i];
          if (actionID == ANSWERED && i == clickedAnswer)   // clicked answer is drawn in the flash color
            t.paintText (gOffScreen, color);
          else
            t.paintText (gOffScreen);
        }

        // iCount reaches -1 just before the round advances, and vectCount may be shorter than
        // iCountMax+1, so the index is checked.
        if (iCount >= 0 && iCount < vectCount.size())
          ((Text)vectCount.elementAt(iCount)).paintText(gOffScreen);
        // fall through: question text is shown on all question screens
      case QUESTION:
        txtQuestion.paintText(gOffScreen);
        if (iRound >= 0 && iRound < vectRound.size())
          ((Text)vectRound.elementAt(iRound)).paintText(gOffScreen);
        break;

      default:
        break;
    }

    try {
      // Errors while copying to the screen are logged so they do not end the loop in run.
      gOnScreen.drawImage(imageOffScreen, 0, 0, null);
    } catch (Exception e) {
      out(e.toString());
    }
  }

  /**
   * Adds four link hotspots active only on the given screen, read from LinkArea1..4, LinkURL1..4
   * and LinkTarget1..4 (target defaults to _blank), and reads the screen's timeout.
   */
  private void addSponsorScreen(int screen, String name) {

    for (int i = 1; i <= 4; i++) {
      HotSpot hs = new HotSpot();
      hs.actionfilter = screen;
      hs.rect = ini.getHotArea(name, "LinkArea"+i);
      hs.linkurl = ini.getItem(name, "LinkURL"+i, null);
      hs.linktarget = ini.getItem(name, "LinkTarget"+i, "_blank");
      hotSpots.addElement(hs);
    }
    // The default is the value already stored, so for SponsorBeg the Timeing/Sponsors value from
    // getIniParams stays unless this section overrides it.
    screenTimeout[screen] = ini.getNumItem (name, "Timeout", screenTimeout[screen]);
  }

  /**
   * Multiplies the part before the dot by 100 and adds the part after it: "1.54" gives 154, and
   * "1.5" gives 105; a non-numeric part gives 0.
   */
  public int verToInt (String sVer) {          // convert "n.nn" version to int "nnn"

    try {
      int sep = sVer.indexOf('.');
      return Integer.parseInt(sVer.substring(0, sep)) * 100 + Integer.parseInt(sVer.substring(sep+1));
    }
    catch (NumberFormatException e) {
      out("verToInt - "+e.toString());
      return 0;
    }
  }

  /**
   * Reads scoring, link and timing settings and fills the hotspot and hot-area lists; init must
   * create hotSpots and hotAreas and set strAssocID before this runs, since both are used here.
   */
  private void getIniParams() {

    sBaseURL = ini.getItem ("General", "Base", "http://www.triviagames.example");

    iScoreToQualify = ini.getNumItem ("General",  "QualifyScore", 1500);
    iScorePerAnswer = ini.getNumItem ("General", "PointValue", 1000);  // value for each right answer
    iQuestionCount = ini.getNumItem ("General",      "NumOfQuestion", 7);

    // An unknown name is only logged and leaves iScoringModel as it was, which is 0 (time-based)
    // on the single call from init.
    String scoringModel = ini.getItem("General", "ScoringModel", "timebased");
    if (scoringModel.equals("timebased"))
      iScoringModel = SCORE_TIMEBASED;
    else if (scoringModel.equals("static"))
      iScoringModel = SCORE_STATIC;
    else if (scoringModel.equals("percentage"))
      iScoringModel = SCORE_PERCENT;
    else
      System.out.println("# unknown scoring model: "+scoringModel);

    sCustom = ini.getItem ("General", "Custom", "");
    sLanguage = ini.getItem ("General", "Language", "");
    sRegDir = ini.getItem ("General", "RegDir", "");

    sRegisterTarget = ini.getItem ("Links", "RegisterTarget", "_self");
    // Relative paths are prefixed with the Base URL, and the origin query is started here so
    // mouseDown can append further parameters with '&'.
    sRegisterURL = ini.getItem ("Links", "RegisterExe", "/register/template.exe");
    sRegisterURL = makeAbsolute(sRegisterURL);
    sRegisterURL += "?origin="+strAssocID;
    String sRegPlace = ini.getItem("Links", "RegisterPlace", "");
    if (sRegPlace.length() > 0)
      sRegisterURL += "&file="+sRegPlace;
    sRegisterGame = ini.getItem("Links", "RegisterGame", "tb");

    sSubmitTarget = ini.getItem ("Links", "SubmitTarget", "_self");
    sSubmitExe = ini.getItem ("Links", "SubmitExe", "/cgi-dos/regany.exe");
    sSubmitExe = makeAbsolute(sSubmitExe);

    sTrackerURL = ini.getItem ("Links", "Tracker", "/winthis/blitz/tbtracking.exe");  // resolved against the code base

    sHow2PlayTarget = ini.getItem ("Links", "How2PlayTarget", "gamesite");
    sHow2PlayURL = ini.getItem ("Links", "How2Play", "/winthis/blitz/how/howtoplay.html");
    sHow2PlayURL = makeAbsolute(sHow2PlayURL);

    String sAdd2SiteLoc;
    sAdd2SiteTarget = ini.getItem ("Links", "Add2SiteTarget", "gamesite");
    sAdd2SiteLoc = ini.getItem ("Links", "Add2Site", "/winthis/blitz/add2site/add2site.html");
    sAdd2SiteURL = ini.getItem ("Links", "Add2SiteExe", "/jump/jump.exe");
    sAdd2SiteURL = makeAbsolute(sAdd2SiteURL);
    // The target location is passed raw in the url parameter of the jump address.
    sAdd2SiteURL += ("?cookiename=Add2Site&origin="+strAssocID+"&url="+sAdd2SiteLoc);

    // Logo and Blitz hotspots leave actionfilter unset, so they match on any screen where that
    // field is 0.
    HotSpot hs = new HotSpot();
    hs.rect = ini.getHotArea ("HotAreas", "Logo");
    hs.linktarget = ini.getItem ("Links", "LogoTarget", "gamesite");
    hs.linkurl = ini.getItem ("Links", "Logo", sBaseURL);
    hotSpots.addElement(hs);

    hs = new HotSpot();
    hs.rect = ini.getHotArea ("HotAreas", "Blitz");
    hs.linktarget = ini.getItem ("Links", "BlitzTarget", "gamesite");
    hs.linkurl = ini.getItem ("Links", "Blitz", sBaseURL);
    hotSpots.addElement(hs);


    // Per-screen timeouts in ms; CountDown is the time per countdown step, and ShowAnswers is how
    // long the question shows before the answers.
    screenTimeout[WELCOME] = ini.getNumItem ("Timeing", "Welcome", 3000);
    screenTimeout[GREATGAME] = ini.getNumItem ("Timeing", "GreatGame", 3000);
    screenTimeout[YOURSCORE] = ini.getNumItem ("Timeing", "YourScore", 0);
    screenTimeout[SPONSORBEG] = ini.getNumItem ("Timeing", "Sponsors", 0);
    screenTimeout[QUESTION] = ini.getNumItem ("Timeing", "ShowAnswers", 1000);
    screenTimeout[ANSWERS] = ini.getNumItem ("Timeing", "CountDown", 1000);
    screenTimeout[ANSWERED] = ini.getNumItem ("Timeing", "Answer", 2000);

    // placeholders keep the indexes used in mouseDown()
    for (int i = 0; i < 6; i++)
      hotAreas.addElement (new Rectangle());

    rectHow2Play = ini.getHotArea ("HotAreas", "How2Play");
    rectAdd2Site = ini.getHotArea ("HotAreas", "Add2Site");
    // Four more placeholders bring the list to ten, so the next five areas land at indexes 10 to
    // 14, with CongratBack at 14.
    for (int i = 0; i < 4; i++)
      hotAreas.addElement (new Rectangle());

    hotAreas.addElement (ini.getHotArea ("HotAreas", "How2Back"));
    hotAreas.addElement (ini.getHotArea ("HotAreas", "How2More"));
    hotAreas.addElement (ini.getHotArea ("HotAreas", "Add2Back"));
    hotAreas.addElement (ini.getHotArea ("HotAreas", "Add2More"));
    hotAreas.addElement (ini.getHotArea ("HotAreas", "CongratBack"));  // pos 14

    rectRegister = ini.getHotArea ("HotAreas", "Register");
    rectSubmit = ini.getHotArea ("HotAreas", "Submit");
  }

  /**
   * Resets the round and score, reshuffles the questions and returns to the welcome screen; it
   * also runs from the back buttons and after the great-game timeout.
   */
  private void newGame() {

    iRound = 0;
    iScore = 0;
    iGotRight = 0;
    updateScore();
    // The shuffle must come before updateQuestion so the texts show the first question of the new
    // order.
    qSet.randomize();
    updateQuestion();
    actionID = WELCOME;
    tracker (WELCOME);

    startTime = System.currentTimeMillis();

    tfHandle.hide();
    tfPassword.hide();
  }

  /**
   * Builds every drawable object: sub-images of the buttons image, the per-screen object lists
   * with old-style additions, question and answer texts, sponsor hotspots, ball positions, round
   * and countdown labels, and the hidden name and password fields.
   */
  private void initGraphObjects () {         // getting the sub-images

    // Loaded with waiting, because clipImage crops from it right away.
    parentImg = loadImage(ini.getItem("Images", "Buttons", "i/buttons.gif"), true);

    ballImg = clipImage (parentImg, 0, 0, 30, 30);
    Point p;

    screenGlobals = ini.getObjects ("AllScreens");    // Bg & Menu which appear on all screens
    deprecated = true;                                // for compatibility w. old INIs
    p = ini.getCoord ("Bg");
    screenGlobals.addElement (new Picture(loadImage(ini.getItem("Images", "Bg", ""), false), p.x, p.y));

    p = ini.getCoord ("Menu");
    screenGlobals.addElement (new Picture(loadImage(ini.getItem("Images", "Menu", ""), false), p.x, p.y));
    deprecated = false;

    // Every SCREENNAMES entry is non-null, so each screen gets a list.
    for (int i = 0; i < ACTIONS; i++) {
      String name = SCREENNAMES[i];
      if (name != null) {
        Vector v = ini.getObjects (name);
        screenObjects[i] = v;
        Picture pic;

        deprecated = true;
        if (i == WELCOME) {         // hard-coded Logo for old INIs
          p = ini.getCoord ("Logo");
          pic = new Picture (loadImage(ini.getItem ("Images", "Logo", "i/welcome.gif")), p.x, p.y);
          v.addElement(pic);
        }
        else if (i == ADDTOSITE) {
          v.addElement (ini.getText (name, "Back2Game"));
          v.addElement (ini.getText (name, "Add2Site"));
        }
        else if (i == HOWTOPLAY) {
          v.addElement (ini.getText (name, "Back2Game"));
          v.addElement (ini.getText (name, "MoreRules"));
        }
        else if (i == CONGRATULATIONS) { // hard-coded for old INIs
          Image img = clipImage (parentImg, 30, 0, 110, 30);
          p = ini.getCoord ("Register");
          pic = new Picture (img, p.x, p.y);
          v.addElement(pic);

          img = clipImage (parentImg, 140, 0, 50, 30);
          p = ini.getCoord ("Submit");
          pic = new Picture (img, p.x, p.y);
          v.addElement(pic);

          v.addElement (ini.getText (name, "Handle"));
          v.addElement (ini.getText (name, "Password"));
          v.addElement (ini.getText (name, "Register"));
          v.addElement (ini.getText (name, "Submit"));
          v.addElement (ini.getText (name, "Back2Game"));
        }
        // Screens that show a score take the old shared Texts/Score first; a Score entry in the
        // screen's own section then replaces it.
        if (i == QUESTION || i == ANSWERS || i == ANSWERED || i == CONGRATULATIONS || i == GREATGAME || i == YOURSCORE || i == SPONSOREND)
          screenScoreTxt[i] = ini.getText ("Texts", "Score");   // default location hard-coded
        deprecated = false;

        Text t = ini.getText(name, "Score");                    // new location
        if (t != null)
          screenScoreTxt[i] = t;
      }
    }

    // The question text is looked up in the new section first and falls back to the old
    // Texts/Question entry.
    txtQuestion = ini.getText (SCREENNAMES[QUESTION], "Question");
    if (txtQuestion == null) {    // handle deprecated
      deprecated = true;
      txtQuestion = ini.getText("Texts", "Question");
      deprecated = false;
    }

    // Six answer slots, A to F; hit rectangles stay parallel to the texts by index.
    txtAnswers = new Text[6];
    rectAnswers = new Rectangle[txtAnswers.length];

    for (int i = 0; i < txtAnswers.length; i++) {
      // Keys are AnswerA to AnswerF in the Questions section.
      Text t = ini.getText (SCREENNAMES[ANSWERS], "Answer"+(char)('A'+i));
      if (t == null) {
        deprecated = true;
        t = ini.getText("Texts", "Answers");
        if (t != null) {
          // Old-style answers are stacked at x 50 and y 70 + 17 times the index; answer C (index
          // 2) lands at y 104, width 175.
          t.X = DEF_ANSWER_X;
          t.Y = (i * DEF_ANSWER_H) + DEF_ANSWER_Y;
          t.m_nMaxWidth = DEF_ANSWER_W;
        }
        deprecated = false;
      }
      txtAnswers[i] = t;
      // Each hit area spans the text's position and maximum width with a fixed height of 17; a
      // missing text gets an empty rectangle that never matches.
      if (t != null)
        rectAnswers[i] = new Rectangle(t.X, t.Y, t.m_nMaxWidth, DEF_ANSWER_H);
      else
        rectAnswers[i] = new Rectangle();
    }

    clrTrue  = ini.getColor (ini.getItem("Texts", "True",  "green"), Color.green);  // default hard-coded
    clrFalse = ini.getColor (ini.getItem("Texts", "False", "red"),   Color.red);

    // Old-style Sponsors1..4 links, active only on the starting sponsor screen.
    deprecated = true;      // old-style sponsor links, for compatibility
    for (int i = 0; i < 4; i++) {
      String sSponsorsID = "Sponsors" + (i+1);
      HotSpot hs = new HotSpot();
      hs.actionfilter = SPONSORBEG;
      hs.rect = ini.getHotArea ("HotAreas", sSponsorsID);
      hs.linkurl = ini.getItem ("Links", sSponsorsID, sBaseURL);
      hs.linktarget = ini.getItem ("Links", "SponsorsTarget", "gamesite");
      hotSpots.addElement(hs);
    }

    deprecated = false;
                                               // newer sponsor screen sections
    addSponsorScreen (SPONSORBEG, "SponsorBeg");
    addSponsorScreen (SPONSOREND, "SponsorEnd");
    addSponsorScreen (SPONSORMID, "SponsorMid");

    iSponsorMidQstn = ini.getNumItem ("SponsorMid", "AfterQuestion", 0);
    iCountMax = ini.getNumItem ("General", "BallCount", 10);

    int ballColumns = ini.getNumItem ("General", "BallColumns", 2);
    // Rounded-up division: 10 balls in 2 columns give 5 rows, and 7 balls give 4.
    int ballRows = (iCountMax + ballColumns - 1) / ballColumns;

    Rectangle rect = ini.getHotArea ("General", "BallRect");  //new
    // A zero width and height means the key was absent, so the old key and then fixed coordinates
    // are tried.
    if (rect.width + rect.height == 0) {
      deprecated = true;
      rect = ini.getHotArea ("ImageCoords", "Balls");  // old
      deprecated = false;
    }
    if (rect.width + rect.height == 0)
      rect = new Rectangle(5, 10, 229, 160);           // default coords

    // Balls fill from the rectangle's bottom-right corner: with the default rectangle and 2
    // columns, ball 0 is at (234,170), ball 1 at (5,170) and ball 9 at (5,10).
    ballCoords = new Point[iCountMax];
    for (int i = 0; i < iCountMax; i++) {
      int h = (i % ballColumns);
      int v = (i / ballColumns);
      int hOffset = (ballColumns > 1 ? (rect.width * h / (ballColumns-1)) : 0);
      int vOffset = (ballRows > 1 ? (rect.height * v / (ballRows-1)) : 0);
      ballCoords[i] = new Point(rect.x + rect.width - hOffset, rect.y + rect.height - vOffset);
    }

    String strOf = ini.getItem ("Texts", "Of", "of"); // e.g. "1 of 7"
    // Builds one "n of total" label per round; if the INI has no NumOfQuestion text the list stays
    // empty and mypaint's range check skips it.
    for (int i = 0; i < iQuestionCount; i++) {
      Text t = ini.getText ("Texts", "NumOfQuestion");
      if (t == null)
        break;
      else
        t.sMyText = ""+(i+1)+" "+strOf+" "+iQuestionCount;
      vectRound.addElement (t);
    }

    vectCount = new Vector();
    // Holds iCountMax+1 labels indexed by count value; in the time-based model each shows the
    // points that count would give, so with PointValue 1000 count 7 shows 700.
    for (int i = 0; i <= iCountMax; i++) {
      Text t = ini.getText ("Texts", "CountDown");
      if (t == null)
        break;
      int iCountValue = i;
      if (iScoringModel == SCORE_TIMEBASED)
        iCountValue = ((iScorePerAnswer * i) / 10);
      t.sMyText = Integer.toString(iCountValue);
      vectCount.addElement (t);
    }

    // The fields sit at fixed pixel positions in the null layout and are shown only on the
    // congratulations screen.
    tfHandle.reshape(77, 133, 117, 20);
    add(tfHandle);
    tfPassword.reshape(77, 152, 117, 20);
    tfPassword.setEchoCharacter('*');
    add(tfPassword);

    tfHandle.hide();
    tfPassword.hide();
  }

  /**
   * qSet stays null when init could not form the question set URL, and then no thread starts.
   */
  public void start() {
    if (m_TriviaBlitz == null && qSet != null) {     // no game when init found no question set
      m_TriviaBlitz = new Thread(this);
      m_TriviaBlitz.start();
    }
  }

  /**
   * Each call with cached true removes the name at index 0, so the loop ends once every queued
   * image has been waited for.
   */
  private void loadImages () {

    while (unfetchedImages.size() > 0)
      loadImage ((String)unfetchedImages.elementAt(0), true);
  }

  private void drawImage(Image img, int x, int y) {

    gOffScreen.drawImage(img, x, y, null);
  }

  /**
   * Logs a missing parameter and still returns null, which init handles for Params and assocID.
   */
  public String getParameter(String name) {

    String s = super.getParameter(name);
    if (s == null)
      out ("# applet parameter \"" + name + "\" not defined");
    return s;
  }

  private void drawImage(Image img, Point p) {

    gOffScreen.drawImage(img, p.x, p.y, null);
  }

  /**
   * Only Text and Picture entries are drawn; other objects are skipped.
   */
  private void drawObjects (Vector v) {

    for (int i = 0; i < v.size(); i++) {
      Object o = v.elementAt(i);
      if (o instanceof Text) {
        Text t = (Text)o;
        t.paintText(gOffScreen);
      }
      else if (o instanceof Picture) {
        Picture p = (Picture)o;
        gOffScreen.drawImage (p.img, p.x, p.y, null);
      }
    }
  }

  public void out(String s) {

    System.out.println(s);
  }

  /**
   * Requires a non-empty handle and password, moving focus to the first empty field, then opens
   * the submit URL with the score; handle, password and topic are percent-encoded per character
   * and the other values are appended as they are.
   */
  private void submit() {

    if (tfHandle.getText().length() == 0) {
      tfHandle.requestFocus();
      return;
    }
    if (tfPassword.getText().length() == 0) {
      showStatus ("Please enter Password");
      tfPassword.requestFocus();
      return;
    }

    String sURL = sSubmitExe;
    sURL += ("?handle="+encode(tfHandle.getText()));
    sURL += ("&password="+encode(tfPassword.getText()));
    sURL += ("&associd="+strAssocID);
    sURL += ("&topic="+encode(strTopic));
    // The score goes through the integer transform below, not as its plain value.
    sURL += ("&score="+encode(iScore));
    sURL += ("&qsetid="+qSet.getID());
    sURL += ("&custom="+sCustom);
    sURL += ("&lang="+sLanguage);
    sURL += ("&dir="+sRegDir);
    sURL += ("&game="+sRegisterGame);

    showDoc (sURL, sSubmitTarget);
    tracker (SUBMIT);
  }

  /**
   * Returning true for Tab and Enter keeps them from default handling; keyUp performs their
   * actions.
   */
  public boolean keyDown(Event evt,int key) {

    if (evt.key == Event.TAB || evt.key == Event.ENTER) // consume this w/o action
      return true;
    else
      return false;
  }

  /**
   * Set by clickAnswer and read by mypaint to pick which answer flashes.
   */
  private int clickedAnswer;

  /**
   * Scores the chosen answer according to the scoring model, refreshes the score texts and moves
   * to ANSWERED; run then waits the Answer timeout and advances the round.
   */
  private void clickAnswer (int answerID) {

    clickedAnswer = answerID;
    int correctAnswer = qSet.getQuestion(iRound).getCorrectAnswer();

    if (answerID == correctAnswer) {
      if (iScoringModel == SCORE_TIMEBASED)
        iScore += (iCount * iScorePerAnswer / 10);  // even if count exceed 10
      else if (iScoringModel == SCORE_STATIC)
        iScore += iScorePerAnswer;
      else if (iScoringModel == SCORE_PERCENT) {
        iGotRight++;
      }
    }

    // Recomputed on every answer: 3 right out of 7 gives 300 / 7 = 42 in integer division.
    if (iScoringModel == SCORE_PERCENT)
      iScore = (iQuestionCount > 0 ? iGotRight * 100 / iQuestionCount : 0);
    updateScore();

    tracker(ANSWERED);
    actionID = ANSWERED;
    waitNextTime = System.currentTimeMillis();
  }

  /**
   * Fills the question and answer texts for the current round and resizes them; past the last
   * question getQuestion can give null and the texts keep their old content.
   */
  private void updateQuestion() {
    Question q = qSet.getQuestion(iRound);
    if (q == null) return;
    txtQuestion.sMyText = q.getQuestion ();
    txtQuestion.newTextSize();
    for (int i = 0, n = q.getAnswerCount(); i < n; i++) {
      Text t = txtAnswers[i];
      // Answers are labeled by position: index 0 shows "A. ", index 1 "B. ".
      t.sMyText = (char)('A' + i) + ". " + q.getAnswer(i);
      t.newTextSize ();
    }
  }

  /**
   * Draws only the loading notice; frames are painted directly by the run thread through mypaint.
   */
  public void paint(Graphics g) {

    if (unfetchedImages.size() > 0)
      g.drawString("Loading images ...", 10, 20);
  }

  /**
   * A fixed arithmetic transform of the score; int arithmetic wraps on overflow.
   */
  private int encode (int i) {

    return ((i + 8191) * 32767 - 131071) ^ 2796202;
  }

  /**
   * Percent-encodes every character as two lowercase hex digits, so 'é' (233) gives "%e9"; a
   * character above 255 becomes "&#n;", which is itself percent-encoded, so code 20013 gives
   * "%26%23%32%30%30%31%33%3b".
   */
  private String encode(String s) {
    char[] h =
      new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    StringBuffer buf = new StringBuffer(s.length() * 4);
    for (int i = 0; i < s.length(); i++) {
      char c;
      if ((c = s.charAt(i)) > 255)    // no Latin-1 byte: sent as &#n; as a browser sends it from a form
        buf.append(encode("&#" + (int)c + ";"));
      else
        buf.append('%').append(h[c / 16]).append(h[c % 16]);
    }
    return buf.toString();
  }

  public void destroy() {
  }

  /**
   * Reports an event by requesting a tracker URL, resolved against the code base, with the
   * association ID, event name and topic; an action not listed leaves the event value empty.
   */
  private void tracker(int action) {

    try {
      String trackFile = sTrackerURL;
      trackFile += ("?associd="+strAssocID);
      trackFile += ("&event=");

      switch (action) {
        case APPLETINIT:     trackFile += "AppletRequested"; break;
        case WELCOME:        trackFile += "AppletDown";      break;
        case QUESTION:       trackFile += "QuestionAsked";   break;
        case ANSWERED:       trackFile += "QuestionAnswered";break;
        case REGISTER:       trackFile += "RegisterAttempt"; break;
        case CONGRATULATIONS:trackFile += "Qualified";       break;
        case SUBMIT:         trackFile += "EnterAttempt";    break;
      }

      trackFile += ("&topic="+strTopic);

      URL trackURL = new URL(getCodeBase(), trackFile);
      Image img = getImage(trackURL);
      // Asking for the height starts fetching the image, which sends the request; the image itself
      // is never drawn.
      img.getHeight(null);

    } catch (MalformedURLException e) {
      System.out.println(e.toString());
    }
  }

  /**
   * Opens the URL in the given browser target through the applet context; the URL must be
   * absolute, which makeAbsolute ensures for configured paths.
   */
  private void showDoc(String strURL, String strTarget) {

    // the query may carry credentials, so only the part before it is logged
    int query = (strURL != null ? strURL.indexOf('?') : -1);
    String logURL = (query >= 0 ? strURL.substring(0, query) : strURL);
    System.out.println("Loading document '"+logURL+"' ("+strTarget+")...");
    try {
      getAppletContext().showDocument(new URL(strURL), strTarget);
    } catch  (MalformedURLException e) {
      System.out.println(e.toString());
    }
  }

  /**
   * Queues the image for the blocking fetch in loadImages and returns at once.
   */
  public Image loadImage(String filename) {
    return loadImage (filename, false);
  }

  /**
   * With cached false the name is queued and loading only started; with cached true the name is
   * removed from the queue and the call waits in 100 ms steps until the image is complete or
   * fails.
   */
  private Image loadImage (String fileName, boolean cached) {
    if (cached)
      unfetchedImages.removeElement (fileName);
    else
      unfetchedImages.addElement (fileName);

    Image img = getImage (getCodeBase(), fileName);

    // If prepareImage reports the image already complete, no waiting happens.
    boolean isLoading = prepareImage (img, this) == false && cached;
    boolean isError = false;

    while (isLoading && !isError) {
      try {
        Thread.sleep(100);
      } catch(InterruptedException e) {
      }

      int result = checkImage(img, null);
      // ALLBITS marks a complete still image and FRAMEBITS a complete animation frame; ERROR or
      // ABORT end the wait with a logged error.
      isLoading = (result & (ALLBITS | FRAMEBITS)) == 0;
      isError = (result & (ERROR | ABORT)) != 0;
    }

    if (isError) out("# error loading image: " + fileName);

    return img;
  }

  /**
   * During the countdown, letters choose answers without regard to case: 'C' becomes 'c' and picks
   * index 2, while a letter past the answer count is ignored; on the congratulations screen Tab
   * switches fields and Enter moves to the password or submits.
   */
  public boolean keyUp(Event evt,int key) {

    // hardcoded a,b,c for alternatives
    if (actionID == ANSWERS && iCount > 0) {
      if (key >= 'A' && key <= 'Z')
        key = 'a' + (key - 'A');

      int n = qSet.getQuestion(iRound).getAnswerCount();
      if (key >= 'a' && key < 'a' + n)
        clickAnswer (key - 'a');
    }
    else if (actionID == CONGRATULATIONS) {
      // Tab from anywhere else starts at the handle field.
      if (key == '\t') {
        if (evt.target == tfHandle) {
          tfPassword.requestFocus();
          tfPassword.selectAll();
        }
        else if (evt.target == tfPassword) {
          tfHandle.requestFocus();
          tfHandle.selectAll();
        }
        else {
          tfHandle.requestFocus();
          tfHandle.selectAll();
        }
      }
      if (key == '\n') {
        if (evt.target == tfHandle) {
          tfPassword.requestFocus();
          tfPassword.selectAll();
        }
        else if (evt.target == tfPassword)
          submit();
      }
    }
    return false;
  }

  /**
   * Writes the same score string into each screen's score text, adding "%" in the percentage
   * model, so 42 shows as "42%".
   */
  private void updateScore () {

    String s = Integer.toString (iScore);
    if (iScoringModel == SCORE_PERCENT)
      s += "%";

    for (int i = 0; i < ACTIONS; i++) {
      Text t = screenScoreTxt[i];
      if (t != null)
        t.sMyText = s;
    }
  }

  /**
   * Handles screen-specific buttons first, which may change actionID, then answer clicks, then the
   * first matching hotspot for the current screen, and finally the How to Play and Add to Site
   * areas, which switch screens from any screen.
   */
  public boolean mouseDown(Event evt, int x, int y) {

    switch (actionID) {
    case CONGRATULATIONS:
      if (((Rectangle)hotAreas.elementAt(14)).inside (x, y)) {
        newGame ();
      }
      else if (rectRegister.inside (x, y)) {
        // sRegisterURL already holds "?origin=", so further parameters start with '&'.
        String sURL = sRegisterURL;
        sURL += ("&associd="+strAssocID);
        sURL += ("&topic="+encode(strTopic));
        sURL += ("&score="+encode(iScore));
        sURL += ("&qsetid="+qSet.getID());
        sURL += ("&custom="+sCustom);
        sURL += ("&lang="+sLanguage);
        sURL += ("&dir="+sRegDir);
        sURL += ("&game="+sRegisterGame);

        showDoc (sURL, sRegisterTarget);
        tracker (REGISTER);
      }
      else if (rectSubmit.inside (x, y))
        submit();
      break;

    case HOWTOPLAY:
      if (((Rectangle)hotAreas.elementAt(10)).inside (x, y))
        newGame ();
      else if (((Rectangle)hotAreas.elementAt(11)).inside (x, y))
        showDoc (sHow2PlayURL, sHow2PlayTarget);
      break;

    case ADDTOSITE:
      if (((Rectangle)hotAreas.elementAt(12)).inside (x, y))
        newGame ();
      else if (((Rectangle)hotAreas.elementAt(13)).inside (x, y))
        showDoc (sAdd2SiteURL, sAdd2SiteTarget);
      break;

    default: break;
    }

    // Answers count only while the countdown is above zero, so a click at count 0 or during
    // ANSWERED is ignored.
    if (actionID == ANSWERS && iCount > 0) {
      int nAnswers = qSet.getQuestion(iRound).getAnswerCount();
      for (int i = 0; i < nAnswers && i < rectAnswers.length; i++) {
        Rectangle r = rectAnswers[i];
        if (r == null)
          continue;
        if (r.inside(x, y)) {
          clickAnswer (i);
          break;
        }
      }
    }
    // A hotspot matches when its actionfilter is 0 or equals the current screen; only the first
    // hit opens a link.
    for (int i = 0; i < hotSpots.size(); i++) {
      HotSpot hs = (HotSpot)hotSpots.elementAt(i);
      if (hs.actionfilter != 0 && hs.actionfilter != actionID)
        continue;
      if (hs.rect != null && hs.rect.inside (x, y)) {
        showDoc (hs.linkurl, hs.linktarget);
        break;
      }
    }
    // Hiding the fields matters when leaving the congratulations screen, where they are shown.
    if (rectHow2Play.inside(x, y)) {
      tfHandle.hide();
      tfPassword.hide();
      actionID = HOWTOPLAY;
    }
    else if (rectAdd2Site.inside(x, y)) {
      tfHandle.hide();
      tfPassword.hide();
      actionID = ADDTOSITE;
    }

    return true;
  }

  /**
   * Shows the loading notice, waits for queued images, starts a game and then loops: paint a
   * frame, check the current screen's timeout against startTime and switch screens, report
   * question starts, sleep 50 ms.
   */
  public void run() {

    gOnScreen = getGraphics();
    repaint();
    loadImages();
    repaint();
    newGame();
    startTime = System.currentTimeMillis();

    while (true) {
      try {
        mypaint();
        long currentTime = System.currentTimeMillis();
        // True once more than the screen's timeout has passed since startTime.
        boolean bTimeout = startTime + screenTimeout[actionID] < currentTime;
        boolean bStartTime = false;

        switch (actionID) {
          case WELCOME:
            if (bTimeout) {               // welcome timed out
              actionID = SPONSORBEG;
              startTime = currentTime;
            }
            break;

          case GREATGAME:
            if (bTimeout)                 // great game timed out
              newGame();
            break;

          case YOURSCORE:
            if (bTimeout) {               // score timed out
              // With the defaults, two right answers at counts 8 and 9 give 800 + 900 = 1700,
              // which reaches 1500 and leads to congratulations.
              if (iScore >= iScoreToQualify) {
                tracker(CONGRATULATIONS);
                actionID = CONGRATULATIONS;
                tfHandle.show();
                tfPassword.show();
              } else
                actionID = GREATGAME;
              startTime = currentTime;
            }
            break;

          case SPONSORBEG:
            if (bTimeout) {      // if start sponsors timed out
              // With no questions the game returns to the welcome screen instead of asking.
              if (iQuestionCount > 0)
                actionID = QUESTION;
              else
                actionID = WELCOME;
              startTime = currentTime;
              bStartTime = true;
            }
           break;

          case QUESTION:
            if (bTimeout) {
              actionID = ANSWERS;
              startTime = currentTime;
              // The countdown starts full each time answers appear.
              iCount = iCountMax;
            }
            break;

          case ANSWERS:
            if (bTimeout) {
              startTime = currentTime;
              iCount--;
            }
            // The count drops one step per CountDown timeout and stays at 0 for a full step before
            // reaching -1, which ends the round.
            if (iCount < 0) {    // after it's been decremented into neg numbers
              iRound++;
              updateQuestion();
              // After round 3 with AfterQuestion 3 and 7 questions, the mid-game sponsors show
              // before question 4; after the last round the end sponsors show.
              if (iRound == iSponsorMidQstn && iRound < iQuestionCount)
                actionID = SPONSORMID;
              else if (iRound < iQuestionCount) {
                actionID = QUESTION;
                bStartTime = true;
              }
              else
                actionID = SPONSOREND;
              startTime = currentTime;
            }
            break;

          case ANSWERED:
            if (waitNextTime + screenTimeout[ANSWERED] < currentTime) {
              // Setting -1 makes the next pass through ANSWERS advance the round at once.
              iCount = -1;
              actionID = ANSWERS;
              startTime = currentTime;
            }
            break;

          case SPONSOREND:
            if (bTimeout) {      // if end sponsors timed out
              actionID = YOURSCORE;
              startTime = currentTime;
            }
            break;

          case SPONSORMID:
            if (bTimeout) {      // if mid-game sponsors timed out
              actionID = QUESTION;
              startTime = currentTime;
              bStartTime = true;
            }
            break;

          case HOWTOPLAY:
          case ADDTOSITE:
          case CONGRATULATIONS:
          default: break;     // HTP, Add2Site & Congratulations screens are not timed out

        }
        // Logs each question start, including after the mid-game sponsors.
        if (bStartTime)
          tracker(QUESTION);

        Thread.sleep(50);

      } catch (InterruptedException e) {
        System.out.println(e);
        // Stops this thread from within itself when its sleep is interrupted.
        stop();
      }
    }
  }

  /**
   * Loads the INI, checks its version, reads settings, derives the topic, creates the off-screen
   * buffer and ticker, loads and shuffles the question set and builds the screen objects; a
   * malformed question set URL returns early and leaves qSet null.
   */
  public void init() {

    setLayout(null);
    Component c = this;     // find the enclosing Frame, if any
    while (c != null && !(c instanceof Frame))
      c = c.getParent();
    appletFrame = (Frame)c;

    // These lists must exist before getIniParams adds to them.
    hotAreas = new Vector();
    hotSpots = new Vector();
    vectRound = new Vector();

    String iniName = getParameter("Params");
    ini = new INI(this, iniName);

    if (ini.getNumItem ("General", "Debug", 0) != 0)
      debug = true;

    String iniVersion = ini.getItem ("General", "Ver", "1.0");
    int iniVer = verToInt(iniVersion);
    int appVer = verToInt(strAppletVer);

    out("Trivia Blitz version "+strAppletVer+", INI version "+iniVersion+(debug ? ", DEBUG mode" : ""));
    if (iniVer > appVer)
      out("# Warning: INI newer than applet!");

    // Read before getIniParams, which appends it to the register and add-to-site URLs.
    strAssocID = getParameter("assocID");
    if (strAssocID == null)
      strAssocID = "0";

    getIniParams();

    String s = getParameter("Params");
    // The topic is the file name between the last '/' and the last '.', so "q/history.ini" gives
    // "history", "topic" gives "topic", and "a.b/c" gives "c".
    if (s != null)
      strTopic = s.substring (s.lastIndexOf('/')+1, s.lastIndexOf('.') > s.lastIndexOf('/') ? s.lastIndexOf('.') : s.length());
    else
      strTopic = "General";

    tracker (APPLETINIT);

    // The buffer uses the applet's size at init.
    imageOffScreen = createImage (size().width, size().height);
    gOffScreen = imageOffScreen.getGraphics();

    Rectangle r = ini.getHotArea ("Ticker", "Rect");
    Vector v = ini.getObjects ("Ticker");
    ticker = new Ticker(r, v);

    URL qSetURL = null;
    String qSetFileName = null;
    String sScript = ini.getItem ("Question", "Script", "");
    if (sScript.length() > 0) {
      String sLoc = ini.getItem ("Question", "Location", "./");
      String sTime = ini.getItem ("Question", "Livetime", "2400");
      // A configured script serves the questions for this topic; only the location is
      // percent-encoded.
      qSetFileName = sScript + "?topic=" + strTopic + "&loc=" + encode(sLoc) + "&time=" + sTime;
    }
    else
      qSetFileName = getParameter("File");

    try {
      qSetURL = new URL(getCodeBase(), qSetFileName);
    } catch (MalformedURLException e) {
      System.out.println(e);
      return;
    }
    qSet = new QuestionSet(qSetURL);
    qSet.randomize();
    int qSetCount = qSet.getQuestionCount();

    // Caps the rounds at the questions available, before initGraphObjects builds one label per
    // round.
    if (iQuestionCount > qSetCount)
      iQuestionCount = qSetCount;

    initGraphObjects();
  }

  /**
   * Only http: and https: prefixes count as absolute.
   */
  private boolean isAbsolute (String sURL) {
    return sURL.startsWith("http:") || sURL.startsWith("https:");
  }

  /**
   * Anything else is appended to the Base URL, so "/jump/jump.exe" becomes the base followed by
   * that path.
   */
  private String makeAbsolute (String sURL) {
    if (isAbsolute(sURL))
      return sURL;
    else
      return (sBaseURL + sURL);
  }

  /**
   * Shows a hand cursor over any hotspot active on the current screen; the cursor is set on the
   * enclosing Frame found in init, and nothing changes without one.
   */
  public boolean mouseMove(Event evt, int x, int y) {

    if (appletFrame == null)
      return true;

    int cursor = Frame.DEFAULT_CURSOR;
    for (int i = 0; i < hotSpots.size(); i++) {
      HotSpot hs = (HotSpot)hotSpots.elementAt(i);
      if (hs.actionfilter != 0 && hs.actionfilter != actionID)
        continue;
      if (hs.rect != null && hs.rect.inside (x, y)) {
        cursor = Frame.HAND_CURSOR;
        break;
      }
    }
    appletFrame.setCursor(cursor);
    return true;
  }
}
