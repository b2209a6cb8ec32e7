/*
 * Holds a versioned record of a title, a label, a count and a list of items, all fixed at
 * construction, and exposes each through one-letter getters while supporting writing to an Android
 * Parcel.
 */
package com.google.android.gms.internal;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.ArrayList;
import java.util.List;

public final class jg$a
implements SafeParcelable {
    public static final lw CREATOR = new lw();
    private final String label;
    private final List items = new ArrayList();
    private final int count;
    private final int version;
    private final String title;

    /**
     * Copies the elements of the given list into its own list, so later changes to the caller's
     * list are not seen here; a null list throws NullPointerException.
     */
    jg$a(int version, String title, List items, int count, String label) {
        this.version = version;
        this.title = title;
        this.items.addAll(items);
        this.count = count;
        this.label = label;
    }

    public String a() {
        return this.title;
    }

    public int b() {
        return this.count;
    }

    public String c() {
        return this.label;
    }

    // Returns a copy so callers cannot modify the internal list.
    public List d() {
        return new ArrayList(this.items);
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcelled contents carry no file descriptors.
        return 0;
    }

    public int e() {
        return this.version;
    }

    @Override
    public void writeToParcel(Parcel parcel, int n) {
        lw.a(this, parcel, n);
    }
}
