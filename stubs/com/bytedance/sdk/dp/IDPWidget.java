// Stand-in for a ByteDance DP SDK widget: its page is a plain Fragment with a label (and a close button unless hidden).
package com.bytedance.sdk.dp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

/**
 * In the DP SDK this is an interface with more members, such as destroy; here it is a class
 * holding one fragment.
 */
public class IDPWidget {
    private final DrawFragment fragment = new DrawFragment();

    IDPWidget(DPWidgetDrawParams params) {
        fragment.params = params;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public static class DrawFragment extends Fragment {
        DPWidgetDrawParams params;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout root = new LinearLayout(requireContext());
            root.setOrientation(LinearLayout.VERTICAL);
            TextView label = new TextView(requireContext());
            label.setText(params != null && params.contentType == 2 ? "直播" : "视频");
            root.addView(label);
            if (params != null && !params.hideClose) {
                Button close = new Button(requireContext());
                close.setText("关闭");
                close.setOnClickListener(params.closeListener);
                root.addView(close);
            }
            return root;
        }
    }
}
