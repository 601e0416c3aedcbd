/*
 * Tests the renderer's page layout on a stub device where each character is 10 px wide, so each
 * width below maps straight to characters per line.
 */
package game.common.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;

public class TextRendererTest {
	TextRenderer box;
	int lh;

	// A device whose font is 10 px per character and 12 px high.
	static Object fixed(Class c, final Object fontManager) {
		// The proxy answers getFontManager with the given manager, getHeight with 12 and any other
		// call with 10.
		return Proxy.newProxyInstance(c.getClassLoader(), new Class[] { c }, (p, m, a) -> m.getName().equals(
				"getFontManager") ? fontManager : (Object) (m.getName().equals("getHeight") ? 12 : 10));
	}

	@Before
	public void setUp() {
		DeviceFactory.setDevice((Device) fixed(Device.class, fixed(FontManager.class, null)));
		box = new TextRenderer(Font.getFont(0, 0, 8), 0, 0);
		lh = box.getLineHeight();
	}

	@Test
	public void wrapsAtTheWidth() {
		// Width 35 fits three 10 px characters, so abc, def and g make three lines, one page each
		// at height lh.
		box.setText("abcdefg", 35, lh, false, 0, 0);
		assertEquals(3, box.getPageCount());
	}

	@Test
	public void breaksAtHashRAndNewline() {
		box.setText("ab#rc\nd", 100, lh, false, 0, 0);
		assertEquals(3, box.getPageCount());
		// At width 10 each character takes its own line: a, then the lone #, then #r breaks before
		// b.
		box.setText("a##rb", 10, lh, false, 0, 0);
		assertEquals(3, box.getPageCount());
	}

	@Test
	public void pagesStopAtTheEnds() {
		assertTrue(box.isEmpty());
		box.nextPage(); // a key before the box is laid out
		// Ten characters at two per line make five lines; at two lines per page that gives three
		// pages.
		box.setText("abcdefghij", 20, lh * 2, false, 0, 0);
		assertFalse(box.isEmpty());
		assertEquals(3, box.getPageCount());
		// Pages count from 1, and going back from the first page leaves it there.
		box.prevPage();
		assertEquals(1, box.getPage());
		// While a page remains, isDone turns to it and reports false.
		assertFalse(box.isDone());
		assertEquals(2, box.getPage());
		box.nextPage();
		box.nextPage();
		assertEquals(3, box.getPage());
		assertTrue(box.isDone());
		assertEquals(3, box.getPage());
	}
}
