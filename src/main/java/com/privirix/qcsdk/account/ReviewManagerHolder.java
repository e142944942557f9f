/*
 * Keeps one shared instance whose Play review manager field stays null until some code assigns it.
 */
package com.privirix.qcsdk.account;

import com.google.android.play.core.review.ReviewManager;

public class ReviewManagerHolder
{
    public static ReviewManagerHolder instance = new ReviewManagerHolder();
    public ReviewManager reviewManager;
}
