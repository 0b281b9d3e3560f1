/*
 * DB is the Room database for the app. A single synchronized factory builds it once and then hands
 * out the same instance.
 */
package ca.lantarix.b2b.user.data.local;

import android.app.Application;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class DB extends RoomDatabase {
    private static DB instance;

    public abstract ContactDao getContactDao();

    /**
     * The database file is named after the application's package name. Only the first call builds
     * it; later calls return the cached instance no matter which Application they pass.
     */
    public static synchronized DB getInstance(Application application) {
        if (instance == null) {
            RoomDatabase.Builder<DB> builder = Room.databaseBuilder(
                    application, DB.class,
                    application.getPackageName()
            );

            // With this setting, DAO calls may run on the main thread without Room throwing.
            builder.allowMainThreadQueries();
            instance = builder.build();
        }
        return instance;
    }
}
