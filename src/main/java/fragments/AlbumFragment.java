/*
 * Lists the image buckets found in the media store, one row per bucket, and reports a tapped row's
 * bucket id and name to the host activity through AlbumListener. Buckets are reloaded each time
 * the view is created. They go into two parallel lists that the adapter and the click handler read
 * by the same position.
 */
package fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.website.addquick.blurandmosaic.R;

/**
 * The media store's image buckets, one row each; a tap hands the bucket to the activity.
 */
public class AlbumFragment extends Fragment {
    /**
     * Index i of bucketIds and of bucketNames describes the same bucket, because the two lists are
     * only cleared and appended together.
     */
    private final List<Integer> bucketIds = new ArrayList<>();
    private final List<String> bucketNames = new ArrayList<>();

    public interface AlbumListener {
        void onBucketSelected(int bucketId, String bucketName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_album, container, false);
        loadBuckets();
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, bucketNames));
        // The host activity must implement AlbumListener, otherwise a tap throws
        // ClassCastException.
        listView.setOnItemClickListener((parent, view, position, id) ->
                ((AlbumListener) requireActivity()).onBucketSelected(bucketIds.get(position), bucketNames.get(position)));
        return listView;
    }

    private void loadBuckets() {
        bucketIds.clear();
        bucketNames.clear();
        String[] projection = {MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
        // Rows come newest-modified first and only a bucket's first row is kept, so buckets are
        // ordered by their newest image. For example, rows with bucket ids 22, 11, 11 give the
        // list 22, 11.
        try (Cursor cursor = requireContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                int bucketId = cursor.getInt(0);
                if (!bucketIds.contains(bucketId)) {
                    bucketIds.add(bucketId);
                    bucketNames.add(cursor.getString(1));
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
