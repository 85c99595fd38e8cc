/*
 * Holds a one-shot boolean flag that can be read and reset under the instance lock.
 */
package q0;

import com.google.android.gms.internal.gtm.zzbs;
import com.google.android.gms.internal.gtm.zzbv;

final class z_2 extends zzbs {
    private long e = -1L;
    private boolean f;

    final f_2 g;

    protected z_2(f_2 owner, zzbv zzbv) {
        super(zzbv);
        this.g = owner;
    }

    @Override
    protected final void zzd() {
    }

    /**
     * Returns the flag's current value and clears it to false, so a second call returns false
     * until the flag is set again.
     */
    public final synchronized boolean zzf() {
        boolean wasSet = this.f;
        this.f = false;
        return wasSet;
    }
}
