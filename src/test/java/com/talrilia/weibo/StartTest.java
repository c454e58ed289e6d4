package com.talrilia.weibo;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.sqlite.DataBase;
import soltezo.talrilia.storage.Native;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start().useAsProxy();
		Talrilia.getInstance().setLogin(null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void startOpensLoginWithoutSavedLogInAndHomeWithOne() throws Exception {
		assertEquals(LoginActivity.class, AppStart.launch(false).getClass());

		new DataBase(RuntimeEnvironment.getApplication()).addLogin("talrilia", "10001", "alice", "", "alice", "alice123", "", "", "1");
		new Native(RuntimeEnvironment.getApplication()).save("user", "uid", "10001");
		assertEquals(HomeActivity.class, AppStart.launch(false).getClass());
	}
}
