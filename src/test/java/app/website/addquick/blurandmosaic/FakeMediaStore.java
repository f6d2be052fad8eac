/*
 * Serves as an in-memory image store that Robolectric tests register under the media authority, so
 * screens can query, insert, delete and open images by content URI. Each image is an Object[] row
 * in `rows`, laid out in the order of COLUMNS, and its bytes sit in a temporary directory in a
 * file named after the row id. The add methods, `insert` and the provider callbacks all share
 * `nextId`, so every row gets a distinct id. `install` must be called before the screen under test
 * resolves any content URI.
 */
package app.website.addquick.blurandmosaic;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store as the tests register it for the "media" authority: image rows with
 * their bucket, and each image's bytes in a file.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Each row array keeps this order, and `query` finds a projected column by its index here. A
     * projection name missing from this list gives index -1, and reading the row there throws.
     */
    static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_MODIFIED,
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.RELATIVE_PATH};

    /**
     * Rows are kept in insertion order, and this field is package-visible so tests can inspect
     * rows directly through `row`.
     */
    final List<Object[]> rows = new ArrayList<>();
    private File dir;
    /**
     * Ids start at 1 and are never reused, even after `delete`.
     */
    private long nextId = 1;

    /**
     * Robolectric builds the provider, runs `onCreate` and registers it for MediaStore.AUTHORITY,
     * so resolver calls on media URIs reach this instance.
     */
    static FakeMediaStore install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        try {
            // Each provider instance gets its own temporary directory, so files never clash
            // between tests.
            dir = Files.createTempDirectory("media").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** Adds a PNG of the bitmap in the bucket, newest first; its content URI. */
    Uri add(int bucketId, String bucketName, Bitmap bitmap) {
        // The id is also stored as DATE_MODIFIED, so a later image always counts as newer. For
        // example, the first call writes file "1", adds a row named "1.png" and returns
        // .../images/media/1.
        long id = nextId++;
        try (FileOutputStream out = new FileOutputStream(file(id))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The relative path column is set to "Pictures/".
        rows.add(new Object[]{id, bucketId, bucketName, id, id + ".png", "image/png", "Pictures/"});
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /** Adds bytes that are no image. */
    Uri addBytes(byte[] bytes) throws IOException {
        long id = nextId++;
        Files.write(file(id).toPath(), bytes);
        // The row is placed in bucket 0 and typed text/plain, so `getType` reports a non-image
        // MIME type for these bytes.
        rows.add(new Object[]{id, 0, "Files", id, id + ".txt", "text/plain", "Download/"});
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    File file(long id) {
        return new File(dir, String.valueOf(id));
    }

    /**
     * A linear search on the trailing id of the URI. It returns null when no row has that id, for
     * example after `delete`.
     */
    Object[] row(Uri uri) {
        long id = ContentUris.parseId(uri);
        for (Object[] row : rows) {
            // row[0] holds a boxed Long, because every id comes from the long `nextId`.
            if ((long) row[0] == id) {
                return row;
            }
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = rows.size() - 1; i >= 0; i--) {
            Object[] row = rows.get(i);
            // The selection text is never parsed: any non-null selection keeps only rows whose
            // bucket id, as text, equals selectionArgs[0]. For example, bucket 1 matches the
            // argument "1".
            if (selection != null && !String.valueOf(row[1]).equals(selectionArgs[0])) {
                continue;
            }
            Object[] values = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                values[c] = row[java.util.Arrays.asList(COLUMNS).indexOf(projection[c])];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only a row is created here, in bucket 1 "Pictures". The display name, MIME type and
        // relative path come from the inserted values, and no bytes are written until the file is
        // opened.
        long id = nextId++;
        rows.add(new Object[]{id, 1, "Pictures", id, values.getAsString(COLUMNS[4]), values.getAsString(COLUMNS[5]), values.getAsString(COLUMNS[6])});
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only the row is removed. Its file stays in the directory.
        Object[] row = row(uri);
        return row != null && rows.remove(row) ? 1 : 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Files are served only for ids that still have a row, so a deleted image fails to open
        // even if its file remains.
        if (row(uri) == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // The mode string, such as "r" or "w", is turned into ParcelFileDescriptor flags.
        return ParcelFileDescriptor.open(file(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        Object[] row = row(uri);
        return row == null ? null : (String) row[5];
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates change nothing and report zero rows.
        return 0;
    }
}
