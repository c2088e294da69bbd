/*
 * Feeds a ViewPager from a fixed list of fragments. instantiateItem and destroyItem only queue
 * adds, attaches and detaches on one shared FragmentTransaction, and finishUpdate commits it and
 * runs it at once, so these calls must be closed by finishUpdate, as ViewPager does. Detached
 * fragments keep their state, and the tag lets a new adapter find fragments the manager already
 * holds.
 */
package co.caldevo.library.mobile.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pager adapter over framework fragments, one page per fragment in the order given to
 * setFragments. A page's fragment is added to the pager once, under a tag made of the pager id and
 * the page index, and afterwards only detached and attached again as the page leaves and comes back.
 */
public class SimplePagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;

    private final List<Fragment> mFragments = new ArrayList<>();

    /**
     * Open transaction between the first instantiate or destroy call of an update and
     * finishUpdate; null when nothing is pending.
     */
    private FragmentTransaction mCurTransaction;

    public SimplePagerAdapter(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public void setFragments(Fragment... fragments) {
        mFragments.clear();
        mFragments.addAll(Arrays.asList(fragments));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // A fragment the manager already holds for this page (e.g. restored after recreation) is
        // reused rather than added twice.
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = mFragments.get(position);
            mCurTransaction.add(container.getId(), fragment, tag);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Allowing state loss lets a page change that comes after the activity saved its state
            // go through instead of throwing; executePendingTransactions then makes the fragments'
            // views exist before the pager matches them in isViewFromObject.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
