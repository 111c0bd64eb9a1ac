// Stand-in for AndBase's AbActivity, the base of the Group screens: they use it as a plain Activity.
package com.ab.activity;

import android.app.Activity;

public abstract class AbActivity extends Activity {
}
