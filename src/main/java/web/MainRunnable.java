package web;

import android.view.View;

import ir.dravedex.app.MainActivity;

/**
 * The intro's steps: 0 ends the exit fade by hiding the placeholder; 1 puts the indicator's pivot
 * on its start edge once it is laid out, so its scaleX intro grows from there; 2 ends the
 * indicator's intro and lets the exit fade start.
 */
public final class MainRunnable implements Runnable {
    private final MainActivity activity;
    private final int step;

    public MainRunnable(MainActivity activity, int step) {
        this.activity = activity;
        this.step = step;
    }

    @Override
    public void run() {
        switch (step) {
            case 0:
                activity.binding.placeholder.setVisibility(View.GONE);
                break;
            case 1:
                View indicator = activity.binding.indicator;
                boolean rtl = indicator.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
                indicator.setPivotX(rtl ? indicator.getWidth() : 0f);
                break;
            default:
                activity.animationsDone = true;
                activity.startExitAnimationIfReady();
                break;
        }
    }
}
