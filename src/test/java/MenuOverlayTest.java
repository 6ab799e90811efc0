import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** MenuOverlay: a list whose selection and options wrap, or a page of text that scrolls within its lines. */
public class MenuOverlayTest extends Phone {
	@BeforeClass
	public static void phone() throws Exception {
		start(); // fonts come from the emulated phone
	}

	@Test
	public void selectionWrapsAroundTheItemsNotTheHeader() {
		MenuOverlay menu = new MenuOverlay("HEAD", new String[] {"A", "B", "C"}, null, 6);
		assertEquals(0, menu.getSelectedIndex());
		menu.moveSelection(-1);
		assertEquals(2, menu.getSelectedIndex());
		menu.moveSelection(1);
		assertEquals(0, menu.getSelectedIndex());
		// Index 3 is one past the three items, so the selection stays at 0.
		menu.selectItem(3);
		assertEquals("out of range is ignored", 0, menu.getSelectedIndex());
	}

	@Test
	public void optionsCycleAndShareOnePool() {
		MenuOverlay menu = new MenuOverlay(null, new String[] {"A", "B"}, null, 6);
		// Item 0 keeps its start of 2; item 1's start of 5 is past its two options, so it begins
		// at 0.
		menu.addOptions(0, new String[] {"x", "y", "z"}, 2);
		menu.addOptions(1, new String[] {"on", "off"}, 5);
		assertEquals(2, menu.getOptionIndex(0));
		assertEquals("out of range starts at 0", 0, menu.getOptionIndex(1));
		menu.cycleOption(1);
		assertEquals(0, menu.getOptionIndex(0));
		menu.cycleOption(-1);
		assertEquals(2, menu.getOptionIndex(0));
		menu.selectItem(1);
		menu.cycleOption(-1);
		assertEquals(1, menu.getOptionIndex(1));
		// opts holds x, y, z, on, off in turn, so item 1's options start at 3, and index 1 reads
		// opts[4].
		assertEquals("off", ((String[]) field(menu, "opts"))[3 + menu.getOptionIndex(1)]);
		menu.setOptionIndex(1, 2);
		assertEquals("out of range is ignored", 1, menu.getOptionIndex(1));
	}

	@Test
	public void textScrollsBetweenTheFirstLineAndTheLastPage() {
		String[] lines = new String[40];
		java.util.Arrays.fill(lines, "line");
		MenuOverlay menu = new MenuOverlay("HELP_TEXT", null, null, 6);
		menu.open("TITLE", new Object[] {lines, new int[40]});
		assertTrue(menu.isClosed());
		menu.moveSelection(-1);
		assertEquals(0, field(menu, "currentItemIdx"));
		for (int i = 0; i < 60; i++)
			menu.moveSelection(1);
		int last = (Integer) field(menu, "currentItemIdx");
		// A page holds minHeight divided by one line of font −3, so sixty moves stop at 40 minus
		// that many lines.
		int page = (Integer) field(menu, "minHeight") / GameFont.getCharHeight(-3);
		assertEquals(40 - page, last);

		MenuOverlay shortText = new MenuOverlay("HELP_TEXT", null, null, 6);
		shortText.open(null, new Object[] {new String[] {"one", "two"}, new int[2]});
		shortText.moveSelection(1);
		assertEquals("nothing to scroll", 0, field(shortText, "currentItemIdx"));
		// Two lines fit on one page, so DOWN leaves the top line at 0 and no scroll bar is drawn.
		assertFalse((Boolean) field(shortText, "drawScroll"));
	}
}
