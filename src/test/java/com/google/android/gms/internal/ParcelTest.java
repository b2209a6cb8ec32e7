/*
 * Writes an item into a Parcel, appends a sentinel int, rewinds, and rebuilds the item through its
 * CREATOR. It then checks that every accessor returns the value passed to the constructor.
 */
package com.google.android.gms.internal;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

	@Test
	public void itemReadBackThroughItsCreatorKeepsEveryField() {
		jg$a item = new jg$a(3, "Sleep", Arrays.asList("rain", "wind"), 2, "night");
		Parcel parcel = Parcel.obtain();
		item.writeToParcel(parcel, 0);
		// The sentinel shows whether the CREATOR read exactly the item's bytes, neither fewer nor
		// more.
		parcel.writeInt(42);
		// Rewinds so the CREATOR starts reading at the item's first byte.
		parcel.setDataPosition(0);

		jg$a read = jg$a.CREATOR.createFromParcel(parcel);
		assertEquals(3, read.e());
		assertEquals("Sleep", read.a());
		assertEquals(Arrays.asList("rain", "wind"), read.d());
		assertEquals(2, read.b());
		assertEquals("night", read.c());
		// Reading stops at the item's end, so what follows it is still there.
		assertEquals(42, parcel.readInt());
	}
}
