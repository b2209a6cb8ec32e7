package com.google.android.gms.internal;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.ArrayList;
import java.util.List;

public final class jg$a
implements SafeParcelable {
    public static final lw CREATOR = new lw();
    private final String e;
    private final List c = new ArrayList();
    private final int d;
    private final int a;
    private final String b;

    jg$a(int version, String title, List items, int count, String label) {
        this.a = version;
        this.b = title;
        // Copies the given items, so later changes to the caller's list do not reach this object;
        // a null list throws NullPointerException here.
        this.c.addAll(items);
        this.d = count;
        this.e = label;
    }

    public String a() {
        return this.b;
    }

    public int b() {
        return this.d;
    }

    public String c() {
        return this.e;
    }

    // Returns a copy so callers cannot modify the internal list.
    public List d() {
        return new ArrayList(this.c);
    }

    @Override
    public int describeContents() {
        // Zero means the parceled contents hold no file descriptors.
        return 0;
    }

    public int e() {
        return this.a;
    }

    @Override
    public void writeToParcel(Parcel parcel, int n) {
        lw.a(this, parcel, n);
    }
}
