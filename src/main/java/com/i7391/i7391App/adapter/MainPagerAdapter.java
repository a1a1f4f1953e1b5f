/*
 * Supplies a ViewPager with a caller-owned list of BaseFragment pages. The page count and each
 * page come straight from that list, and FragmentPagerAdapter keeps each created fragment attached
 * under a tag for its position.
 */
package com.i7391.i7391App.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.i7391.i7391App.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {

  private List<BaseFragment> fragments;
  private List<String> tags;


  public MainPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
    super(fm);
    this.fragments = fragments;
    tags = new ArrayList<>();
  }

  public static String makeSwitcherTag(int viewId, int id) {
    return "android:switcher:" + viewId
        + ":" + id;
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

  @Override
  public Fragment getItem(int position) {
    return fragments.get(position);
  }

  @Override public Object instantiateItem(ViewGroup container, int position) {
    // Builds the tag in FragmentPagerAdapter's own format and records it before delegating. The
    // default getItemId returns the position, so container id 5 and position 2 give
    // android:switcher:5:2.
    String newTag = makeSwitcherTag(container.getId(), (int) getItemId(position));
    tags.add(newTag);
    return super.instantiateItem(container, position);
  }
}
