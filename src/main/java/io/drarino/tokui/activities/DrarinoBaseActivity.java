/*
 * Support-library fragment activity whose onCreate only forwards the saved state to the superclass
 * and adds nothing else.
 */
package io.drarino.tokui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class DrarinoBaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

}
