/*
 * Measures, wraps and draws text, and draws framed panels and small icons. Font id 0 is an 8-pixel
 * fixed-width bitmap font, id 1 a bitmap font 14 wide and 13 high, and any other id a system font
 * from getFont; measureWidth, charWidth2, getCharHeight and drawText all branch on that id. Bitmap
 * glyphs and icons are cut from one sprite sheet held in a static field that only the constructor
 * loads, so a GameFont must be constructed before any glyph can appear. Both wrapping methods find
 * break points by calling measureWidth on the growing line.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameFont {
	/**
	 * Top-left {x, y} of each cell in the sheet. A cell is shown by drawing the whole sheet
	 * shifted by minus this offset inside a clip of the cell's size. Entries 0 to 69 lie on an
	 * 8-pixel grid ten per row, 70 to 105 on a 10-pixel grid six per row from x 80, and 106 to 135
	 * on a 14 by 13 grid from y 60.
	 */
	private static int[][] glyphOffsets = {{0, 0}, {8, 0}, {16, 0}, {24, 0}, {32, 0}, {40, 0}, {48, 0}, {56, 0}, {64, 0}, {72, 0}, {0, 8}, {8, 8}, {16, 8}, {24, 8}, {32, 8}, {40, 8}, {48, 8}, {56, 8}, {64, 8}, {72, 8}, {0, 16}, {8, 16}, {16, 16}, {24, 16}, {32, 16}, {40, 16}, {48, 16}, {56, 16}, {64, 16}, {72, 16}, {0, 24}, {8, 24}, {16, 24}, {24, 24}, {32, 24}, {40, 24}, {48, 24}, {56, 24}, {64, 24}, {72, 24}, {0, 32}, {8, 32}, {16, 32}, {24, 32}, {32, 32}, {40, 32}, {48, 32}, {56, 32}, {64, 32}, {72, 32}, {0, 40}, {8, 40}, {16, 40}, {24, 40}, {32, 40}, {40, 40}, {48, 40}, {56, 40}, {64, 40}, {72, 40}, {0, 48}, {8, 48}, {16, 48}, {24, 48}, {32, 48}, {40, 48}, {48, 48}, {56, 48}, {64, 48}, {72, 48}, {80, 0}, {90, 0}, {100, 0}, {110, 0}, {120, 0}, {130, 0}, {80, 10}, {90, 10}, {100, 10}, {110, 10}, {120, 10}, {130, 10}, {80, 20}, {90, 20}, {100, 20}, {110, 20}, {120, 20}, {130, 20}, {80, 30}, {90, 30}, {100, 30}, {110, 30}, {120, 30}, {130, 30}, {80, 40}, {90, 40}, {100, 40}, {110, 40}, {120, 40}, {130, 40}, {80, 50}, {90, 50}, {100, 50}, {110, 50}, {120, 50}, {130, 50}, {0, 60}, {14, 60}, {28, 60}, {42, 60}, {56, 60}, {70, 60}, {84, 60}, {98, 60}, {112, 60}, {126, 60}, {0, 73}, {14, 73}, {28, 73}, {42, 73}, {56, 73}, {70, 73}, {84, 73}, {98, 73}, {112, 73}, {126, 73}, {0, 86}, {14, 86}, {28, 86}, {42, 86}, {56, 86}, {70, 86}, {84, 86}, {98, 86}, {112, 86}, {126, 86}};
	
	private static Image fontImage = null;
	
	/**
	 * Loads the sheet only on the first construction. A load failure is swallowed and leaves it
	 * null for every later draw.
	 */
	public GameFont() {
		try {
			if (fontImage == null) {
				fontImage = Image.createImage("/font_8x8.png");
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Fixed-width fonts give length times 8 or 14, so "SCORE" in font 0 is 40 pixels. Other ids
	 * ask the system font, and null measures 0.
	 */
	public static final int measureWidth(int arg1, String arg2) {
		if (arg2 == null) return 0;

		switch (arg1) {
			case 0: 			// растровый шрифт 8x8
				return arg2.length()*8;
			case 1: 		// растровый шрифт шириной 14
				return arg2.length()*14;
			default: // системный шрифт
				return getFont(arg1).stringWidth(arg2);
		}
	}
	/**
	 * Returns lines no wider than arg2 pixels, or null if arg1 is null or anything throws. Spaces
	 * and tabs each become one space and record the latest break point j. A newline ends the line
	 * at once, so doubled newlines give empty lines.
	 */
	public static final String []wrapText(int font, String arg1, int arg2) {
		try {
			if (arg1 == null) return null;
			// Sized at one line per character plus one, the most lines the text can yield.
			String []arr = new String[arg1.length() + 1];
			String str = new String();
			int j = 0; // позиция последнего пробела в строке
			int lineCount = 0;
			int i = 0;

			while (i < arg1.length()) {
				char c = arg1.charAt(i);
				switch (c) {
	                case ' ':
	                case '\t':
	        	        j = str.length();
		        	    str = new StringBuffer().append(str).append(' ').toString();
	        	        break;
				    case '\n':
				        arr[lineCount++] = str;
				        j = 0;
				        str = new String();
				        break;
				    default:
				        str = new StringBuffer().append(str).append(c).toString();
        		        // Width is tested after appending, so only a line that exceeds arg2
        		        // breaks. With font 0, width 40 and "AB CDEF", "AB CDE" measures 48, so
        		        // "AB" is emitted, the space is dropped and "CDE" carries on, giving "AB"
        		        // and "CDEF".
        		        if (measureWidth(font, str) > arg2) {
						    // j is 0 when the line holds no space past its first position. The cut
						    // then falls before the last character, splitting an overlong word.
						    if (j == 0) {
        		    		    j = str.length()-1;
		        	    	}
		  		        	arr[lineCount++] = str.substring(0, j);
		            		if (str.charAt(j) == ' ') {
		            			str = str.substring(j + 1);
        				    } else {
        				    	str = str.substring(j);
        		            }
				            // The tail holds no space, since j was the last one, so no break point
				            // remains.
				            j = 0;
        	        	}
				}
				i++;
			}
			// An empty last line, as after a trailing newline, is not added.
			if (str != null && str.length() > 0) {
				arr[lineCount++] = str;
			}
			String []retArr = new String[lineCount];
			for (int i2 = 0;i2 < lineCount;i2++) retArr[i2] = arr[i2];
			return retArr;
		} catch (Exception e) {
			
		}
		return null;
	}
	/**
	 * Wraps the elements of arg1 as one continuous text, with nothing inserted between them, and
	 * returns {String[] lines, int[] tags}. It returns null if anything throws, including a null
	 * arg1 or more than 2048 lines. "<BR>" forces a break and "<C>" sets bit 1 in the tag of the
	 * line being built; both are consumed and not shown.
	 */
	public static final Object []wrapMarkedText(int font, String []arg1, int arg2) {
		try {
			String []arr = new String[2048];
			int []arrTag = new int[2048];
			int i = 0; // число строк
			// Kept equal to str.length() by every update below.
			int j = 0; // число символов в текущей строке
			int d = 0; // позиция последнего пробела
			String s = null;
			String str = new String();
			for (int i2 = 0;i2 < arg1.length;i2++) {
				for (int i3 = 0;i3 < arg1[i2].length();i3++) {
		            char c = arg1[i2].charAt(i3);
		            if (c == '<') {
	    	            // Near an element's end a substring throws and s becomes null, so that tag
	    	            // test just fails. A '<' that matches no tag is appended as text.
	    	            try {
							s = arg1[i2].substring(i3, i3+4);
						} catch (Exception e) {
							s = null;
						}
	        	        if ("<BR>".equals(s)) {
							arr[i++] = str;
        	    	        str = new String();
			    	        j = 0;
			    	        d = 0;
	    	        	    // Skips the rest of the tag, and the loop increment passes the '<'.
	    	        	    // Consecutive tags give empty lines.
	    	        	    i3 += 3;
	    	        	    continue;
	        	        }
		                try {
							s = arg1[i2].substring(i3, i3+3);
						} catch (Exception e) {
							s = null;
						}
		                if ("<C>".equals(s)) {
		                	// Marks index i as it stands now, so if this line later wraps the mark
		                	// stays on the earlier segment.
		                	arrTag[i] |= 1;
		            	    i3 += 2;
		            	    continue;
    	    			}
    	        	}
        	    	// Spaces only record their position and never trigger a wrap. Other characters
        	    	// are tested only once the line holds 10 or more, using >= with c appended.
        	    	// With font 0 and arg2 96, a 12th character would reach 96, so lines keep at
        	    	// most 11 characters.
        	    	if (c == ' ') {
        	    		d = j;
        	    	} else if (j >= 10 && measureWidth(font, new StringBuffer().append(str).append(c).toString()) >= arg2) {
                    	// No space on this line, so the break falls before its last character.
                    	if (d == 0) {
	        	            d = str.length()-1;
		    		    }
        	    	    // The current character is appended after this split, onto the carried
        	    	    // tail.
        	    	    arr[i++] = str.substring(0, d);
            	        if (str.charAt(d) == ' ') {
	            	        str = str.substring(d + 1);
						} else {
        	        		str = str.substring(d);
    		    	    }
	        	    	d = 0;
	        	    	j = str.length();
        		    }
		    		str = new StringBuffer().append(str).append(c).toString();
		    		j++;
				}
	        }
				// Text ending in "<BR>" adds no extra empty line here.
				if (str != null && str.length() > 0) {
					arr[i++] = str;
				}
				// Trims both arrays to i so tag k belongs to line k.
				String []retArr = new String[i];
				int []retTag = new int[i];
				for (int i2 = 0;i2 < i;i2++) {
					retArr[i2] = arr[i2];
					retTag[i2] = arrTag[i2];
				}
				return new Object[] {retArr, retTag};
		} catch (Exception e) {
			
		}
		return null;
	}
	
    /**
     * Only -2 gives the large font. -3 and every other id, including 0 and 1, give the small one.
     */
    public static final Font getFont(int arg1) {
    	switch (arg1) {
    		case -3: return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    		case -2: return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    		default: return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    	}
    }
    /**
     * For system fonts the width of 'w' serves as the per-character width.
     */
    public static final int charWidth2(int arg1) {
    	switch (arg1) {
    		case 0:
    			return 8;
    		case 1:
    			return 14;
    		default:
    			return getFont(arg1).charWidth('w');
    	}
    }
    public static final int getCharHeight(int arg1) {
    	switch (arg1) {
    		case 0:
    			return 8;
    		case 1:
    			return 13;
    		default:
    			return getFont(arg1).getHeight();
    	}
    }

    /**
     * arg6 holds anchor bits equal to Graphics HCENTER (1), VCENTER (2), RIGHT (8) and BOTTOM
     * (32). System fonts pass it to drawString. Bitmap fonts apply it by moving the start point,
     * then lay out fixed cells left to right.
     */
    public static final void drawText(int arg1, String arg2, Graphics arg3, int arg4, int arg5, int arg6) {
        if (arg1 == 0 || arg1 == 1) { // растровый шрифт 8*8 или 14*13
	        int cw = charWidth2(arg1);
    	    int ch = getCharHeight(arg1);
        	// For example "HELLO" in font 0 is 40 wide, so centred on x 120 it starts at x 100.
        	if ((arg6 & 1) != 0) { // центр. центрирование по горизонтали.
        	    arg4 -= measureWidth(arg1, arg2)/2;
        	} else if ((arg6 & 8) != 0) { // справа. центрирование по правому краю.
        	    arg4 -= measureWidth(arg1, arg2);
        	}

        	if ((arg6 & 2) != 0) { // центр. центрирование по вертикали
        	    arg5 -= ch/2;
        	} else if ((arg6 & 32) != 0) { // снизу. выравнивание по нижнему краю
        	    arg5 -= ch;
        	}
        	int startX = arg4;
        	for (int i = 0;i < arg2.length();i++) {
        		char c = arg2.charAt(i);
        		// A newline returns to the starting x and moves down one line plus 4 pixels.
        		if (c=='\n') {
        			arg4=startX;
        			arg5+=ch+4;
        			continue;
        		}
        		// номер символа в таблице: каждая метка ниже добавляет единицу
        		int index = -1;
        		// Letters of either case share an index. '0' to '9' give 0 to 9 and 'a' to 'z'
        		// give 10 to 35 ('B' gives 11, cell {8, 8}). '&' and the symbols and codes listed
        		// above it continue from 36.
        		switch (c) {
        			case ' ': 
        				arg4+=cw;
        				continue;
            		case '\t': 
            			arg4=arg4+cw*4;
            			continue;
        			case 0x07:index++;
        			case 0x06:index++;
        			case 0x05:index++;
        			case 0x04:index++;
        			case 0x03:index++;
        			case '!': index++;
        			case '\'':index++;
        			case '$': index++;
        			case '%': index++;
        			case '+': index++;
        			case 0x02:index++;
        			case '#': index++;
        			case '*': index++;
        			case ')': index++;
        			case '(': index++;
        			case ']': index++;
        			case '[': index++;
        			case '>': index++;
        			case '<': index++;
        			case '=': index++;
        			case '\\':index++;
        			case '/': index++;
        			case '@': index++;
        			case 0x01:index++;
        			case '"': index++;
        			case '^': index++;
        			case '_': index++;
        			case ';': index++;
        			case ':': index++;
        			case '?': index++;
        			case ',': index++;
        			case '.': index++;
        			case '-': index++;
        			case '&': index++;
        			case 'z': case 'Z': index++;
        			case 'y': case 'Y': index++;
        			case 'x': case 'X': index++;
        			case 'w': case 'W': index++;
        			case 'v': case 'V': index++;
        			case 'u': case 'U': index++;
        			case 't': case 'T': index++;
        			case 's': case 'S': index++;
        			case 'r': case 'R': index++;
        			case 'q': case 'Q': index++;
        			case 'p': case 'P': index++;
        			case 'o': case 'O': index++;
        			case 'n': case 'N': index++;
        			case 'm': case 'M': index++;
        			case 'l': case 'L': index++;
        			case 'k': case 'K': index++;
        			case 'j': case 'J': index++;
        			case 'i': case 'I': index++;
        			case 'h': case 'H': index++;
        			case 'g': case 'G': index++;
        			case 'f': case 'F': index++;
        			case 'e': case 'E': index++;
        			case 'd': case 'D': index++;
        			case 'c': case 'C': index++;
        			case 'b': case 'B': index++;
        			case 'a': case 'A': index++;
        			case '9':index++;
        			case '8':index++;
        			case '7':index++;
        			case '6':index++;
        			case '5':index++;
        			case '4':index++;
        			case '3':index++;
        			case '2':index++;
        			case '1':index++;
        			case '0':{
        				index++;
        				// Font 1 uses table entries 96 further on.
        				if (arg1 == 1) {
        					index += 96;
        				}
        				try {
	        				// The clip exposes one cw by ch cell at the pen. Failures, such as a
	        				// missing sheet or an index past the table, are swallowed and the pen
	        				// still advances.
	        				arg3.setClip(arg4,arg5,cw,ch);
	        				arg3.drawImage(fontImage,arg4-glyphOffsets[index][0],arg5-glyphOffsets[index][1],Graphics.TOP|Graphics.LEFT);
	        			} catch (Exception e) {
	        			}
	        			arg4+=cw;
	        			break;
        			}
        			// Characters outside the table leave a blank cell.
        			default: arg4+=cw;
        		}
        	}
        	// Sets the clip to a fixed 240 by 310 area so later drawing isn't confined to the last
        	// cell. The caller's earlier clip is not restored.
        	arg3.setClip(0,0,240,310);
        	
        } else {
	        Font f = getFont(arg1);
    	    arg3.setFont(f);
        	arg3.drawString(arg2, arg4, arg5, arg6);
        }
    }

	/**
	 * Fills the box, then frames it with 1-pixel rings outside it: shade touching the box, light
	 * one pixel out and deep two pixels out, plus deep corner squares. Unknown types fall to case
	 * 0. SystemData.flags equal to 0 picks one palette, and any other value picks the second.
	 */
	public static final void drawPanel(int type, Graphics g, int x, int y, int w, int h) {
		try {
			int nBoxColor = 0;
			int nShadeColor = 0;
			int nLightColor = 0;
			int nDeepColor = 0;
			switch (type) {
				default:
				case 0: // синий фон
					if (SystemData.flags == 0) {
						nBoxColor = 0x000059BF;
						nShadeColor = 0x00FF7900;
						nLightColor = 0x00CE5D08;
						nDeepColor = 0x005A2C00;
					} else {
						nBoxColor = 0x000059BF;
						nShadeColor = 0x00FF1C9C;
						nLightColor = 0x00BF1576;
						nDeepColor = 0x00800E4E;
					}
					break;
				case 1: // фон в цвет рамки
					if (SystemData.flags == 0) {
						nBoxColor = 0x00FF7900;
						nShadeColor = 0x00FF7900;
						nLightColor = 0x00CE5D08;
						nDeepColor = 0x005A2C00;
					} else {
						nBoxColor = 0x00FF1C9C;
						nShadeColor = 0x00FF1C9C;
						nLightColor = 0x00BF1576;
						nDeepColor = 0x00800E4E;
					}
					break;
				case 2: // черный фон
					if (SystemData.flags == 0) {
						nBoxColor = 0x00000000;
						nShadeColor = 0x00FF7900;
						nLightColor = 0x00CE5D08;
						nDeepColor = 0x005A2C00;
					} else {
						nBoxColor = 0x00000000;
						nShadeColor = 0x00FF1C9C;
						nLightColor = 0x00BF1576;
						nDeepColor = 0x00800E4E;
					}
					break;
				case 3: // синий фон
					if (SystemData.flags == 0) {
						nBoxColor = 0x000059BF;
						nShadeColor = 0x00FF7900;
						nLightColor = 0x00FF5400;
						nDeepColor = 0x00FF0000;
					} else {
						nBoxColor = 0x000059BF;
						nShadeColor = 0x00FF1C9C;
						nLightColor = 0x00BF1576;
						nDeepColor = 0x00808000;
					}
					break;
				case 4: // желтый фон
					if (SystemData.flags == 0) {
						nBoxColor = 0x00FFEB00;
						nShadeColor = 0x00FFEB00;
						nLightColor = 0x00BDAA00;
						nDeepColor = 0x00000000;
					} else {
						nBoxColor = 0x00FFFF00;
						nShadeColor = 0x00FFFF00;
						nLightColor = 0x00808000;
						nDeepColor = 0x00000000;
					}
					break;
			}
	    	g.setColor(nBoxColor);
	    	g.fillRect(x,y,w,h);
	    	
	    	g.setColor(nDeepColor);
	    	g.drawLine(x-1,y-3,x+w,y-3);
	    	g.drawLine(x-1,y+h+2,x+w,y+h+2);
	    	
	    	g.drawLine(x-3,y-1,x-3,y+h);
	    	g.drawLine(x+w+2,y-1,x+w+2,y+h);
	    	
	    	// drawRect with size 1 outlines a 2 by 2 square, closing each corner gap between the
	    	// deep lines.
	    	g.drawRect(x-2,y-2,1,1);
	    	g.drawRect(x-2,y+h,1,1);
	    	g.drawRect(x+w,y-2,1,1);
	    	g.drawRect(x+w,y+h,1,1);
	
        	g.setColor(nShadeColor);
        	g.drawLine(x,y-1,x+w-1,y-1);
        	g.drawLine(x,y+h,x+w-1,y+h);
        	g.drawLine(x-1,y,x-1,y+h-1);
        	g.drawLine(x+w,y,x+w,y+h-1);

        	g.setColor(nLightColor);
        	g.drawLine(x,y-2,x+w-1,y-2);
        	g.drawLine(x,y+h+1,x+w-1,y+h+1);
        	g.drawLine(x-2,y,x-2,y+h-1);
        	g.drawLine(x+w+1,y,x+w+1,y+h-1);

        	// Light pixels at the diagonal corners go last, over one pixel of each deep square,
        	// which leaves a stepped corner. Drawn earlier, the squares would cover them.
        	g.drawLine(x-1,y-1,x-1,y-1);
        	g.drawLine(x+w,y-1,x+w,y-1);
        	g.drawLine(x-1,y+h,x-1,y+h);
        	g.drawLine(x+w,y+h,x+w,y+h);
		} catch(Exception e) {}
	}
	/**
	 * Shows the 10 by 10 cell at entry 70 + icon_id, so icon_id 0 to 35 cover the 10-pixel grid,
	 * then resets the clip to 240 by 310. Errors, including an index past the table, are
	 * swallowed.
	 */
	public static final void drawIcon(int icon_id, Graphics g, int x, int y) {
		try {
    	    g.setClip(x,y,10,10);
			g.drawImage(fontImage,x-glyphOffsets[70+icon_id][0],y-glyphOffsets[70+icon_id][1],Graphics.TOP|Graphics.LEFT);
	    	g.setClip(0,0,240,310);
		} catch(Exception e) {}
	}
}
