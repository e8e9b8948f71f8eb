/*
 * Keeps one two-string record in the RMS store named "HttpRms": the constructor seeds a default
 * record when the store looks empty, then reads record ID 1 into first and second, which
 * isAvailable compares. Every method opens and closes the store itself, so none stays open between
 * calls, and failures are caught without being rethrown.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * 工具类：RMS 存档管理
 */
public final class SaveStore {
	public String first;

	public String second;
	public StringPair record = new StringPair();
	public RecordStore store = null;

	public SaveStore() {
		if (this.getRecordCount() == 0) {
			this.appendRecord("1", "9999");
		}

		// Reads record ID 1, the first ID RMS assigns in a new store, so it finds the record just
		// appended.
		this.loadRecords();
	}

	private void appendRecord(String first, String second) {
		try {
			this.store = RecordStore.openRecordStore("HttpRms", true);
			StringPair pair = new StringPair(first, second);
			byte[] data = pair.toBytes();
			this.store.addRecord(data, 0, data.length);
			this.store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any failure counts as zero records, which makes the
	 * constructor append another default record.
	 */
	private int getRecordCount() {
		try {
			this.store = RecordStore.openRecordStore("HttpRms", true);
			int count = this.store.getNumRecords();
			this.store.closeRecordStore();
			return count;
		} catch (Exception e) {
			return 0;
		}
	}

	private static StringPair readRecord(int index) {
		RecordStore recordStore = null;
		StringPair pair = new StringPair();
		try {
			recordStore = RecordStore.openRecordStore("HttpRms", true);
			// The enumeration result is discarded; the record is fetched directly by ID. If
			// reading fails, the empty pair is returned, first and second become null and
			// isAvailable returns false.
			recordStore.enumerateRecords(null, null, false);
			pair = new StringPair(recordStore.getRecord(index));
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}

		return pair;
	}

	public final void updateRecord(int index, String first, String second) {
		this.store = null;

		try {
			this.store = RecordStore.openRecordStore("HttpRms", true);
			this.store.enumerateRecords(null, null, false);
			StringPair pair = new StringPair(first, second);
			byte[] data = pair.toBytes();
			// setRecord replaces the record with that ID; an ID that does not exist throws, and
			// the update is dropped without notice.
			this.store.setRecord(index, data, 0, data.length);
			this.store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Activated only once ActivationTask has recorded a successful answer: hRet "0" with status
	 * "1300" or "1301". The default record ("1", "9999") is the trial.
	 */
	public final boolean isAvailable() {
		return "0".equals(this.first) && ("1300".equals(this.second) || "1301".equals(this.second));
	}

	private void loadRecords() {
		this.record = readRecord(1);
		this.first = this.record.first;
		this.second = this.record.second;
	}
}
