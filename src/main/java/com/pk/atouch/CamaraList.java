package com.pk.atouch;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

/**
 * The cameras of the default house, one page each. MainActivity opens it when the phone turns to
 * landscape.
 */
public class CamaraList extends FragmentActivity {
	protected ATouchApplication app;
	ArrayList<Integer> camara_list = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camara_list);
		app = (ATouchApplication) getApplication();

		Cursor cursor = app.getDataQuery("select codcamara as _id from camara_list where codhouse=?",
				new String[] {""+app.getDefaultHouseCode()});
		if (cursor.moveToFirst()) do {
			camara_list.add(cursor.getInt(cursor.getColumnIndex("_id")));
		} while (cursor.moveToNext());

		ViewPager pager = (ViewPager) findViewById(R.id.camara_pager);
		pager.setAdapter(new CamaraPagerAdapter(getSupportFragmentManager()));
	}

	// One CamaraItemFragment a camera; the pager keeps only the pages near the current one
	private class CamaraPagerAdapter extends FragmentStatePagerAdapter {
		CamaraPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return CamaraItemFragment.newInstance(camara_list.get(position));
		}

		@Override
		public int getCount() {
			return camara_list.size();
		}
	}
}
