/*
 * Builds each guide page as a cropped full-screen image chosen by the position in its arguments,
 * so a recreated fragment shows the same page. Only the last page reacts to taps, passing the end
 * of the guide to the activity.
 */
package com.i7391.i7391App.uilibrary.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.i7391.i7391App.R;

/**
 * One full-screen page of the first-start guide. A tap on the last page tells the activity, an
 * OnGuideFinishListener, that the guide is done.
 */
public class GuideFragment extends Fragment {

    /** The guide pictures, one page each. */
    public static final int[] backgrounds = {R.mipmap.guide1, R.mipmap.guide2, R.mipmap.guide3, R.mipmap.guide6};

    private static final String KEY_POSITION = "position";

    public interface OnGuideFinishListener {
        void onGuideFinish();
    }

    /**
     * position must lie within backgrounds, 0 to 3, or onCreateView throws
     * ArrayIndexOutOfBoundsException.
     */
    public static GuideFragment newInstance(int position, Context context) {
        GuideFragment fragment = new GuideFragment();
        Bundle args = new Bundle();
        // Kept in the arguments bundle, which Android restores with the fragment.
        args.putInt(KEY_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int position = getArguments().getInt(KEY_POSITION);
        ImageView imageView = new ImageView(inflater.getContext());
        // CENTER_CROP fills the screen at any aspect ratio by cutting the picture's edges instead
        // of leaving bars.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(backgrounds[position]);
        // The cast means the activity must implement OnGuideFinishListener, or a tap throws
        // ClassCastException.
        if (position == backgrounds.length - 1) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OnGuideFinishListener) getActivity()).onGuideFinish();
                }
            });
        }
        return imageView;
    }
}
