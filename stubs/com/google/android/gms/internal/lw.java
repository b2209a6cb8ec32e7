package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play services creator of jg$a, which no registry serves: writes and reads its
 * five fields through SafeParcelWriter and SafeParcelReader.
 */
public class lw implements Parcelable.Creator<jg$a> {

	static void a(jg$a item, Parcel parcel, int flags) {
		int header = SafeParcelWriter.beginObjectHeader(parcel);
		SafeParcelWriter.writeInt(parcel, 1000, item.e());
		SafeParcelWriter.writeString(parcel, 1, item.a(), false);
		SafeParcelWriter.writeList(parcel, 2, item.d(), false);
		SafeParcelWriter.writeInt(parcel, 3, item.b());
		SafeParcelWriter.writeString(parcel, 4, item.c(), false);
		SafeParcelWriter.finishObjectHeader(parcel, header);
	}

	@Override
	public jg$a createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		int version = 0;
		String title = null;
		List items = new ArrayList();
		int count = 0;
		String label = null;
		while (parcel.dataPosition() < end) {
			int header = SafeParcelReader.readHeader(parcel);
			switch (SafeParcelReader.getFieldId(header)) {
				case 1000:
					version = SafeParcelReader.readInt(parcel, header);
					break;
				case 1:
					title = SafeParcelReader.createString(parcel, header);
					break;
				case 2:
					SafeParcelReader.readList(parcel, header, items, jg$a.class.getClassLoader());
					break;
				case 3:
					count = SafeParcelReader.readInt(parcel, header);
					break;
				case 4:
					label = SafeParcelReader.createString(parcel, header);
					break;
				default:
					SafeParcelReader.skipUnknownField(parcel, header);
					break;
			}
		}
		SafeParcelReader.ensureAtEnd(parcel, end);
		return new jg$a(version, title, items, count, label);
	}

	@Override
	public jg$a[] newArray(int size) {
		return new jg$a[size];
	}
}
