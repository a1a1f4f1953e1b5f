/*
 * Gives the banner's ViewPager one page per item of the list. Each page gets a fresh holder from
 * the creator, whose view is filled with the item at that position and added to the container. A
 * tap on a page reports its position to whatever listener is set at tap time, and every page is
 * rebuilt after a data change.
 */
package com.i7391.i7391App.uilibrary.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The pages of a ConvenientBanner: one holder per page, made by the creator, shows one item.
 */
public class BannerPageAdapter<T> extends PagerAdapter {

    /** Makes the view of a page and fills it with the page's item. */
    public interface Holder<T> {
        View createView(Context context);

        void updateView(Context context, int position, T data);
    }

    private final CBViewHolderCreator<? extends Holder<T>> creator;

    private final List<T> data;

    /**
     * Package-private so ConvenientBanner can set or replace it after construction; pages read it
     * on each click, so a later change reaches pages already built.
     */
    OnPageClickListener clickListener;

    BannerPageAdapter(CBViewHolderCreator<? extends Holder<T>> creator, List<T> data) {
        this.creator = creator;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as no pages.
        return data == null ? 0 : data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so the key and the view are one
        // object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Holder<T> holder = creator.createHolder();
        View view = holder.createView(container.getContext());
        holder.updateView(container.getContext(), position, data.get(position));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
        // edits to the list show.
        return POSITION_NONE;
    }
}
