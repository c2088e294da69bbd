/*
 * Shows the watch face preview page with two store links. Views are looked up in onCreateView. The
 * image and click handlers are set in onActivityCreated, where getActivity is available for the
 * shared ScaledDrawable.
 */
package net.bravazo.smartwatch.mobile.app.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import co.caldevo.watch.face.timeline002.android.wear.R;

import net.bravazo.smartwatch.mobile.app.ScaledDrawable;

public class WatchFaceFragment extends Fragment {

  private ImageView watchImage;

  private Button moreAppBtn;

  private Button rateUsBtn;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_watchface, container, false);

    watchImage = view.findViewById(R.id.activity_main_img_watch);
    moreAppBtn = view.findViewById(R.id.activity_main_btn_more_app);
    rateUsBtn = view.findViewById(R.id.activity_main_btn_rate_us);

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The drawable comes from the shared cached instance, so a recreated fragment shows the same
    // image object.
    watchImage.setImageDrawable(ScaledDrawable.getInstance(getActivity()).getIcWatch());
    rateUsBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the store listing for this app's own package through a market: URI.
        String packageName = getActivity().getApplicationContext().getPackageName();
        startActivity(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + packageName)));
      }
    });

    moreAppBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens a store search for the publisher's apps rather than a single listing.
        startActivity(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse("market://search?q=pub:Example Studio")));
      }
    });

  }
}
