// Stand-in for a Play services analytics internal base class that no registry serves: only
// the members that the project's code calls. Not the library's code.
package com.google.android.gms.internal.gtm;

/**
 * Stand-in: a component built with its zzbv, which subclasses set up in zzd.
 */
public abstract class zzbs {

    protected final zzbv zzbv;

    protected zzbs(zzbv zzbv) {
        this.zzbv = zzbv;
    }

    protected abstract void zzd();
}
