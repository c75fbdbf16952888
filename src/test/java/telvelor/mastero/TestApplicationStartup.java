/*
 * Application subclass for tests that runs two reflective resets before
 * ApplicationStartup.onCreate. It sets Picasso's static singleton field to null and clears
 * FileProvider's static sCache map, so each test's new Application builds its own Picasso instance
 * and file roots. A missing field or an access failure becomes an IllegalStateException, which
 * stops startup.
 */
package telvelor.mastero;

import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.Map;

import telvelor.mastero.misc.ApplicationStartup;

/** Robolectric makes a new Application (with a new files folder) for every test of one JVM, while
 *  Picasso's singleton and FileProvider's cache of roots outlive it; clearing them first gives
 *  ApplicationStartup the fresh process it expects. */
public class TestApplicationStartup extends ApplicationStartup {
    @Override
    public void onCreate() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
