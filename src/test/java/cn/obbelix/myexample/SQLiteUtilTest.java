/*
 * Tests the SQLite helpers the page calls through MyWebViewTaskJS, reading rows back as JSON text,
 * and that launch() loads the update check URL from the bundled database.
 */
package cn.obbelix.myexample;

import static org.junit.Assert.assertEquals;

import nin.common.MyUpdateManager;
import nin.common.MyWebViewTaskJS;

import org.junit.Test;

public class SQLiteUtilTest extends AppTestCase {

	@Test
	public void pageKeepsRows() {
		MyWebViewTaskJS p = page(launch());
		p.createBySQL("create table note (id integer primary key, sn text, url text, n real)");
		p.saveBySQL("insert into note (sn, n) values ('a', 1.5)");
		// Values are "column:value" strings split at the first colon, so the URL's own colons
		// survive; the result is the new row id, 2.
		assertEquals(2, p.saveBySQLite("note", new String[] { "sn:b", "url:http://h:1/x" }));
		p.updateBySQL("update note set sn='a2' where id=1");
		// Returns the number of rows changed, here 1.
		assertEquals(1, p.updateBySQLite("note", new String[] { "sn:b2" }, "id=?", new String[] { "2" }));
		// Columns keep table order, unset columns appear as JSON null, and numbers keep their
		// type: integer id, real n.
		assertEquals("[{\"id\":1,\"sn\":\"a2\",\"url\":null,\"n\":1.5},{\"id\":2,\"sn\":\"b2\",\"url\":\"http://h:1/x\",\"n\":null}]",
				p.findAllBySQLiteForJson("note"));
		// Only the named columns of the rows that match come back.
		assertEquals("[{\"sn\":\"b2\"}]", p.findBySQLiteForJson("note", new String[] { "sn" }, "id>?", new String[] { "1" }, null, null, null, null));
		p.deleteBySQL("delete from note where id=1");
		assertEquals("[{\"id\":2}]", p.findBySQLForJson("select id from note"));
		p.deleteBySQLite("note", "id=?", new String[] { "2" });
		assertEquals("[]", p.findBySQLForJson("select * from note"));
	}

	@Test
	public void saveThenUpdate() {
		MyWebViewTaskJS p = page(launch());
		p.createBySQL("create table item (id text, t text)");
		for (String t : new String[] { "x", "y" }) {
			// Each saveOrUpdate form inserts on the first pass (t=x) and updates on the second
			// (t=y), so the table still holds three rows.
			p.saveOrUpdateByIdBySQLite("item", new String[] { "id:1", "t:" + t }, "id", "1");
			p.saveOrUpdateBySQLite("item", new String[] { "id:2", "t:" + t }, "id=?", new String[] { "2" });
			// Packed form: pairs joined by "@!#", with whereClause naming the key column whose
			// value decides between insert and update.
			p.saveOrUpdateBySQLites("item", new String[] { "id:3@!#t:" + t + "@!#whereClause:id" });
			assertEquals("[{\"id\":\"1\",\"t\":\"T\"},{\"id\":\"2\",\"t\":\"T\"},{\"id\":\"3\",\"t\":\"T\"}]".replace("T", t),
					p.findBySQLForJson("select * from item order by id"));
		}
		assertEquals("[{\"t\":\"y\"}]", p.findByIdForJson("item", new String[] { "t" }, "id", "3"));
		assertEquals("[{\"id\":\"2\",\"t\":\"y\"}]", p.findAllByIdForJson("item", "id", "2"));
	}

	@Test
	public void updatePathFromDatabase() {
		launch();
		// launch() fills CHECK_URL from the e_remote data of the bundled database.
		assertEquals("http://localhost:8080/update.json", MyUpdateManager.CHECK_URL);
	}
}
