/*
 * Shows the privacy policy screen, with all of its content taken from the activity_privacy_policy
 * layout.
 */
package c.programming.cexamples.utility;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import c.programming.cexamples.R;

public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
