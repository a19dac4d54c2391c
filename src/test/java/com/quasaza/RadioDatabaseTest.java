/*
 * Tests RadioDatabase against a Robolectric SQLite file, with fresh tables made before each test.
 * Some checks use the class's own queries. Others open radioset.db through a second SQLiteDatabase
 * handle to count rows and read stored columns that the class does not expose.
 */
package com.quasaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RadioDatabaseTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private RadioDatabase db;

	@Before
	public void createTables() {
		db = new RadioDatabase(context);
		db.createTables();
	}

	@Test
	public void channelIsOpenedOnlyForItsOwnPair() {
		db.insertOpenedChannel(10L, 3);
		// Inserting the same user and channel twice must not break the lookup, and only the exact
		// pair 10 and 3 counts as opened.
		db.insertOpenedChannel(10L, 3);
		assertTrue(db.isChannelOpened(10L, 3));
		assertFalse(db.isChannelOpened(10L, 4));
		assertFalse(db.isChannelOpened(11L, 3));
	}

	@Test
	public void firstNicknameStaysWithItsQuote() {
		assertFalse(db.hasNickname(5));
		// An id with no nickname yields an empty string, not null.
		assertEquals("", db.getNickname(5));
		// The apostrophe checks that quoting survives storage, and the second save for the same id
		// must keep the first name without adding a row.
		db.saveNickname(5, "O'Brien");
		db.saveNickname(5, "Other");
		assertTrue(db.hasNickname(5));
		assertEquals("O'Brien", db.getNickname(5));
		SQLiteDatabase sql = context.openOrCreateDatabase("radioset.db", 0, null);
		assertEquals(1, DatabaseUtils.queryNumEntries(sql, "user_nickname"));
		sql.close();
	}

	@Test
	public void messagesAreStoredAndClearedByChannel() {
		long before = System.currentTimeMillis();
		int first = db.insertMessage(20L, 1, 0, 2, "it's here", new byte[] {1, 2, 3});
		int second = db.insertMessage(21L, 2, 1, 0, "bye", null);
		// insertMessage returns the new row id, and the query below uses that id.
		assertEquals(first + 1, second);

		SQLiteDatabase sql = context.openOrCreateDatabase("radioset.db", 0, null);
		// The columns come back as direction, user, channel, type, text, image and time. The time
		// must fall between the clock readings taken before and after the insert.
		try (Cursor row = sql.rawQuery("SELECT direction, uid, chid, type, text, img, time FROM messages WHERE id = ?",
				new String[] {String.valueOf(first)})) {
			assertTrue(row.moveToFirst());
			assertEquals(0, row.getInt(0));
			assertEquals(20L, row.getLong(1));
			assertEquals(1, row.getInt(2));
			assertEquals(2, row.getInt(3));
			assertEquals("it's here", row.getString(4));
			assertArrayEquals(new byte[] {1, 2, 3}, row.getBlob(5));
			assertTrue(row.getLong(6) >= before && row.getLong(6) <= System.currentTimeMillis());
		}

		// Clearing channel 1 leaves only the channel 2 message, and clearMessages then empties the
		// table.
		db.clearChannelMessages(1);
		assertEquals(1, DatabaseUtils.queryNumEntries(sql, "messages", "chid = ?", new String[] {"2"}));
		assertEquals(1, DatabaseUtils.queryNumEntries(sql, "messages"));
		db.clearMessages();
		assertEquals(0, DatabaseUtils.queryNumEntries(sql, "messages"));
		sql.close();
	}
}
