/*
 * Keeps one static record store: open must run first, init pads it with one-byte {-1} records up
 * to count, and read and write then address records by index.
 */
package game.common.store;

import javax.microedition.rms.RecordStore;

/** The game's record store: fixed records 1..count, a never-written one holds {-1}. */
public class RecordStore2 {
	static RecordStore store;

	public static void open(String name) {
		try {
			store = RecordStore.openRecordStore(name, true);
		} catch (Exception e) {
		}
	}

	public static void init(int count, boolean create) {
		try {
			while (create && store.getNumRecords() < count) {
				store.addRecord(new byte[] { -1 }, 0, 1);
			}
		} catch (Exception e) {
		}
	}

	public static byte[] read(int index, int length) {
		byte[] data = new byte[length];
		try {
			byte[] r = store.getRecord(index);
			// A shorter record leaves the remaining bytes zero.
			System.arraycopy(r, 0, data, 0, Math.min(r.length, length));
		} catch (Exception e) {
			// Any failure yields {-1, 0, ...}, matching an unwritten record.
			data[0] = -1;
		}
		return data;
	}

	public static void write(byte[] data, int index) {
		try {
			store.setRecord(index, data, 0, data.length);
		} catch (Exception e) {
		}
	}
}
