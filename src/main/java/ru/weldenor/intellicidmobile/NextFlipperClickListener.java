/*
 * Moves the start screen's flipper to its next page, setting the forward slide-in and slide-out
 * animations before each showNext so that step always uses them.
 */
package ru.weldenor.intellicidmobile;

import android.view.View;
import android.view.animation.AnimationUtils;

class NextFlipperClickListener implements View.OnClickListener {

    final StartActivity activity;

    NextFlipperClickListener(StartActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.flipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.go_next_in));
        activity.flipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.go_next_out));
        activity.flipper.showNext();
    }
}
