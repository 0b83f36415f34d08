package com.dorsatro.rdefense_free;

import android.app.Activity;

// SKELETON: to be completed
public class CreditsActivity extends Activity {
}
