/*
 * Fragment that shows a content text view and a user text view from the album-details top-right
 * layout, bound by Butter Knife when its view is created.
 */
package cn.evrivo.tianfutv.module.music.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.fragment.RootFragment;

public class TopRightFragment extends RootFragment {

    public static final String FRAGMENT_TAG = "TopRightFragment";

    @Bind(R.id.content)
    public TextView mContentTv;

    @Bind(R.id.user)
    public TextView mUserTv;


    public static TopRightFragment newInstance() {
        return new TopRightFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_details_top_right, container, false);
        // Binding must come after inflation, so both text fields stay null until onCreateView has
        // run and are usable only while the view exists.
        ButterKnife.bind(this,view);
        return view;
    }
}
