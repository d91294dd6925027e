/*
 * Stand-in for the AdMob ad request; see AdView.
 */
package com.google.ads;

public class AdRequest {
}
