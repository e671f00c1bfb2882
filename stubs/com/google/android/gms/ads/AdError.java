/* Stand-in for Google Mobile Ads, which cannot run here: only the members this app calls. */
package com.google.android.gms.ads;

public class AdError { }
