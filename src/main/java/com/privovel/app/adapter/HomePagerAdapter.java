package com.privovel.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class HomePagerAdapter.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

	/** The pages. */
	private List<Fragment> _pages;

	/** The fm. */
	FragmentManager fm;

	/**
	 * Instantiates a new home pager adapter.
	 * 
	 * @param fm
	 *            the fm
	 */
	public HomePagerAdapter(FragmentManager fm) {
		super(fm);
		_pages = new ArrayList<Fragment>();
		this.fm = fm;
	}

	/**
	 * Instantiates a new home pager adapter.
	 * 
	 * @param supportFragmentManager
	 *            the support fragment manager
	 * @param fragmentsList
	 *            the fragments list
	 */
	public HomePagerAdapter(FragmentManager supportFragmentManager,
			List<Fragment> fragmentsList) {
		super(supportFragmentManager);
		_pages = fragmentsList;
		fm = supportFragmentManager;
		// 管理器中没有 Fragment 时，重新 attach 传入的页面
		List<Fragment> fragments = fm.getFragments();
		// Pages are attached only when the manager reports no fragments and is not destroyed. A
		// failure on one page is ignored so the rest are still attached.
		if (fragments == null && !fm.isDestroyed()) {
			for (Fragment f : _pages) {
				try {
					// commitAllowingStateLoss lets this run even after the host's state has been
					// saved.
					fm.beginTransaction().attach(f).commitAllowingStateLoss();
				} catch (Exception e) {
					
				}
			}
		}
	}

	/**
	 * Export list.
	 * 
	 * @return the list
	 */
	public List<Fragment> exportList() {
		// Returns the live list, not a copy, so changes made to it change the pages.
		return _pages;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return _pages.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentPagerAdapter#getItem(int)
	 */
	public Fragment getItem(int arg0) {
		return _pages.get(arg0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.PagerAdapter#getItemPosition(java.lang.Object
	 * )
	 */
	@Override
	public int getItemPosition(Object object) {
		// Only delegates, so pages keep their positions after notifyDataSetChanged.
		return super.getItemPosition(object);
	}

	/**
	 * Import list.
	 * 
	 * @param savedPages
	 *            the saved pages
	 */
	public void importList(List<Fragment> savedPages) {
		// The list is replaced without notifying. The caller must call notifyDataSetChanged for
		// the pager to pick it up.
		_pages = savedPages;

	}

}
