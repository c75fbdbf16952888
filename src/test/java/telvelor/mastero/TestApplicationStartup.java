package telvelor.mastero;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

import telvelor.mastero.misc.ApplicationStartup;

/** Robolectric makes a new Application for every test of one JVM, while Picasso's singleton outlives
 *  it; clearing it first gives ApplicationStartup the fresh process it expects. */
public class TestApplicationStartup extends ApplicationStartup {
    @Override
    public void onCreate() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
