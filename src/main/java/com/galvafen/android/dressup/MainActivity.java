/*
 * Hosts the three bottom tabs of the main screen, or sends the user to login first when the
 * "STATE" value in the "userInfo" preferences is empty. Each tab's fragment is created lazily on
 * first selection and added under the tag "tab" plus its index. After that it is only hidden or
 * shown, so fragments keep their state while switching. After recreation the fragments are found
 * again by those tags and the saved tab index is reselected, and a result code of 101 from any
 * started activity also returns to login.
 */
package com.galvafen.android.dressup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.galvafen.android.dressup.home.fg_home;
import com.galvafen.android.dressup.login.LoginActivity;
import com.galvafen.android.dressup.me.fg_me;
import com.galvafen.android.dressup.rank.fg_rank;

public class MainActivity extends FragmentActivity {

    /**
     * Index 0, 1 and 2 mean home, rank and me in both arrays; a fragment slot stays null until
     * that tab is first shown or found by tag.
     */
    private Fragment[] fragments = new Fragment[3];
    private TextView[] tabs = new TextView[3];
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 未登录时进入登录页
        if (getSharedPreferences("userInfo", MODE_PRIVATE).getString("STATE", "").equals("")) {
            toLogin();
            // Returning here skips the layout and tab setup, so the tab fields stay unset on this
            // path while the activity finishes.
            return;
        }
        setContentView(R.layout.activity_main);
        tabs[0] = (TextView) findViewById(R.id.main_tab_home);
        tabs[1] = (TextView) findViewById(R.id.main_tab_rank);
        tabs[2] = (TextView) findViewById(R.id.main_tab_me);
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        for (int i = 0; i < fragments.length; i++) {
            // Relinks fragments the FragmentManager restored after recreation, so showTab shows
            // them instead of adding a second fragment under the same tag.
            fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
        }
        showTab(savedInstanceState == null ? 0 : savedInstanceState.getInt("tab"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", current);
    }

    private void showTab(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // current is -1 on the first call, so nothing is hidden or recolored then.
        if (current >= 0) {
            transaction.hide(fragments[current]);
            tabs[current].setTextColor(getResources().getColor(R.color.dress_gray_word));
        }
        if (fragments[index] == null) {
            fragments[index] = index == 0 ? new fg_home() : index == 1 ? new fg_rank() : new fg_me();
            transaction.add(R.id.main_content, fragments[index], "tab" + index);
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commit();
        tabs[index].setTextColor(getResources().getColor(R.color.dress_red_word));
        current = index;
    }

    // 设置页退出登录后返回101
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 101) {
            toLogin();
        }
    }

    private void toLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
