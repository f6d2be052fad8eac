/*
 * Queries the media store for image ids, either of one bucket or of all images, newest first, and
 * shows them as center-cropped thumbnails a third of the screen wide. The ids go into the static
 * ImageData.images list, which both this adapter and the detail pager read. Loading a grid
 * therefore replaces what the detail screen pages through. Thumbnails load through an ImageFetcher
 * created with each view; its cache is flushed on pause and closed when the view is destroyed. A
 * tap starts ImageDetailActivity with the bucket and the tapped position.
 */
package fragments;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.website.addquick.blurandmosaic.R;
import app.website.addquick.blurandmosaic.RecyclingImageView;
import app.website.addquick.blurandmosaic.activity.ImageDetailActivity;
import bitmap.ImageCache;
import bitmap.ImageFetcher;
import model.ImageData;
import model.ImageItem;

/**
 * One bucket's images (or all of them) as thumbnails; a tap opens the detail pager on that image.
 */
public class ImageGridFragment extends Fragment {
    private static final String ARG_BUCKET_ID = "bucket_id";
    private static final String ARG_BUCKET_NAME = "bucket_name";
    private static final String ARG_ALL_IMAGES = "all_images";
    /**
     * Same key string as the position extra put on the detail intent below.
     */
    private static final String ARG_POSITION = "position_image";
    private static final String ARG_FROM_ACTIVITY = "from_activity";

    private ImageFetcher imageFetcher;
    private int thumbnailSize;

    public static ImageGridFragment newInstance(int bucketId, String bucketName, boolean flag, boolean allImages, int position, int fromActivity) {
        Bundle args = new Bundle();
        args.putInt(ARG_BUCKET_ID, bucketId);
        args.putString(ARG_BUCKET_NAME, bucketName);
        args.putBoolean(ARG_ALL_IMAGES, allImages);
        args.putInt(ARG_POSITION, position);
        args.putInt(ARG_FROM_ACTIVITY, fromActivity);
        ImageGridFragment fragment = new ImageGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        GridView gridView = (GridView) inflater.inflate(R.layout.fragment_image_grid, container, false);
        // For example, a 1080 px wide screen gives 360 px. The same value is the fetcher's target
        // size and each cell's height.
        thumbnailSize = getResources().getDisplayMetrics().widthPixels / 3;
        imageFetcher = new ImageFetcher(requireContext(), thumbnailSize);
        imageFetcher.init(getChildFragmentManager(), new ImageCache.ImageCacheParams(requireContext(), "thumbs"));
        // Must run before the adapter is set, since the adapter reads ImageData.images directly.
        loadImages(args.getInt(ARG_BUCKET_ID), args.getBoolean(ARG_ALL_IMAGES));
        gridView.setAdapter(new ThumbnailAdapter());
        gridView.setSelection(args.getInt(ARG_POSITION));
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(requireContext(), ImageDetailActivity.class);
            // The position is sent under two keys, and both mean an index into ImageData.images.
            intent.putExtra("extra_image", position);
            intent.putExtra("bucket_id", args.getInt(ARG_BUCKET_ID));
            intent.putExtra("bucket_name", args.getString(ARG_BUCKET_NAME));
            intent.putExtra("position_image", position);
            intent.putExtra("from_activity", args.getInt(ARG_FROM_ACTIVITY));
            startActivity(intent);
        });
        return gridView;
    }

    private void loadImages(int bucketId, boolean allImages) {
        // The list is cleared even if the query then fails, so a failed query leaves an empty grid
        // rather than the previous images.
        ImageData.images.clear();
        // allImages drops the filter. Otherwise bucket 11, for example, gives the selection
        // bucket_id=? with the argument "11".
        String selection = allImages ? null : MediaStore.Images.ImageColumns.BUCKET_ID + "=?";
        String[] selectionArgs = allImages ? null : new String[]{String.valueOf(bucketId)};
        try (Cursor cursor = requireContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, selection, selectionArgs, MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                ImageData.images.add(new ImageItem(cursor.getLong(0)));
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Flushes the fetcher's cache at each pause; the cache stays in use for when the fragment
        // resumes.
        imageFetcher.flushCache();
    }

    @Override
    public void onDestroyView() {
        // Closed before super.onDestroyView. A new fetcher is made in onCreateView if the view is
        // created again.
        imageFetcher.closeCache();
        super.onDestroyView();
    }

    private class ThumbnailAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ImageData.images.size();
        }

        @Override
        public Object getItem(int position) {
            return ImageData.images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return ImageData.images.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell arrives as convertView. Only when it is null is a new view made,
            // with its scale type and height set.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new RecyclingImageView(parent.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, thumbnailSize));
            }
            // Clears the old drawable first, so a reused cell does not keep showing the previous
            // position's image.
            imageView.setImageDrawable(null);
            // Builds the content URI from the id; for example, id 42 gives the external images URI
            // ending in /42.
            imageFetcher.loadImage(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, getItemId(position)), imageView);
            return imageView;
        }
    }
}
