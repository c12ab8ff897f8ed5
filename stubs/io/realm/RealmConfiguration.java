/*
 * Stand-in for Realm's RealmConfiguration (see Realm.java in this folder): names the database
 * file, under the app's files folder, and holds its 64-byte encryption key.
 */
package io.realm;

import java.io.File;
import java.util.Arrays;

public class RealmConfiguration {

    private final String path;
    private final byte[] encryptionKey;
    private final long schemaVersion;

    RealmConfiguration(String path, byte[] encryptionKey, long schemaVersion) {
        this.path = path;
        this.encryptionKey = encryptionKey;
        this.schemaVersion = schemaVersion;
    }

    public String getPath() {
        return path;
    }

    public byte[] getEncryptionKey() {
        return encryptionKey == null ? null : Arrays.copyOf(encryptionKey, encryptionKey.length);
    }

    public static class Builder {
        private final File directory = Realm.filesDir();
        private String name = "default.realm";
        private byte[] key;
        private long schemaVersion;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            if (key == null || key.length != 64) {
                throw new IllegalArgumentException("The provided key must be 64 bytes.");
            }
            this.key = Arrays.copyOf(key, key.length);
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        /**
         * The flag is ignored here; in Realm, write transactions on the UI thread throw unless it
         * is true.
         */
        public Builder allowWritesOnUiThread(boolean allow) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(directory, name).getAbsolutePath(), key, schemaVersion);
        }
    }
}
