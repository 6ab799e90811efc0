import javax.microedition.rms.RecordStore;

public class DataStorage {
	public DataStorage() { }
	
	/**
	 * Reads record 1 if present; otherwise writes defaults so a later save can overwrite record 1.
	 */
	public void load() {
		RecordStore rs = null;
		byte[] data = null;

		try {
			rs = RecordStore.openRecordStore("CombineDemo", true);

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
			// Throws if the open failed and rs is null; the catch absorbs it.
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
	 * Layout is paused byte, enabled byte, state byte; a short record stops at the first missing
	 * byte.
	 */
	private void applyRecord(byte[] data) {
		try {
			int index = 0;
			
			if (data[index++] != 0)
				SystemData.paused = true;
			else
				SystemData.paused = false;
				
			if (data[index++] != 0)
				SystemData.enabled = true;
			else
				SystemData.enabled = false;
				
			SystemData.state = (byte)(data[index++] & 0xFF);
		} catch (Exception e) {
		}
	}
	
	public static byte[] encodeState() {
		// Only the first three bytes are written; the rest of the 128 stay zero.
		byte[] data = new byte[128];
		int index = 0;
		
		if (SystemData.paused)
			data[index++] = 1;
		else
			data[index++] = 0;
				
		if (SystemData.enabled)
			data[index++] = 1;
		else
			data[index++] = 0;
			
		data[index++] = (byte)(SystemData.state & 0xFF);
					
		return data;
	}
	
	private void resetDefaults() {
		SystemData.paused = false;
		SystemData.enabled = true;
		SystemData.state = 2;
	}
}
