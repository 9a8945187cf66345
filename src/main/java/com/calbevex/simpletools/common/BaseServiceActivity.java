package com.calbevex.simpletools.common;

import android.support.v7.app.AppCompatActivity;

/** Base of the screens that talk to the running service. */
public class BaseServiceActivity extends AppCompatActivity {
}
