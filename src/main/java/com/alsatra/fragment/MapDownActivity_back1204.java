/*
 * Empty activity with no behaviour beyond Activity's own.
 */
package com.alsatra.fragment;

import android.app.Activity;

public class MapDownActivity_back1204 extends Activity{
}
