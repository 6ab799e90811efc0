/*
 * Checks the first three bytes of record 1 in the "CombineDemo" store. The first start writes 0,
 * 1, 2; save writes 128 bytes that begin with sound, vibration and mode; load restores those
 * values over changed fields. A one-byte record updates only sound.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** DataStorage keeps sound, vibration and mode as the first three bytes of record 1. */
public class DataStorageTest extends Phone {
	@Test
	public void settingsRoundTripThroughRecordOne() throws Exception {
		start();
		// The record is read only once soundEngine is set, the point the test takes as startup
		// having written its defaults.
		await("the first start's defaults", () -> SystemData.soundEngine != null);
		assertArrayEquals(new byte[] {0, 1, 2}, Arrays.copyOf(record(), 3));

		SystemData.soundOn = true;
		SystemData.vibrationOn = false;
		SystemData.gameMode = 0;
		SystemData.dataStorage.save();
		byte[] saved = record();
		assertEquals(128, saved.length);
		assertArrayEquals(new byte[] {1, 0, 0}, Arrays.copyOf(saved, 3));

		SystemData.soundOn = false;
		SystemData.vibrationOn = true;
		SystemData.gameMode = 2;
		SystemData.dataStorage.load();
		assertTrue(SystemData.soundOn);
		assertFalse(SystemData.vibrationOn);
		assertEquals(0, SystemData.gameMode);

		// Record 1 is cut to a single zero byte, so load can only turn sound off. Vibration keeps
		// the false that the previous load gave it.
		RecordStore rs = RecordStore.openRecordStore("CombineDemo", false);
		rs.setRecord(1, new byte[] {0}, 0, 1);
		rs.closeRecordStore();
		SystemData.dataStorage.load();
		assertFalse("a short record sets what it holds", SystemData.soundOn);
		assertFalse("and leaves the rest", SystemData.vibrationOn);
	}
}
