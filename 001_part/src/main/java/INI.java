import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

/**
 * Loads an INI-style text file from the applet host. Exposes some
 * utility methods for setting graphic parameters from an INI-file.
 * Sections are named [Section] and contain key=value pairs.
 */
public class INI {
    /**
     * Supplies the code base, image loading, debug output and the deprecated flag that controls
     * warnings.
     */
    private TriviaBlitz applet;
    private String fileName, content;
    /**
     * Set only while getObjects probes numbered entries, so the missing entry that ends a list
     * logs no warning.
     */
    private boolean nowarnings;

    private final static String PLAIN_TEXT    = "plain";
    private final static String BOLD_TEXT     = "bold";
    private final static String ITALIC_TEXT   = "italic";
    private final static String CENTERED_TEXT = "centered";
    private final static String LEFT_TEXT     = "left";

    private static int parseInt(Object o) {
        // Throws NumberFormatException for non-numeric text and ClassCastException if the element
        // is not a String.
        return Integer.parseInt((String)o);
    }

    public String getItem(String section, String item, String def) {
        String ret = def;
        // readLine returns null when the section or key is missing, and then the default is
        // returned unchanged.
        String sret = readLine(section, item);
        if(sret != null) {
            // Surrounding whitespace and one pair of outer quotes are removed, so "Hello" yields
            // Hello.
            ret = strip(sret);
        }
        return ret;
    }

    /**
     * The whole file is read once here, and every later lookup searches this in-memory text.
     */
    public INI(TriviaBlitz applet, String fileName) {
        this.applet = applet;
        content = load(applet.getCodeBase(), fileName);
    }

    /**
     * Loads a Color from the [Colors] section of the INI-file.
     *
     * [Colors]
     * 1=255,255,255
     * ...
     *
     * @param item Index or RGB color value in hex
     * @return The color on success, the specified default color
     *         value on failure.
     */
    public Color getColor(String item, Color def) {
        Color ret = def;
        try {
            String sret = readLine("Colors", item); // item as number
            // When the key is not in [Colors], the item itself is read as a hex RGB value, so
            // "FF0000" gives red. If it is not valid hex, the catch below returns the default.
            if(sret == null) {  // accept RGB as hex as well
                ret = new Color(Integer.parseInt(item, 16));
            } else {
                Vector v  = tokenize(sret);
                // Three or more tokens are decimal r,g,b, for example 255,128,0. A single token is
                // read as hex RGB.
                if (v.size() >= 3) {
                    int r = parseInt(v.elementAt(0)),
                        g = parseInt(v.elementAt(1)),
                        b = parseInt(v.elementAt(2));
                    ret = new Color(r,g,b);
                }
                else
                    if (v.size() >= 1)
                        ret = new Color(Integer.parseInt((String)v.elementAt(0), 16));
            }
        }
        catch(NumberFormatException e) {
            out("invalid color: " + item);
        }
        return ret;
    }

    /**
     * Returns the Image coordinate of its parameter, or a default
     * of 1000,1000.
     */
    public Point getCoord(String item) {
        return getCoord("ImageCoords", item);
    }

    public Point getCoord(String section, String item) {
        // Far-off default so an unconfigured element is placed outside the visible area.
        Point ret = new Point(1000, 1000);
        try {
            String sret = readLine(section, item);
            if (sret != null) {
                Vector v  = tokenize(sret);
                if (v.size() >= 2) {
                    int x = parseInt(v.elementAt(0)),
                        y = parseInt(v.elementAt(1));
                    ret = new Point(x,y);
                }
            }
        }
        catch(NumberFormatException e) {
            out("invalid coordinate: " + item(section, item));
        }
        return ret;
    }

    /**
     * @return The Picture loaded from the specified value, with
     *         data about its geometry, or null on failure.
     */
    public Picture getPicture(String section, String item) {
        Picture ret = null;
        String sreturn = readLine(section, item);
        if(sreturn != null) {
            Vector v = tokenize(sreturn);
            if(v.size() >= 3) {
                String imageFile = (String)v.elementAt(0);
                // The value format is file,width,height, and non-numeric sizes throw because
                // nothing here catches the exception.
                Image img = applet.loadImage(imageFile);
                int   w   = parseInt(v.elementAt(1)),
                      h   = parseInt(v.elementAt(2));
                ret = new Picture(img, w, h);
            }
        }
        return ret;
    }

    /**
     * @param section Section name to be read
     * @return Entire section text 
     */
    private String readSection(String section) {
        int start = -1, end = 0;
        String find = "[" + section + "]";
        start = content.indexOf(find);
        if (start == -1) {
            if(!applet.deprecated && !nowarnings)
                out("section not found: " + find);
            return null;
        }
        // A section ends at the next line that starts with "[", so the file must use CRLF line
        // endings for sections to split correctly.
        end = content.indexOf("\r\n[", (start + 1));
        if(end == -1) {
            end = content.length();
        }
        return content.substring(start, end);
    }

    /**
     * Reads a Rectangle definition in the format x,y,width,height.
     */
    public Rectangle getHotArea(String section, String item) {
        Rectangle ret = new Rectangle();
        try {
            String sreturn = readLine(section, item);
            if(sreturn != null) {
                Vector v = tokenize(sreturn);
                if(v.size() >= 4) {
                    int x1 = parseInt(v.elementAt(0)),
                        y1 = parseInt(v.elementAt(1)),
                        x2 = parseInt(v.elementAt(2)),
                        y2 = parseInt(v.elementAt(3));
                    // Rectangle takes width and height, so the third and fourth values are sizes,
                    // not corner coordinates. For example, 10,20,30,40 covers x 10 to 40.
                    ret  = new Rectangle(x1, y1, x2, y2);
                }
            }
        }
        catch(NumberFormatException e) {
            out("invalid rectangle: " + item(section, item));
        }
        return ret;
    }

    /**
     * Strips a string of whitespaces and quotes.
     */
    private static String strip(String in) {
        in = in.trim();
        // Only one leading and one trailing quote are removed, and inner quotes are kept.
        if(in.startsWith("\""))
            in = in.substring(1);
        if(in.endsWith("\""))
            in = in.substring(0, in.length()-1);
        return in;
    }

    /**
     * @param section The .ini file section
     * @param item The item name in that section
     * @return A line from the object
     */
    private String readLine(String section, String item) {
        int     start = -1, end = 0;
        String snapshot = readSection(section);

        if(snapshot != null) {             
            // Matching on CRLF plus key plus "=" keeps the key "Text1" from matching "Text10" or a
            // value that contains the same text. The first key in a section is found because the
            // header line ends in CRLF.
            String find = "\r\n" + item + "=";
            start = snapshot.indexOf(find);
            if(start == -1) {
                if(!applet.deprecated && !nowarnings)
                    out("item not found: " + item(section, item));
                return null;
            }
            // The search starts after the match so it skips the CRLF that begins the key itself.
            end = snapshot.indexOf("\r\n", (start + 1));
            if(end == -1) {
                end = snapshot.length();
            }
            // In deprecated mode every successful read except a color is reported.
            if(applet.deprecated && !section.equals("Colors"))
                out("item deprecated: " + item(section, item));
            // The value runs from just after "=" to the end of the line, with no trimming yet.
            return snapshot.substring(start + find.length(), end);
        }
        return null;
    }

    /**
     * @param codebase The applet's codebase
     * @param file The file name
     * @return A String with the file content
     */
    private String load(URL codebase, String file) {
        // Each byte becomes one char, so multi-byte encodings such as UTF-8 come out as separate
        // chars.
        StringBuffer sb = new StringBuffer(256);
        int i = 0;
        InputStream stream = null;
        try {
            URL url = new URL(codebase, file);
            URLConnection connection = url.openConnection();
            stream = connection.getInputStream();
            
            i = stream.read();
            while(i >= 0) {
                sb.append((char) i);
                i = stream.read();
            }
        }
        catch(IOException e) {
            System.out.println("### error loading configuration " + file
                    + ": " + e + " (" + sb.length() + " bytes loaded)");
        } 
        finally {
            try { if(stream != null) stream.close(); } catch(IOException e) {}
        }
        // After a read error the partial text read so far is returned, and an unreachable file
        // gives an empty string.
        return sb.toString();
    }
    
    /**
     * @param in  The string to be tokenized
     * @returns A vector of strings with tokens
     */
    private static Vector tokenize(String in) {
        // Commas inside double quotes do not split, so a,"b,c",1 gives a, b,c and 1 after
        // stripping.
        Vector v = new Vector();
        int start = 0, i = 0, len = in.length();
        boolean quoted = false;
        for( ; (start < len) && (i < len); i++) {
            char  c = in.charAt(i);
            if(c == '"')
                quoted = !quoted;
            if(!quoted && (c == ',')) {
                // Add item
                v.addElement(strip(in.substring(start, i)));
                start = i + 1;
            }
        }
        // The last field is always added, so an empty input gives one empty token and a trailing
        // comma gives an empty last token.
        v.addElement(strip(in.substring(start, i)));
        return v;
    }

    /**
     * Loads all image and text items of the given section of the INI-file.
     */
    public Vector getObjects(String section) {
        Vector ret = new Vector();
        nowarnings = true;
        // missing entries end the lists, so warnings are suppressed while probing

        /* Load image objects first */
        Picture pic;
        // Images are numbered from Image1, and the first missing or malformed entry ends the list.
        for(int i = 1; (pic = getPicture(section, "Image" + i)) != null; i++)
            ret.addElement(pic);

        Text ttxt;
        /* Load text objects, accepting the old numeric label names as well */
        for(int i = 1; ; i++) {
            ttxt = getText(section, "Text" + i);
            // Text1 is tried before the old bare key 1, and the list stops at the first index
            // where neither exists.
            if(ttxt == null)
                ttxt = getText(section, i + "");
            if(ttxt == null)
                break;
            ret.addElement( ttxt );
        }
        // Warnings are switched back on only when getObjects returns normally.
        nowarnings = false;
        return ret;
    }

    /**
     * Outputs a message to the logging console.
     */
    private void out(String msg) {
        // Messages are dropped unless the applet is in debug mode.
        if(applet.debug)
            applet.out("INI - " + msg);
    }

    public int getNumItem(String section, String key, int iDefault) {
        int ret = iDefault;
        // A null default lets this method tell an absent key apart from one that is present.
        String sret = getItem(section, key, null);
        if(sret != null) {
            try{
                ret = parseInt(sret);
            } catch (NumberFormatException e) {
                out("invalid number: "  + item(section, key));
            }
        }
        return ret;
    }

    private static String item(String section, String item) {
        return "[" + section + "]/" + item;
    }

    public Text getText(String section, String textid) {
        Text ret = null;
        String sret = readLine(section, textid);

        if(sret != null) {
            Vector v = tokenize(sret);
            ret = makeText(v);
        }
        return ret;
    }
    /**
     * Parses ini-style text label definitions.
     */
    private Text makeText(Vector items) {
        String text        = "";
        int fontSize       = 10;
        byte textStyle     = 0;
        int X = 0, Y = 0, nMaxWidth = 100; 
        Color fontColor    = Color.black;
        for(int i = 0; i < items.size(); i++) {
            String token = (String) items.elementAt(i);
            // The first token is always the label text, and later tokens can appear in any order.
            if(i == 0) {
                text = token;
            } else if ((token.length() > 0) && (token.charAt(0)   == '(') &&
                       (token.charAt(token.length()-1) == ')')) {
                        // The position token must be (x;y;width) with exactly two semicolons, for
                        // example (10;20;200).
                        int pos1 = token.indexOf( ';' ,0);
                        int pos2 = token.indexOf( ';' ,pos1+1);
                        String strX = token.substring( 1 , pos1);
                        String strY = token.substring( pos1+1 , pos2);
                        String strW = token.substring( pos2+1 , token.length()-1);
                        try{
                            X = parseInt( strX );
                            Y = parseInt( strY );
                            nMaxWidth = parseInt( strW );
                        } catch (NumberFormatException e) {
                            out("invalid coordinate syntax: " + text);
                        }
            } else if(token.equalsIgnoreCase(BOLD_TEXT)) {
                textStyle |= Text.STYLE_BOLD;
            } else if(token.equalsIgnoreCase(ITALIC_TEXT)) {
                textStyle |= Text.STYLE_ITALIC;
            } else if(token.equalsIgnoreCase(CENTERED_TEXT)) {
                textStyle |= Text.STYLE_CENTERED;
            } else if(token.equalsIgnoreCase(LEFT_TEXT)) {
                textStyle |= Text.STYLE_LEFT;
            } else {
                try{
                    // A bare integer is the font size. Any other token is tried as a color index
                    // or hex value.
                    fontSize = parseInt(token);
                }
                catch (NumberFormatException e) {
                    Color c = getColor(token, null);
                    if(c != null) {
                        fontColor = c;
                    } else {
                        // The token is ignored, and the font size and color keep their defaults or
                        // earlier values.
                        out("invalid text parameter: " + token + " in "  + "\"" + text + "\"");
                    }
                }
            }
        }
        // When both centered and left are given, left wins.
        if (((textStyle & Text.STYLE_CENTERED) != 0) && ((textStyle & Text.STYLE_LEFT) != 0))
            textStyle ^= Text.STYLE_CENTERED;  // overwrite centered
        return new Text(applet, text, fontSize, X,Y,fontColor, textStyle, nMaxWidth);
    }

}
