/*
 * Persists sound, vibration and game mode from SystemData in the first record of the CombineDemo
 * record store. load copies record 1 into SystemData; on an empty store it writes defaults into
 * SystemData and stores them. save encodes the current values and either adds the record or
 * overwrites record 1. Each method opens and closes the store itself and swallows every exception,
 * so failures are silent.
 */
import javax.microedition.rms.RecordStore;

public class DataStorage {
	public DataStorage() { }
	
	public void load() {
		RecordStore rs = null;
		byte[] data = null;

		try {
			rs = RecordStore.openRecordStore("CombineDemo", true);

			// Record ids start at 1, so the first record ever added is the one read back as record
			// 1.
			if (rs.getNumRecords() > 0)
				applyRecord(rs.getRecord(1));
			else {
				resetDefaults();
				data = encodeState();
				rs.addRecord(data, 0, data.length);
			}
		} catch (Exception e) {
		}

		try {
			rs.closeRecordStore();
		} catch (Exception e) {
		}					
		rs = null;
	}
	
	public void save() {
		RecordStore rs = null;		
		byte[] data = null;
		
		try {
			rs = RecordStore.openRecordStore("CombineDemo", true);
			
			data = encodeState();
			
			if (rs.getNumRecords() <= 0)
				rs.addRecord(data, 0, data.length);
			else
				rs.setRecord(1, data, 0, data.length);
		} catch (Exception e) {}
		try {
			rs.closeRecordStore();
		} catch (Exception e) {}
		rs = null;
	}

	/**
	 * Layout is sound byte, vibration byte, game mode byte; a short record stops at the first missing
	 * byte.
	 */
	private void applyRecord(byte[] data) {
		try {
			int index = 0;
			
			if (data[index++] != 0)
				SystemData.soundOn = true;
			else
				SystemData.soundOn = false;
				
			if (data[index++] != 0)
				SystemData.vibrationOn = true;
			else
				SystemData.vibrationOn = false;
				
			// Masking with 0xFF and casting back to byte stores the byte's bits unchanged.
			SystemData.gameMode = (byte)(data[index++] & 0xFF);
		} catch (Exception e) {
		}
	}
	
	public static byte[] encodeState() {
		// Only the first three of the 128 bytes are written; the rest stay zero.
		byte[] data = new byte[128];
		int index = 0;
		
		if (SystemData.soundOn)
			data[index++] = 1;
		else
			data[index++] = 0;
				
		if (SystemData.vibrationOn)
			data[index++] = 1;
		else
			data[index++] = 0;
			
		data[index++] = (byte)(SystemData.gameMode & 0xFF);
					
		return data;
	}
	
	/**
	 * Used only when the store has no record: sound off, vibration on, game mode 2.
	 */
	private void resetDefaults() {
		SystemData.soundOn = false;
		SystemData.vibrationOn = true;
		SystemData.gameMode = 2;
	}
}
