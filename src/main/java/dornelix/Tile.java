/*
 * Draws one square 60-pixel map tile. The static block loads five shared images once, when the
 * class is initialized. paint() fills a grey square, then overlays images chosen by type. It uses
 * DirectGraphics flips and rotations so that one curb image and one corner image serve every
 * orientation. Any type without a case, such as 12, shows only the grey square. The constructor
 * sets solid to false, and nothing in this class reads it.
 */
package dornelix;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Tile
{
	private static Image tilesImage;
	private static Image cornerImage;
	private static Image crateImage;
	private static Image curbImage;
	private static Image stopImage;
	
	static
	{
		try {
			curbImage = Image.createImage("/res/curb.png");
			cornerImage = Image.createImage("/res/corner.png");
			stopImage = Image.createImage("/res/stop.png");
			crateImage = Image.createImage("/res/crate.png");
			tilesImage = Image.createImage("/res/tiles.png"); 
			// cornerSize is the corner image's width. Its declaration further down has no
			// initializer, so that declaration does not reset this value.
			cornerSize = cornerImage.getWidth();
		}
		catch (Exception e)
		{
			
		}
	}
	
	private static int cornerSize;

	public boolean solid;
	
	// selects which images paint() draws
	protected int type = 0;
	
	Tile()
	{
		solid = false;
	}
	
	/**
	 * The size is fixed at 60 and paint() hardcodes 60 and 59 throughout, so these getters and
	 * paint() must change together.
	 */
	public final int getWidth() {
		return 60;
	}

	public final int getHeight() {
		return 60;
	}	

	/**
	 * Any int is accepted, and values with no case draw as plain grey.
	 */
	public final void setType(int type) {
		this.type = type;
	}
	
	/**
	 * The grey fill comes first so that every image is drawn over it.
	 */
	public final void paint(Graphics g, int x, int y) {
		g.setColor(0x444444);
		g.fillRect(x,y, 60,60);
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		switch (type)
		{
		case 0:
			dg.drawImage(curbImage, x,y, Graphics.TOP|Graphics.LEFT,
					0);
			break;
		case 1:
			// The BOTTOM anchor at y+59 puts the flipped curb's bottom edge on the tile's last
			// row. With y=0, the anchor row is 59.
			dg.drawImage(curbImage, x,y+60-1, Graphics.BOTTOM|Graphics.LEFT,
					DirectGraphics.FLIP_VERTICAL);
			break;
		case 2:
			dg.drawImage(curbImage, x,y, Graphics.TOP|Graphics.LEFT,
					DirectGraphics.ROTATE_90);
			break;
		case 3:
			dg.drawImage(curbImage, x+60-1,y, Graphics.TOP|Graphics.RIGHT,
					DirectGraphics.ROTATE_270);
			break;
		case 4 :
			dg.drawImage(cornerImage, x,y, Graphics.TOP|Graphics.LEFT,
					0);
			
			// These light lines edge the strips that run from the corner image to the tile's
			// borders. If cornerSize were 20, each line would be 40 pixels long, starting at
			// offset 20.
			g.setColor(0xDDDDDD);
			g.fillRect(x+cornerSize,	y,			60-cornerSize,	1);
			g.fillRect(x,				y+cornerSize,1,				60-cornerSize);
			g.fillRect(x+cornerSize,	y+cornerSize,60-cornerSize,	1);
			g.fillRect(x+cornerSize,	y+cornerSize,1,				60-cornerSize);
			
			break;
		case 5:
			dg.drawImage(cornerImage, x,y+60-1, Graphics.BOTTOM|Graphics.LEFT,
					DirectGraphics.ROTATE_90);
			
			g.setColor(0xDDDDDD);
			g.fillRect(x,							y,					1,		60-cornerSize);
			g.fillRect(x+cornerSize,				y,					1,		60-cornerSize);
			
			g.fillRect(x+cornerSize,				y+(60-cornerSize),	60-cornerSize,	1);
			g.fillRect(x+cornerSize,				y+59,				60-cornerSize,	1);
			
			break;
		case 6:
			dg.drawImage(cornerImage, x+59,y, Graphics.TOP|Graphics.RIGHT,
					DirectGraphics.FLIP_HORIZONTAL);
			
			g.setColor(0xDDDDDD);
			g.fillRect(x,							y,					60-cornerSize,	1);
			g.fillRect(x,							y+cornerSize,		60-cornerSize,	1);

			g.fillRect(x+(60-cornerSize),			y+cornerSize,		1,		60-cornerSize);
			g.fillRect(x+59,						y+cornerSize,		1,		60-cornerSize);

			break;
		case 7:
			dg.drawImage(cornerImage, x+59,y+59, Graphics.BOTTOM|Graphics.RIGHT,
					DirectGraphics.ROTATE_180);
			
			g.setColor(0xDDDDDD);
			g.fillRect(x+(60-cornerSize),			y,					1,				60-cornerSize);
			g.fillRect(x+59,						y,					1,				60-cornerSize);

			g.fillRect(x,							y+(60-cornerSize),	60-cornerSize,	1);
			g.fillRect(x,							y+59,				60-cornerSize,	1);
			
			break;
		case 8:
		case 9:
		case 10:
		case 13:
			// The right half is the left half mirrored, drawn from x+30.
			dg.drawImage(tilesImage, x,y, Graphics.TOP|Graphics.LEFT,
					0);
			
			dg.drawImage(tilesImage, x+30,y, Graphics.TOP|Graphics.LEFT,
					DirectGraphics.FLIP_HORIZONTAL);
			break;
		case 11:
			dg.drawImage(cornerImage, x,y , Graphics.TOP|Graphics.LEFT,
					0);
			// With the RIGHT anchor at x+59 and a horizontal flip, the second corner mirrors the
			// first into the top-right.
			dg.drawImage(cornerImage, x+59,y, Graphics.TOP|Graphics.RIGHT,
					DirectGraphics.FLIP_HORIZONTAL);

			break; 
		case 14:
			dg.drawImage(curbImage, x,y, Graphics.TOP|Graphics.LEFT,
					DirectGraphics.ROTATE_90);
			
			dg.drawImage(curbImage, x+60-1,y, Graphics.TOP|Graphics.RIGHT,
					DirectGraphics.ROTATE_270);
		break;
		case 18:
			// stop sign on top of the curbs of type 14
			dg.drawImage(stopImage, x+30,y, Graphics.TOP|Graphics.HCENTER,
					0);
			
			dg.drawImage(curbImage, x,y, Graphics.TOP|Graphics.LEFT,
					DirectGraphics.ROTATE_90);
			
			dg.drawImage(curbImage, x+60-1,y, Graphics.TOP|Graphics.RIGHT,
					DirectGraphics.ROTATE_270);
		break;
		case 15:
		case 17:
			// four rotated crate quarters
			dg.drawImage(crateImage, x,y, Graphics.TOP|Graphics.LEFT,
					0);
			// Each quarter starts at a 30-pixel offset and is rotated a further step, so the crate
			// looks the same from every side.
			dg.drawImage(crateImage, x+30,y, Graphics.TOP|Graphics.LEFT,
					DirectGraphics.ROTATE_270);
			dg.drawImage(crateImage, x,y+30, Graphics.TOP|Graphics.LEFT,
					DirectGraphics.ROTATE_90);
			dg.drawImage(crateImage, x+30,y+30, Graphics.TOP|Graphics.LEFT,
					DirectGraphics.ROTATE_180);
			break; 
		case 16:
			// Both corners sit on the bottom row, at y+59. They are rotated 90 and 180 degrees to
			// face the lower-left and lower-right.
			dg.drawImage(cornerImage, x,y+60-1, Graphics.BOTTOM|Graphics.LEFT,
					DirectGraphics.ROTATE_90);
			dg.drawImage(cornerImage, x+59,y+59, Graphics.BOTTOM|Graphics.RIGHT,
					DirectGraphics.ROTATE_180);
			
			break;
		
		
		}
	}

}
