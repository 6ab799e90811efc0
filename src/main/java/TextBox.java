import javax.microedition.lcdui.Graphics;

/**
 * A framed box of wrapped text with an optional icon.
 */
public class TextBox
{
    /** X coordinate of the window */
    public int    x;

    /** Y coordinate of the window */
    public int    y;

    /** Total width of the text box */
    public int    width;

    /** Total height of the window */
    public int    height;

    /** Text to display (before auto-wrap) */
    public String text;

    /** Array of lines */
    private String[] lines = null;

    /** Font index used to draw the main text */
    private int fontId;

    /** Font index used to draw the frame */
    private int frameFontId;

    /** Text alignment flags */
    private int alignment;
    
    /** Icon index or -1 for none */
    private int iconId = -1;

    /** Padding in pixels around edge of text box */
    private int padding;

    /** Origin of text inside the text box, relative to the text box */
    private int textX, textY;

    /** true to show the text box */
    private boolean visible = true;

    /**
     * This is the default box: padding 12, font 0, align 17, auto-size and centred on screen.
     */
    public TextBox(String l)
    {
    	padding = 12;
    	// Negative position and size make setBounds apply the full default size and centring
    	// before the text is wrapped.
    	layout(l, 0, 0, 17, -1, -1, -1, -1, true);
    }
    
    public TextBox(String l, int f, int ff, int align, int _x, int _y, int w, int h, boolean wrap)
    {
    	padding = 4;
    	layout (l, f, ff, align, _x, _y, w, h, wrap);
    }

    private void layout(String l, int f, int ff, int align, int _x, int _y, int w, int h, boolean wrap)
    {
    	fontId = f;
    	frameFontId = ff;
    	alignment = align;
    	text = l;
		// A null text still gets a minimal 10x10 centred box, and lines stays null so no text is
		// drawn.
		if (l == null)
		{
			setBounds(-1, -1, 10, 10);
			return; //guarantee something displays
		}

		try
		{
			// Set initial bounds using defaults to accomodate the prefered text size
			// Note that we must set bounds first for text wrapping to work
			setBounds(_x, _y, w, h);

			// Measure the text on a single line, including padding
			int maxLineWidth = GameFont.measureWidth(f, l) + (padding * 2);

			// Does the text fit on one line?
			if (maxLineWidth > width) 
			{
				// Wrap text, measuring the widest line
				lines = GameFont.wrapText(f, l, width - (padding * 2));
				// Width is remeasured from the wrapped lines so the box can shrink to the widest
				// line rather than keep the wrap width.
				maxLineWidth = 0;
				for (int i = 0; i < lines.length; i++) {
					if (GameFont.measureWidth(f, lines[i]) > maxLineWidth)
						maxLineWidth = GameFont.measureWidth(f, lines[i]);
				}
			}
			else
			{
				lines = new String[1];
				lines[0] = l;
			}

			// Now resize the text box to fit the actual text size
			if (wrap)
				setBounds(-1, -1, maxLineWidth + (padding * 2), (lines.length * (GameFont.getCharHeight(f) + 4)) - 4 + (padding * 2));
		}
		catch (Exception ex)
		{}
    }
    
    /**
     * Sets the bounds; negative values select a default size or a centered position.
     * 
     * @param _x
     * @param _y
     * @param w
     * @param h
     */
    public void setBounds(int _x, int _y, int w, int h)
    {
        x = _x;
        y = _y;
        width = w;
        height = h;
		// The defaults and the centring assume a 240x310 screen. Width 200 with a negative x gives
		// x 20.
		if (w < 0)
			width = 232;
		if (h < 0)
			height = 302;
		if (_x < 0)
			x = (240 - width) / 2;
		if (_y < 0)
			y = (310 - height) / 2;

		// The text origin depends on iconId, so setIcon must set the id before calling setBounds.
		textX = padding;
		textY = padding;
		if ((alignment & 1) != 0)
		{
			// Horiz. center
			textX = width / 2;
			// This shifts half the icon's 16-pixel allowance, keeping centred text clear of the
			// icon.
			if (iconId >= 0)
				textX += 8;
		}
		else if ((alignment & 8) != 0)
		{
			// Right aligned
			textX = width - padding;
		}
		else
		{
			// Left aligned
			if (iconId >= 0)
				textX += 16;
		}
		if ((alignment & 2) != 0)
		{
			// Vertical center
			textY = height / 2;
		}
		else if ((alignment & 32) != 0)
		{
			// Bottom aligned
			textY = height - padding;
		}
    }

    /**
     * Sets the icon and enlarges the box to make room for it.
     */
    public void setIcon(int index)
    {
  		iconId = index;
  		// The box grows 8 pixels on each side for the icon, which keeps it centred. Calling this
  		// again grows it further.
  		x -= 8;
  		width += 16;
  		// A box under 10 pixels high is grown so that the 10-pixel icon fits, staying centred
  		// vertically.
  		if (height < 10)
  		{
  	  		y -= 5;
  	  		height += 10;
  		}
  		setBounds(x, y, width, height);
    }

    /**
     * Replaces the displayed lines with a single line.
     */
    public void setLines(String newText)
    {
    	lines = new String[1];
    	lines[0] = newText;
    }

    public void setFrameFontId(int f)
    {
    	frameFontId = f;
    }

    public void setVisible(boolean b)
    {
    	visible = b;
    }
    
    /**
     * Draws the frame, icon and text.
     * @param g
     */
    public void paint(Graphics g)
    {
		try
		{
			if (!visible)
				return;
			
	        // Draw frame
	        GameFont.drawPanel(frameFontId, g, x, y, width, height);
	
	        // Draw icon
	        if (iconId >= 0)
	        {
	        	// The icon is drawn at the left padding and centred vertically, assuming it is 10
	        	// pixels tall.
	        	GameFont.drawIcon(iconId, g, x + padding, y + (height - 10) / 2);
	        }
			
	        // Draw text line(s)
			if (lines != null)
			{
				if (lines.length == 1)
				{
					GameFont.drawText(fontId, lines[0], g, x + textX, y + textY, alignment);
				}
				else
				{
					for (int i = 0; i < lines.length; i++)
					{
						// The line pitch here must match the height formula in layout, or the text
						// overflows the frame.
						GameFont.drawText(fontId, lines[i], g, x + textX, y
								+ textY + (i * (GameFont.getCharHeight(fontId) + 4)), alignment);
					}
				}
			}
		 }
	     catch (Exception ex)
	     {}
    }
    
}
