/*
 * Holds the ViewSwitchListener callback, which receives the switched-to view and its position.
 */
package com.galvafen.android.dressup.widget;

import android.view.View;

public class ViewFlow {

    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }
}
