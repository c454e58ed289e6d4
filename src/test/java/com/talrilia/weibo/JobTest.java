package com.talrilia.weibo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.os.Looper;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.client.TalriliaStock;
import soltezo.talrilia.pojo.LoginInfo;
import soltezo.talrilia.sqlite.DataBase;
import soltezo.talrilia.storage.Native;
import stubserver.StubServer;

/**
 * What the job tests share: fresh replacement servers as the app's proxy, no log-in left from an
 * earlier test in the app's static state, and waiting for the app's network threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	protected StubServer server;
	protected Context context;

	@Before
	public void startServers() {
		server = StubServer.start().useAsProxy();
		context = RuntimeEnvironment.getApplication();
		Talrilia.getInstance().setLogin(null);
		TalriliaStock.clearInstance();
	}

	@After
	public void stopServers() {
		server.stop();
	}

	/** Idles the main looper, where the app's threads answer, until the condition holds (10 s at most). */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A saved log-in as LoginActivity leaves it (DataBase row, Native uid), restored by the app's own getLogin. */
	protected LoginInfo logIn(String name, String pwd) {
		LoginInfo l = Talrilia.getInstance().getApi().login(name, pwd);
		new DataBase(context).addLogin("talrilia", String.valueOf(l.getUserid()), name, "", name, pwd, l.getCookie(), "", "1");
		new Native(context).save("user", "uid", String.valueOf(l.getUserid()));
		return Talrilia.getInstance().getLogin(context);
	}
}
