/*
 * Stand-in for Android's external-storage documents provider (authority
 * com.android.externalstorage.documents), which Robolectric does not have. It is the host's part:
 * the start and the tests register it, as Android would have it, so that the app can read
 * "Android/data" through document-tree uris at SDK 30 and above. It serves the folder of this
 * machine that stands for the primary shared storage (Environment.getExternalStorageDirectory()).
 */
package stub.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriPermission;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class ExternalStorageDocumentsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";

    @Override
    public boolean onCreate() {
        return true;
    }

    /** "primary:Android/data/x/" -> the file under the storage root. */
    static File toFile(String documentId) {
        String path = documentId.substring(documentId.indexOf(':') + 1);
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    static String toDocumentId(File file) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String path = file.getAbsolutePath().substring(root.length());
        return "primary:" + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** The document the uri names: tree/{id}/document/{id}[/children], or document/{id}. */
    static String documentId(Uri uri) {
        List<String> paths = uri.getPathSegments();
        return paths.size() >= 4 ? paths.get(3) : paths.get(1);
    }

    /** As Android does: a document is read only under a tree the app keeps a read permission for. */
    void checkGranted(Uri uri) {
        String tree = DocumentsContract.isTreeUri(uri) ? DocumentsContract.getTreeDocumentId(uri) : null;
        for (UriPermission p : getContext().getContentResolver().getPersistedUriPermissions()) {
            if (tree != null && p.isReadPermission() && documentId(uri).startsWith(tree)
                    && p.getUri().equals(DocumentsContract.buildTreeDocumentUri(AUTHORITY, tree))) {
                return;
            }
        }
        throw new SecurityException("Permission Denial: no grant for " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        checkGranted(uri);
        MatrixCursor cursor = new MatrixCursor(projection);
        File file = toFile(documentId(uri));
        File[] files = "children".equals(uri.getLastPathSegment()) ? file.listFiles() : new File[]{file};
        if (files == null) {
            return cursor;
        }
        for (File f : files) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : projection) {
                if (Document.COLUMN_DISPLAY_NAME.equals(column)) {
                    row.add(f.getName());
                } else if (Document.COLUMN_MIME_TYPE.equals(column)) {
                    row.add(f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream");
                } else if (Document.COLUMN_DOCUMENT_ID.equals(column)) {
                    row.add(toDocumentId(f));
                } else if (Document.COLUMN_SIZE.equals(column)) {
                    row.add(f.length());
                } else if (Document.COLUMN_LAST_MODIFIED.equals(column)) {
                    row.add(f.lastModified());
                } else {
                    row.add(null);
                }
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        checkGranted(uri);
        return ParcelFileDescriptor.open(toFile(documentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return toFile(documentId(uri)).isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
