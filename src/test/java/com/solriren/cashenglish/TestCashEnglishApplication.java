package com.solriren.cashenglish;

import com.facebook.soloader.SoLoader;
import com.solriren.cashenglish.util.AdLogger;
import com.solriren.cashenglish.util.AdManager;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.IapManager;
import com.solriren.cashenglish.util.IntegratedAdManager;
import com.solriren.cashenglish.util.TimerManager;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Named in robolectric.properties. Each test is a new process for the app: its singletons start empty,
 *  and SoLoader runs in test mode (Robolectric has no native library dir for Fresco). */
public class TestCashEnglishApplication extends CashEnglishApplication {
	@Override
	public void onCreate() {
		for (Class<?> c : new Class<?>[] { AppState.class, IapManager.class, IntegratedAdManager.class,
				AdManager.class, AdLogger.class, TimerManager.class }) {
			renew(c);
		}
		SoLoader.setInTestMode();
		super.onCreate();
	}

	private static void renew(Class<?> c) {
		try {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					Constructor<?> ctor = c.getDeclaredConstructor();
					ctor.setAccessible(true);
					f.setAccessible(true);
					f.set(null, ctor.newInstance());
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
