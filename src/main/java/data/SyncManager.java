/*
 * Reads the bundled bank's version, stores it as the data version, then calls the listener on the
 * main thread.
 */
package data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import datasource.LocalQuestionRepository;
import preferences.PreferenceStore;

/**
 * Brings the stored data version up to the question bank's.
 */
public class SyncManager {

    public interface SyncListener {
        void onSyncFinished();
    }

    private final Context context;

    private SyncManager(Context context) { this.context = context.getApplicationContext(); }

    public static SyncManager getInstance(Context context) { return new SyncManager(context); }

    public void sync(SyncListener listener) {
        // The whole asset is parsed for its version, and an unreadable asset throws
        // IllegalStateException before anything is stored.
        String version = LocalQuestionRepository.getInstance().loadBank(context).version;
        PreferenceStore.getInstance(context).setDataVersion(version);
        // Posting delivers onSyncFinished on a later main-loop pass, even when sync is called on
        // the main thread.
        new Handler(Looper.getMainLooper()).post(listener::onSyncFinished);
    }
}
