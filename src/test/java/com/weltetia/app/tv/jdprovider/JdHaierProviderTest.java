/*
 * Queries JdHaierProvider through the app's ContentResolver under JdHaierADS.AUTHORITY. The
 * queryAD501 path gives one row and queryAD502 three rows. The counts stay the same when the
 * provider is set up again on the same database. An unknown path throws an
 * IllegalArgumentException naming it.
 */
package com.weltetia.app.tv.jdprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JdHaierProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private Cursor query(String path) {
		// Null projection, selection and sort order, so the provider's default columns and rows
		// come back.
		return resolver.query(Uri.parse("content://" + JdHaierADS.AUTHORITY + "/" + path), null, null, null, null);
	}

	@Test
	public void answersLandscapeAndPortraitAds() {
		Cursor landscape = query("queryAD501");
		assertEquals(1, landscape.getCount());
		landscape.moveToFirst();
		// Columns are looked up by name; getColumnIndexOrThrow fails the test if the provider
		// leaves one out.
		assertEquals("com.weltetia.app.tv", landscape.getString(landscape.getColumnIndexOrThrow(JdHaierADS.JdHaierAD.AD_NAME)));
		assertEquals("jd_haier_horizonal.png", landscape.getString(landscape.getColumnIndexOrThrow(JdHaierADS.JdHaierAD.AD_ICON)));
		assertEquals("com.weltetia.app.tv", landscape.getString(landscape.getColumnIndexOrThrow(JdHaierADS.JdHaierAD.AD_INTENT_DATA)));

		Cursor portrait = query("queryAD502");
		assertEquals(3, portrait.getCount());
		// The last of the three portrait rows is checked for its default icon.
		portrait.moveToLast();
		assertEquals("jd_haier_vertical_3.png", portrait.getString(portrait.getColumnIndexOrThrow(JdHaierADS.JdHaierAD.DEFAULT_ICON)));

		// A later launch of the process starts the provider again on the same database.
		Robolectric.setupContentProvider(JdHaierProvider.class);
		assertEquals(1, query("queryAD501").getCount());
		assertEquals(3, query("queryAD502").getCount());
	}

	@Test
	public void refusesAnUnknownUri() {
		try {
			query("queryAD503");
		} catch (IllegalArgumentException expected) {
			// The message must name the path, so the exception came from the provider's URI check.
			assertTrue(expected.getMessage().contains("queryAD503"));
			return;
		}
		// Reached only if the query returned without throwing.
		throw new AssertionError("an unknown URI was answered");
	}
}
