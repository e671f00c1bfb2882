/* Stand-in for Google Play in-app review, which cannot run here: the request succeeds and the flow completes at once. */
package com.google.android.play.core.review;

public class ReviewInfo { }
