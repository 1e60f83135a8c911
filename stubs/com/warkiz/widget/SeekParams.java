// Stand-in for the IndicatorSeekBar widget's seek event (the widget is not served here).
package com.warkiz.widget;

public class SeekParams {

    public final int progress;

    SeekParams(int progress) {
        this.progress = progress;
    }
}
