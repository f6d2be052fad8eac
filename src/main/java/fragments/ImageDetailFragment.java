/*
 * Shows one page of the detail pager. The page's image URI is kept in the fragment arguments, and
 * once the view exists the host activity's ImageFetcher loads that URI into the page.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.website.addquick.blurandmosaic.R;
import app.website.addquick.blurandmosaic.activity.ImageDetailActivity;

/**
 * One page of the detail pager: the image, loaded through the activity's ImageFetcher.
 */
public class ImageDetailFragment extends Fragment {
    private static final String ARG_IMAGE_URI = "image_uri";

    /**
     * The URI is passed in arguments rather than a field, so it survives the fragment being
     * recreated by the framework.
     */
    public static ImageDetailFragment newInstance(String imageUri) {
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE_URI, imageUri);
        ImageDetailFragment fragment = new ImageDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be an ImageView, since onViewCreated casts the whole view to one.
        return inflater.inflate(R.layout.fragment_image_detail, container, false);
    }

    /**
     * Works only inside ImageDetailActivity; any other host throws ClassCastException.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ImageDetailActivity) requireActivity()).getImageFetcher().loadImage(requireArguments().getString(ARG_IMAGE_URI), (ImageView) view);
    }
}
