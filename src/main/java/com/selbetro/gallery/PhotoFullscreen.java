package com.selbetro.gallery;

import android.app.Activity;

// SKELETON: to be written for real
public class PhotoFullscreen extends Activity {
}
