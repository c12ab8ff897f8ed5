/*
 * Stand-in for Realm (io.realm), whose native library does not load on a plain JVM: an in-memory
 * object store with just the members this app calls. Records are kept per class, keyed by their
 * "id" field; objects handed out are copies, and a change reaches the store only when a
 * transaction writes it.
 */
package io.realm;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    /** One store per database file. */
    static final class Store {
        final byte[] key;
        final Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();

        Store(byte[] key) {
            this.key = key;
        }

        LinkedHashMap<Object, RealmObject> table(Class<?> type) {
            return tables.computeIfAbsent(type, t -> new LinkedHashMap<>());
        }
    }

    private static final Map<String, Store> STORES = new HashMap<>();
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "realm-async");
        thread.setDaemon(true);
        return thread;
    });
    static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    final Store store;
    final RealmConfiguration configuration;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        synchronized (STORES) {
            Store existing = STORES.get(configuration.getPath());
            if (existing == null) {
                existing = new Store(configuration.getEncryptionKey());
                STORES.put(configuration.getPath(), existing);
            } else if (!Arrays.equals(existing.key, configuration.getEncryptionKey())) {
                throw new IllegalArgumentException("Wrong encryption key for " + configuration.getPath());
            }
            this.store = existing;
        }
    }

    /**
     * Realm's init also sets a default configuration, but this stub only keeps the context, so
     * setDefaultConfiguration must be called before getDefaultInstance.
     */
    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    static File filesDir() {
        if (applicationContext == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
        return applicationContext.getFilesDir();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    /**
     * Each call returns a new instance, with no reference count, whereas Realm hands back one
     * cached instance per thread.
     */
    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` and set a default configuration first.");
        }
        return new Realm(defaultConfiguration);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(this, type);
    }

    /** Detached copies of managed objects. */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(RealmObject.copy(object, null));
        }
        return copies;
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (store) {
            Map<Class<?>, LinkedHashMap<Object, RealmObject>> before = new HashMap<>();
            for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> e : store.tables.entrySet()) {
                before.put(e.getKey(), new LinkedHashMap<>(e.getValue()));
            }
            inTransaction = true;
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                // A failed transaction is rolled back.
                store.tables.clear();
                store.tables.putAll(before);
                throw e;
            } finally {
                inTransaction = false;
            }
        }
    }

    /** Runs the transaction on a background thread with its own Realm instance. */
    public void executeTransactionAsync(Transaction transaction) {
        // This returns nothing and takes no callbacks, unlike Realm, which returns a
        // RealmAsyncTask.
        ASYNC.execute(() -> new Realm(configuration).executeTransaction(transaction));
    }

    public void insertOrUpdate(RealmObject object) {
        checkInTransaction();
        store.table(object.getClass()).put(RealmObject.idOf(object), RealmObject.copy(object, null));
    }

    /**
     * An object whose id is already stored is overwritten here, whereas Realm throws for a
     * duplicate primary key.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        insertOrUpdate(object);
        return RealmObject.copy(object, this);
    }

    void delete(RealmObject object) {
        checkInTransaction();
        store.table(object.getClass()).remove(RealmObject.idOf(object));
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }
}
