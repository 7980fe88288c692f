/*
 * Loads the policy page into a WebView and chooses where back leads. When started with
 * isStartedFromMD true it only finishes; otherwise it also opens StartActivity.
 */
package ru.weldenor.intellicidmobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class Policy extends Activity {

    /**
     * False unless the launching intent carries isStartedFromMD true; onCreate reads it after
     * starting the page load.
     */
    private boolean startedFromMainDef = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes this activity, so launching StartActivity is an
        // extra step, not a replacement for finishing.
        if (!startedFromMainDef) {
            Intent intent = new Intent(this, StartActivity.class);
            startActivity(intent);
        }
        else finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policies);

        ProgressBar progressBarPolicy = findViewById(R.id.progressBarPolicy);
        progressBarPolicy.setVisibility(View.INVISIBLE);

        WebView policy = findViewById(R.id.webViewPolicy);

        policy.loadUrl("http://policy-site.example/policy-mob.html");

        final Intent intent = getIntent();
        startedFromMainDef = intent.getBooleanExtra("isStartedFromMD", false);

        }
    }
