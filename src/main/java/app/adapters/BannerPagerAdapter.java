/*
 * Pages through the banner list that AppUtils.getBanners reads from the session, read once when
 * the adapter is built. getItem passes each banner's image URL and the aspect ratio in the
 * fragment's argument Bundle. BannerFragment can therefore rebuild its view from those arguments
 * when the pager recreates it. It sizes a center-cropped ImageView and loads the image with Glide.
 */
package app.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bumptech.glide.Glide;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;

import org.json.JSONArray;

/**
 * The organisation's offer banners, one page each, as tall as the given share of the page's width.
 */
public class BannerPagerAdapter extends FragmentStatePagerAdapter {

    private final JSONArray banners;
    private final float aspectRatio;

    public BannerPagerAdapter(FragmentManager fm, Context context, float aspectRatio) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Later changes to the session's banners are not seen by this adapter; a new adapter reads
        // them again.
        this.banners = AppUtils.getBanners(SessionUtility.getInstance(context));
        this.aspectRatio = aspectRatio;
    }

    @Override
    public int getCount() {
        return banners.length();
    }

    @Override
    public Fragment getItem(int position) {
        BannerFragment fragment = new BannerFragment();
        Bundle args = new Bundle();
        args.putString("IMAGE", banners.optJSONObject(position).optString("image"));
        args.putFloat("ASPECT_RATIO", aspectRatio);
        fragment.setArguments(args);
        return fragment;
    }

    public static class BannerFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView image = new ImageView(inflater.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int width = inflater.getContext().getResources().getDisplayMetrics().widthPixels;
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (width * 2 / 3 * requireArguments().getFloat("ASPECT_RATIO"))));
            // Glide.with(this) ties the load to the fragment's lifecycle.
            Glide.with(this).load(requireArguments().getString("IMAGE")).into(image);
            return image;
        }
    }
}
