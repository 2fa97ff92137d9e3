/*
 * Sits between BaseActivity and PayActivity, and its onCreate only forwards to its parent.
 */
package com.pririfen;

import android.os.Bundle;

import com.pririfen.base.BaseActivity;

public class LoginActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
