package ru.weldenor.intellicidmobile;

import android.content.Intent;
import android.view.View;

class PolicyStartListener implements View.OnClickListener {

    final StartActivity activity;

    PolicyStartListener(StartActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, Policy.class);
        // Passes false under "isStartedFromMD" to mark an opening from the start screen.
        intent.putExtra("isStartedFromMD", false);
        activity.startActivity(intent);
    }
}
