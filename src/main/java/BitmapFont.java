import javax.microedition.lcdui.Image;

/**
 * A font cut from an image strip: one glyph per character of the string,
 * side by side in the image.
 */
public class BitmapFont {

	/** The strip holding the glyphs */
	private Image image;

	/** The characters, in the order of their glyphs in the strip */
	private String characters;

	/** Space between two glyphs */
	private int spacing;

	public BitmapFont(Image image, String characters, int spacing) {
		this.image = image;
		this.characters = characters;
		this.spacing = spacing;
	}
}
