import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

/**
 *  Die Klasse steuert die Ausgabe des Ticker Texts.<br>
 *  Sie hält alle Tickertexte und sorgt dafür, dass sie einzeln an einer
 *  gewünschten Stelle ausgegeben werden.<br>
 *  Falls kein Rechteck angegeben ist, wird ein Standard-Rechteck
 *  new Rectangle(0,205,270,20) verwendet.
 */
public class Ticker {

	private Rectangle rect;                     // Das Rechteck in dem der Ticker gezeichnet wird
	private Vector tickerTexts;                 // Alle einzelnen Ticker Strings
	private int vectSize;                       // Anzahl der Einträge des Vektors
	private int actTickerNum = 0;               // Index des aktuellen Textes
	private int offs;                           // Offset für die x-Position

	public Ticker(Rectangle rect, Vector v) {
		this.rect = rect;
		// An absent or all-zero rectangle falls back to the default ticker area.
		if (this.rect == null || this.rect.equals(new Rectangle()))
			this.rect = new Rectangle(0,205,270,20);
		// The elements must be Text objects, because drawTicker casts them.
		this.tickerTexts = v;
		vectSize = this.tickerTexts.size();
		// The first text starts just outside the right edge.
		offs = this.rect.width;
	}

	 /**
	  *  Funktion, die den Ticker Text zeichnet.<br>
	  *  Auswählen der verschiedenen Texte über actTickerNum.<br>
	  *  Ist der Text weg, wird actTickerNum auf den nächsten Text gesetzt.<br>
	  *  Anpassen des Offsets, für eine Laufschrift-Bewegung.
	  */
	public void drawTicker(Graphics g) {

		if (vectSize > 0) {             // Ist ein Text im String Vektor?
			// Zeichnen auf das Rechteck begrenzen
			Graphics gClipped = g.create();
			gClipped.clipRect(rect.x,rect.y,rect.width,rect.height);
			Text tmpText = (Text)tickerTexts.elementAt(actTickerNum);
			tmpText.paintText(gClipped,rect.x + offs,rect.y);
			gClipped.dispose();
			// Ist der Text schon vollkommen wieder draußen?
			if (offs < -tmpText.rectCovers.width) {
				// Den Index auf dem nächsten Text setzen
				actTickerNum = (actTickerNum + 1) % vectSize;
				// Den Offset wieder auf die rechte Seite setzen
				offs = rect.width;
			}
			// Offsetwert um 2 verringern
			offs -= 2;
		}
	}
}
