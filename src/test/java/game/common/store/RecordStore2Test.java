/*
 * Tests the record store against an in-memory manager. setUp swaps MIDletBridge's emulator for a
 * proxy before opening and initialising the store, and tearDown puts the real one back for later
 * tests.
 */
package game.common.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

public class RecordStore2Test {
	static MicroEmulator emulator = MIDletBridge.getMicroEmulator();

	@BeforeClass
	public static void setUp() {
		// RecordStore asks MIDletBridge's emulator for its store manager: give it one in memory.
		final MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
		// Every method called on the proxy, whatever its name, returns the same manager.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
				new Class[] { MicroEmulator.class }, (proxy, method, args) -> rms));
		RecordStore2.open("test");
		RecordStore2.init(3, true);
	}

	@AfterClass
	public static void tearDown() {
		MIDletBridge.setMicroEmulator(emulator);
	}

	@Test
	public void neverWrittenRecordReadsMinusOne() {
		// Record 3 is never written, so reading four bytes of it gives -1 at the start.
		assertEquals(-1, RecordStore2.read(3, 4)[0]);
	}

	@Test
	public void writtenRecordReadsBack() {
		RecordStore2.write(new byte[] { 5, 1, 0, 1 }, 2);
		assertArrayEquals(new byte[] { 5, 1, 0, 1 }, RecordStore2.read(2, 4));
	}
}
