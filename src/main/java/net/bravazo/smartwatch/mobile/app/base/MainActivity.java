/*
 * Hosts two swipeable pages, the watch face preview and the settings, with action bar tabs kept in
 * step with them. Selecting a tab moves the pager through mTabListener, and a page change selects
 * the matching tab, so both indexes must line up. Page 0 and the first tab are the watch face, and
 * page 1 and the second tab are settings. Launching with the OPEN_APPLICATION action jumps
 * straight to settings.
 */
package net.bravazo.smartwatch.mobile.app.base;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import co.caldevo.library.mobile.ui.SimplePagerAdapter;
import co.caldevo.watch.face.timeline002.android.wear.R;

import net.bravazo.smartwatch.mobile.app.ui.fragments.SettingsFragment;
import net.bravazo.smartwatch.mobile.app.ui.fragments.WatchFaceFragment;

public class MainActivity extends FragmentActivity {

  private SettingsFragment mSettingsFragment;
  private WatchFaceFragment mWatchfaceFragment;

  private ViewPager mViewPager;

  private ActionBar.TabListener mTabListener = new ActionBar.TabListener() {
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
      mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_main);

    mSettingsFragment = new SettingsFragment();
    mWatchfaceFragment = new WatchFaceFragment();

    SimplePagerAdapter adapter = new SimplePagerAdapter(getFragmentManager());
    adapter.setFragments(mWatchfaceFragment, mSettingsFragment);

    // The pager is assigned before any tab is added, because adding the first tab can select it at
    // once and call onTabSelected, which uses mViewPager.
    mViewPager = findViewById(R.id.activity_main_view_pager);
    mViewPager.setAdapter(adapter);
    mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        getActionBar().setSelectedNavigationItem(position);
      }
    });

    ActionBar actionBar = getActionBar();
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    actionBar.addTab(actionBar.newTab().setText("Watchface").setTabListener(mTabListener));
    actionBar.addTab(actionBar.newTab().setText("Settings").setTabListener(mTabListener));

    if ("co.caldevo.watch.face.timeline002.android.wear.action.OPEN_APPLICATION".equals(getIntent().getAction())) {
      // Index 1 is the settings fragment, which was passed second to setFragments; false skips the
      // scroll animation.
      mViewPager.setCurrentItem(1, false);
    }
  }
}
