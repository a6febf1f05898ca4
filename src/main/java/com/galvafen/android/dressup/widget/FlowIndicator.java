/*
 * Contract for indicators tracking a ViewFlow: bound through setViewFlow, then told of page
 * switches and scroll offsets.
 */
package com.galvafen.android.dressup.widget;

import android.view.View;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener
{
    public void setViewFlow(ViewFlow view);

    @Override
    public void onSwitched(View view, int position);

    public void onScrolled(int h, int v, int oldh, int oldv);
}
