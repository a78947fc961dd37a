/*
 * Keeps a back/forward history of HistoryEntry snapshots in a SparseArray keyed 0..n-1, with index
 * on the current entry (-1 when empty). push drops any forward entries before appending, and back
 * and forward move index and return the entry there, or null at either end.
 */
package com.ixvolio.hbzydc.data;

import android.util.SparseArray;

public class NavigationHistory {
	private SparseArray<HistoryEntry> entries;
	private int index;

	public static class HistoryEntry {
		public ReportDataFilter dataFilter;
		public ReportEntranceFilter entranceFilter;
		public EntranceData entranceData;

		public HistoryEntry(ReportDataFilter dataFilter,
				ReportEntranceFilter entranceFilter, EntranceData entranceData) {
			super();
			this.dataFilter = dataFilter;
			this.entranceFilter = entranceFilter;
			this.entranceData = entranceData;
		}

	}

	public NavigationHistory() {
		reset();
	}

	public void push(HistoryEntry entry) {
		// When the cursor is not on the last entry, keys index+1 through size-1 are removed; with
		// keys 0,1,2 and index 0, keys 1 and 2 go and the new entry takes key 1.
		if (index != entries.size() - 1) {
			int lastIndex = entries.size();

			// drop every entry after the current position
			int start = index + 1;
			while (start < lastIndex) {
				entries.remove(start);
				start++;
			}
		}
		entries.put(++index, entry);
	}

	public HistoryEntry back() {
		if (index > 0) {
			return entries.get(--index);
		}
		return null;
	}

	public HistoryEntry forward() {
		if (index == entries.size() - 1) {
			return null;
		}
		return entries.get(++index);
	}

	public boolean canGoBack() {
		return index > 0;
	}

	public boolean canGoForward() {
		return index < entries.size() - 1;
	}

	public void reset() {
		index = -1;
		if (entries == null)
			entries = new SparseArray<HistoryEntry>();
		else
			entries.clear();
	}
}
