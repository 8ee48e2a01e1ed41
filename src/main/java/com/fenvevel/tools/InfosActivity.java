package com.fenvevel.tools;

import android.app.Activity;

// SKELETON: to be written for real
public class InfosActivity extends Activity {
}
