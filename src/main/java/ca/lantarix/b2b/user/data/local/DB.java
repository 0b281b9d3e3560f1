package ca.lantarix.b2b.user.data.local;

import android.app.Application;

import androidx.room.i;
import androidx.room.j;

public abstract class DB extends j {
    private static DB instance;

    public abstract ContactDao getContactDao();

    /**
     * Synchronized so only one instance is ever built. Later calls return it and ignore their
     * argument. The database is named after the package name.
     */
    public static synchronized DB getInstance(Application application) {
        if (instance == null) {
            j.a_2 builder = i.a(
                    application, DB.class,
                    application.getPackageName()
            );

            builder.a();
            instance = (DB) builder.b();
        }
        return instance;
    }
}
