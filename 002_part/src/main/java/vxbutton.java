import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.MalformedURLException;
import java.net.URL;

// Desc: simple button applet
//
// Expected parameters:
//    "img<num>"	URL of the image to display
//    			(img0 is default, img1 is over, img2 is down)
//    "bkgd"		6 hex digits for window background color, e.g. FFFFFF
//			white if not exactly 6 digits
//    "vx"		copyright notice.  value must be exactly:
//				Copyright 1997 Sample Soft, all rights reserved: http://www.samplesoft.example/
//    "url"		URL of the destination
//    "desc"		Description of destination for status bar.
//			If not given, defaults to url.
//

public class vxbutton extends Applet
{
    private Image img[] = new Image[3];
    // image[0] is default pic
    // image[1] is over pic
    // image[2] is pressed pic
    private MediaTracker tracker;
    private boolean bOverButton;
    private boolean bPressedButton;
    private int iImageNum;
    private int nImages;
    private URL urlDest;
    private String sDestDesc;
    private String sDestURL;
    private Color bkgdColor;
    

    // Called whenever the applet is (re)activated        
    public void start()
    {
	repaint();
    }

    // Called whenever the current document is no longer visible
    public void stop()
    {
    }

    // Called whenever the mouse leaves the applet area
    public boolean mouseExit(Event evt, int x, int y)
    {
	// Clearing the status text undoes the description shown by mouseEnter.
	bOverButton = false;
	showStatus("");
	repaint();
	return	true;
    }

    // Called whenever the mouse button is pressed
    public boolean mouseDown(Event evt, int x, int y)
    {
	bPressedButton = true;
	repaint();
	return	true;
    }

    // Called whenever the mouse enters the applet area
    public boolean mouseEnter(Event evt, int x, int y)
    {
	bOverButton = true;
	showStatus(sDestDesc);
	repaint();
	return	true;
    }

    // Called whenever the mouse button is released
    public boolean mouseUp(Event evt, int x, int y)
    {
	// Navigation happens only when the press started and ended over the button. Releasing outside
	// just clears the pressed state.
	if ( bPressedButton && bOverButton )
	{
	    bPressedButton = false;
	    repaint();
	    // urlDest is still null here if "url" was missing or malformed, and then nothing opens.
	    if ( urlDest != null )
		this.getAppletContext().showDocument(urlDest);
	} else {
	    bPressedButton = false;
	    repaint();
	}
	return	true;
    }

    // Called when the applet is about to be destroyed
    public void destroy()
    {
    }

    // Called when the applet is first loaded
    public void init()
    {
	int i;
	URL codeurl;
	String sParamImgName;
	String sParamImgURL;
	String sParamBkgdColor;

	// check the copyright parameter
	sParamImgURL = getParameter("vx");
	// If this check fails, init returns before the tracker, images or URL are set, so nImages
	// stays 0 and paint draws nothing.
	if ( sParamImgURL == null || !sParamImgURL.equalsIgnoreCase("Copyright 1997 Sample Soft, all rights reserved: http://www.samplesoft.example/") )
	{
	    System.out.println("Malformed URL: Check Applet Tag.");
	    return;
	}

	this.tracker = new MediaTracker(this);

	// loop thru image names ...
	for ( i=0 ; i<3 ; i++ )
	{
	    // build string holding image name
	    sParamImgName = "img" + i;

	    sParamImgURL = getParameter(sParamImgName);
	    // Images are read in order and the loop stops at the first missing name, so img2 given
	    // without img1 is never loaded.
	    if ( sParamImgURL == null ) break;

	    nImages++;

	    codeurl = this.getCodeBase();
	    img[i] = this.getImage(codeurl, sParamImgURL);
	    tracker.addImage( img[i], 0 );

	    try
	    {
		// Waiting inside the loop blocks init until every image added so far has loaded, so the
		// first paint has complete images.
		tracker.waitForAll();
	    }
	    catch (InterruptedException e)
	    {
		System.out.println("Error waiting for '" + sParamImgName + "' image to load.");
	    }
	}

	// get bkgd color of window
	sParamBkgdColor = getParameter("bkgd");
	if ( sParamBkgdColor != null )
	{
	    int ir;
	    int ig;
	    int ib;

	    // make sure it's a nice 6 hex digit color name (no alpha channel)
	    if ( sParamBkgdColor.length() == 6 )
	    {
		// Non-hex characters, or a sign, make a bad color, which is white as well.
		try
		{
		    ir = Integer.parseInt(sParamBkgdColor.substring(0,2), 16 );
		    ig = Integer.parseInt(sParamBkgdColor.substring(2,4), 16 );
		    ib = Integer.parseInt(sParamBkgdColor.substring(4,6), 16 );
		    bkgdColor = new Color(ir, ig, ib);
		}
		catch (IllegalArgumentException e)
		{
		    bkgdColor = Color.white;
		}
	    } else {
		bkgdColor = Color.white;
	    }
	}

	// build destination URL
	sDestURL = getParameter("url");
	try {
	    urlDest = new URL(sDestURL);
	}
	catch (MalformedURLException e)
	{
	    System.out.println("Malformed URL: Check Applet Tag.");
	}

	// get destination description
	sDestDesc = getParameter("desc");
	// The status bar falls back to the raw "url" parameter, which may itself be null.
	if ( sDestDesc == null )
	    sDestDesc = sDestURL;
    }

    // Called to render the window (calls the paint method)
    public void update(Graphics g)
    {
	// Precedence is pressed, then over, then default, so holding the button while leaving the
	// applet keeps the pressed image until mouseUp. Example: with nImages = 2 a press selects
	// index 2, which is then clamped to 1.
	if ( this.bPressedButton ) this.iImageNum = 2;
	else if ( this.bOverButton ) this.iImageNum = 1;
	else this.iImageNum = 0;
	// make sure alternate image exists
	// note: for old style mouseEnter/Exit buttons, just use
	// 2 images and set this.iImageNum = 1; here.
	if ( this.iImageNum > nImages-1 ) this.iImageNum = nImages-1;
	paint(g);
    }

    // Called to repaint the applet window
    public void paint(Graphics g)
    {
	if ( nImages > 0 )
	{
	    // This is reached only when at least one image loaded, so iImageNum is within
	    // 0..nImages-1. bkgdColor fills transparent pixels and stays null when "bkgd" is absent.
	    g.drawImage(img[this.iImageNum], 0, 0, bkgdColor, this);
	}
    }
}
