package soltezo.talrilia.sqlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import soltezo.talrilia.pojo.LoginInfo;
import soltezo.talrilia.pojo.NotSent;
import soltezo.talrilia.pojo.Stock;

@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {

	@Test
	public void roundTrips() {
		DataBase db = new DataBase(RuntimeEnvironment.getApplication());

		db.addLogin("talrilia", "10001", "alice", "a@b.c", "1", "pw", "10001%7Cabc", "tok", "1");
		LoginInfo li = db.haveLogin("talrilia", "alice");
		assertEquals(10001, li.getUserid());
		assertEquals("alice", li.getUsername());
		assertEquals("pw", li.getUserpwd());
		assertEquals("10001%7Cabc", li.getCookie());
		assertEquals(1, db.updateLoginPwd("alice", "new"));
		assertEquals("new", db.haveLogin("10001").getUserpwd());
		assertEquals(1, db.delLogin("10001"));
		assertTrue(db.getLoginList().isEmpty());

		db.addNotSent("draft", "c1", "10001", "c3", new byte[] { 1, 2 });
		assertTrue(db.haveNotSent("draft", "10001", 2));
		assertFalse(db.haveNotSent("draft", "10001", 0));
		NotSent ns = db.getNotSentList("10001").get(0);
		assertEquals("draft", ns.getContent());
		assertArrayEquals(new byte[] { 1, 2 }, ns.getImg());
		assertEquals(1, db.delNotSent(ns.getId()));
		assertNull(db.getNotSent());

		db.addStock("600000", "浦发银行", "1", 1, "1.5", "10.2", "10001", "2318");
		db.addStock("000001", "平安银行", "2", 0, "", "8.1", "10001", "2185");
		db.updateStock("10001", "2318", 5);
		List<Stock> stocks = db.getStockList("10001");
		assertEquals("000001", stocks.get(0).getCode());
		assertEquals(2, stocks.get(0).getType());
		Stock s = db.haveStock("10001", "2318");
		assertEquals("浦发银行", s.getName());
		assertEquals(5, s.getIndex());
		assertEquals("1.5", s.getCol1());
		assertEquals("10.2", s.getCol2());
		assertEquals("10001", s.getCol3());
		assertEquals(1, db.delStock("10001", "2318"));
		assertEquals(1, db.getStockList("10001").size());
	}
}
