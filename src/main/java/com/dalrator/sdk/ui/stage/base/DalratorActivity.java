package com.dalrator.sdk.ui.stage.base;

import android.app.Activity;

public class DalratorActivity extends Activity {
}
