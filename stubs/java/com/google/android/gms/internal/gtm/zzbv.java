// Stand-in for a Play services analytics internal type that no registry serves: only what
// the project's code uses. Not the library's code.
package com.google.android.gms.internal.gtm;

/**
 * Stand-in: the context object that zzbs is built with.
 */
public class zzbv {
}
