import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Text objects are defined and used through INI; a definition could be
 *
 * Text1=Hello,12,(10;20;200),bold
 *
 * The (x;y;width) specification gives the starting coordinates
 * and the wrapping width of the label.
 *
 * @see INI#makeText
 */
class Text {
  // standard style elements
  public static final int STYLE_PLAIN    =  1,
                          STYLE_BOLD     =  2,
                          STYLE_ITALIC   =  4,
                          STYLE_CENTERED =  8,
                          STYLE_LEFT     = 16,
                          STYLE_CLIPPED  = 32,
                          // cuts the text off at the line width instead of wrapping

  LINEBREAK     = '\n'; // line break character

  public String  sMyText = null;
  public Color   txtColor;
  public int     X = 0,
                 Y = 0;
  /**
   * Holds only the centered bit, STYLE_CENTERED or 0, which paintText compares.
   */
  private int    nAlignment; // centered flag
  public Rectangle rectCovers;

  private Font   myFont = null;
  private TriviaBlitz applet;
  public int     m_nMaxWidth; // line width for wrapping
  public boolean m_bClipped, m_bCntr;

// cloning textobject
public Text textclone()
  {
    Text next = new Text(applet);
    next.myFont      = myFont;
    next.sMyText     = sMyText;
    next.nAlignment  = nAlignment;
    next.X           = X;
    next.Y           = Y;
    next.txtColor    = txtColor;
    next.rectCovers  = rectCovers;
    // The copy shares the same Rectangle with the original, so paintText on either one moves both.
    next.m_nMaxWidth = m_nMaxWidth;
    next.m_bClipped  = m_bClipped;
    next.m_bCntr     = m_bCntr;
    return next;
  }


// constructors
  public Text(TriviaBlitz applet) {
    this.applet = applet; 
  }
  
  public Text( TriviaBlitz applet
             , String text
             , int fontSize
             , int x
             , int y
             , Color c
             , byte attributes
             , int lineWidth 
             )  
  {
    this.applet = applet;
    X  = x; Y = y;
    txtColor    = c;
    initText(text, "Helvetica", fontSize, attributes, lineWidth);
  } 

// Paint the text-object
  public void paintText(Graphics graphics) { paintText(graphics, X, Y, txtColor); }
  public void paintText(Graphics graphics, Color c) { paintText(graphics, X, Y, c); }
  public void paintText(Graphics graphics, int x, int y) { paintText(graphics, x, y, txtColor); }

/**
 * Init the string: calc dimensions, frame, etc.
 *
 * @param   sMyS String to display
 *          szFont Name of font
 *          fontSize Font size
 *          bFontStyle Font style
 *          lineWidth Maximum wrapping width
 */  
  public void initText(String sMyS, String szFont, int fontSize, byte bFontStyle, int lineWidth) 
  {
    int alignment;
    int fs = 0;
    
    if ( ((bFontStyle & Text.STYLE_ITALIC) != 0) )
        fs = Font.ITALIC;
    if ( ((bFontStyle & Text.STYLE_BOLD) != 0) ) 
        fs = fs | Font.BOLD;
    myFont = new Font(szFont, fs, fontSize);
    // Only the centered bit is kept, and left needs no flag because it is the default.
    alignment = bFontStyle & Text.STYLE_CENTERED;

    sMyText = sMyS;
    // Calculate the size of the image, including borders
    // mask == centered?
    Dimension dimension = textSize(lineWidth, (bFontStyle & Text.STYLE_CLIPPED) != 0, (alignment != 0));

    // frame+borders
    rectCovers = new Rectangle(-1, -1, dimension.width+16, dimension.height+16);
    nAlignment = alignment; // store centering
  }

  public void newTextSize() { textSize(m_nMaxWidth, m_bClipped, m_bCntr); }

/**
 *      Calculate the dimensions of a text image. All line breaks are honored
 *      (represented by LINEBREAK characters in the text), and long lines are
 *      wrapped according to the supplied lineWidth.
 *
 * @param   lineWidth Line width for word wrap.
 * @param   clipped Cut the text at the line width instead of wrapping
 * @param   bCntr Centered text, the width is at least lineWidth
 * @return  Dimension of the text
 */  
  public Dimension textSize(int lineWidth, boolean clipped, boolean bCntr) 
  {
    FontMetrics fm = applet.getFontMetrics( myFont ); 
    int maxWidth = 0;
    int startPos = 0, endPos = 0,
          wordPos = 0;
    int txtLen;
    int textwidth = 0;
    boolean done = false;
    int nLines = 1;
    // The arguments are stored so newTextSize can repeat the layout later.
    m_nMaxWidth = lineWidth;
    m_bClipped = clipped;
    m_bCntr = bCntr;

    if (bCntr)
      maxWidth = lineWidth;

    // An empty text keeps one line of height and a width of 4 plus any centered width.
    if ((txtLen = sMyText.length()) == 0) {
      done = true;
    }

    while(!done) {
      done = (endPos >= (sMyText.length() - 1));

      try {
          textwidth = fm.stringWidth(sMyText.substring(startPos, endPos+1)); 
      }
      catch (Exception e) {
          System.out.println(" textSize():" + sMyText + "; len:" + txtLen 
                                          + "; start:" + startPos + "; end:" + endPos + 1);
      }

      if ((textwidth > lineWidth) && clipped) {
        // clip! 
        sMyText = sMyText.substring(0, endPos);
        break;
      }
      // remember the position after the last space
      if (!(textwidth > lineWidth) && (sMyText.charAt(endPos) == ' ')) {
        wordPos = endPos + 1;
      }

      /* If this is a line break through the line width or a new line
       * character, record the width and point out the new start position
       * and next word position.
       */
      if (textwidth > lineWidth || (sMyText.charAt(endPos) == LINEBREAK)) {
        if (textwidth > lineWidth) {
          /* If we are breaking a line because of length, but we haven't
           * encountered a word break yet, break at the current position.
           */
          if(wordPos <= startPos) {
            wordPos = endPos;
          }
          // Wrapping inserts a real line break into sMyText, so paintText only has to split on
          // LINEBREAK.
          sMyText = sMyText.substring(0,wordPos)+"\n"+sMyText.substring(wordPos);
          textwidth = fm.stringWidth(sMyText.substring(startPos, wordPos));
          // The next line starts after the inserted line break.
          endPos = startPos = wordPos + 1;
          done = (endPos >= (sMyText.length() - 1));
        }
        else startPos = endPos + 1; // line break, so start after current char
        nLines++;
      }
      
      if (maxWidth < textwidth) // current line is widest
        maxWidth = textwidth;
        
      endPos += 1;
    }

    // The height uses the same line spacing as paintText, which is font height minus 1.
    return(new Dimension(maxWidth+4, nLines * (fm.getHeight() - 1)));
  }

  public void newTextSize(int lineWidth) { textSize(lineWidth, m_bClipped, m_bCntr); }

  public void paintText(Graphics g, int x, int y, Color c) 
  {
    int i,eolpos;           // counter
    String draw;
    int start =  0;
    FontMetrics fm = null;
    
    // The covered area follows the last draw position, which Ticker reads to find the text width.
    rectCovers.x = x;
    rectCovers.y = y;
    g.setColor(c);
    if (myFont != null) {
      g.setFont(myFont); 
    }
    
    int spacing = g.getFontMetrics().getHeight() - 1;
    if (nAlignment == STYLE_CENTERED)
      fm = g.getFontMetrics(); 

    do {
      // y is advanced before drawing because drawString takes the baseline, not the top.
      y += spacing;
      if ((eolpos = sMyText.indexOf(Text.LINEBREAK, start)) == -1) 
        draw = sMyText.substring(start);
      else {
        draw  = sMyText.substring(start, eolpos);        
        start = eolpos + 1;
      }
      if (nAlignment == STYLE_CENTERED) {
        // The line is centered inside the covered width, less the 8-pixel border, and never starts
        // closer than 4 pixels.
        i = (rectCovers.width - fm.stringWidth(draw))/2 - 8;
        i = i < 4 ? 4 : i;
        g.drawString(draw, x + i + 1 , y);
      } 
      else g.drawString(draw, x + 1, y);
    } while (eolpos != -1);
  } 
}
