/*
 * Sits between LoginActivity and GameActivity, and adds only a forwarded onCreate and an empty
 * static method.
 */
package com.pririfen;

import android.os.Bundle;

public class PayActivity extends LoginActivity {




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    public static void testAA(){

    }
}
