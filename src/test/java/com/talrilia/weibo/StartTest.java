package com.talrilia.weibo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import soltezo.talrilia.client.Talrilia;

public class StartTest extends JobTest {

	@Test
	public void startOpensLoginWithoutSavedLogInAndHomeWithOne() throws Exception {
		assertEquals(LoginActivity.class, AppStart.launch(false).getClass());

		logIn("alice", "alice123");
		Talrilia.getInstance().setLogin(null);
		assertEquals(HomeActivity.class, AppStart.launch(false).getClass());
	}
}
