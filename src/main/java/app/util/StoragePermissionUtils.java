package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.fragment.app.Fragment;

/**
 * The "Android/data" folder grant from Android 11 on: the app reads that folder through the
 * external-storage documents provider, with a tree permission the user gives in the system's
 * folder picker and the app keeps (takePersistableUriPermission).
 */
public class StoragePermissionUtils {

    public static final String AUTHORITY = "com.android.externalstorage.documents";

    /** A kept permission exists for the primary storage's Android/data tree. */
    public static boolean hasDataDirAccess(Context context) {
        String dataTree = toDocumentUri(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data");
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (permission.isReadPermission() && permission.getUri().toString().equals(dataTree)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the system folder picker at this folder; the answer comes to the fragment's onActivityResult. */
    public static void requestDataDirAccess(String path, Fragment fragment, int requestCode) {
        Uri treeUri = Uri.parse(toDocumentUri(path));
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri)));
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The documents provider's tree uri of a folder: on the primary storage its document id is
     * "primary:" and the path below the storage root, so ".../0/Android/data" gives
     * "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata". On another
     * volume, "/storage/VOLUME/rest", the id is "VOLUME:rest".
     */
    public static String toDocumentUri(String path) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String docId;
        if (path.startsWith(root + "/")) {
            docId = "primary:" + path.substring(root.length() + 1);
        } else {
            String rest = path.replaceFirst("^/storage/", "");
            int slash = rest.indexOf('/');
            docId = rest.substring(0, slash) + ":" + rest.substring(slash + 1);
        }
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, docId).toString();
    }
}
