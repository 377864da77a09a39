// Stand-in for the Kuaishou SDK's page fragment: a label (and a title bar, ksad_tube_profile_title_bar, when asked).
package com.kwad.sdk.api;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

public class KsPageFragment extends Fragment {
    private KsTubePage page;
    private KsContentPage.ContentItem item;

    static KsPageFragment create(String label, KsTubePage page, boolean titleBar) {
        KsPageFragment fragment = new KsPageFragment();
        Bundle args = new Bundle();
        args.putString("label", label);
        args.putBoolean("titleBar", titleBar);
        fragment.setArguments(args);
        fragment.page = page;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        if (args.getBoolean("titleBar")) {
            TextView title = new TextView(requireContext());
            title.setText("剧集");
            int id = getResources().getIdentifier("ksad_tube_profile_title_bar", "id", requireContext().getPackageName());
            if (id != 0) title.setId(id);
            root.addView(title);
        }
        TextView label = new TextView(requireContext());
        label.setText(args.getString("label"));
        root.addView(label);
        return root;
    }

    /**
     * Unlike the Kuaishou SDK, which reports each item as the user swipes, this always reports one
     * item at position 0, on every resume and pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (page == null) return;
        if (item == null) item = new KsContentPage.ContentItem(0);
        if (page.pageListener != null) page.pageListener.onPageEnter(item);
        if (page.videoListener != null) page.videoListener.onVideoPlayStart(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (page == null || item == null) return;
        if (page.videoListener != null) page.videoListener.onVideoPlayPaused(item);
        if (page.pageListener != null) page.pageListener.onPageLeave(item);
    }
}
