/*
 * Checks the nail artisan tab's sort and grade filters against the server data. Artisan 3's
 * order_num is raised to 999 before the screen loads, so the 接单最多 sort must move Amy first.
 * Picking a grade and then clearing it must restore the sorted list and the tab title 等级.
 */
package com.rallelia.app.artisan.activity.artisan;

import static org.junit.Assert.assertEquals;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.Lists;
import com.rallelia.app.artisan.activity.works.MLYTabNaillActivity;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import stubserver.Db;

public class MLYMeiJiaArtisanActivityTest extends Lists {

	@Test
	public void sortsAndGradesFromTheServerSettings() throws Exception {
		// The record is changed before the screen starts, so its first list request already sees
		// the raised count.
		Map<String, Object> amy = Db.find("artisan", "artisan_id", "3");
		amy.put("order_num", "999");
		loadFilters();
		// The artisan list is tab 1 of the nail tab host, so it is reached through the host rather
		// than started on its own.
		MLYMeiJiaArtisanActivity designers = tab(start(MLYTabNaillActivity.class, category("1", "美甲")), 1, MLYMeiJiaArtisanActivity.class);
		assertEquals(Arrays.asList("美甲师Lily", "美甲师Coco", "美甲师Amy"), names(designers, R.id.listview));

		assertEquals(Arrays.asList("综合排序", "距离最近", "接单最多", "评价最高"), choose(designers, R.id.expandtab_top_view, 0, 2));
		assertEquals("接单最多", title(designers, R.id.expandtab_top_view, 0));
		assertEquals(Arrays.asList("美甲师Amy", "美甲师Lily", "美甲师Coco"), names(designers, R.id.listview));

		assertEquals(Arrays.asList("全部", "初级", "中级", "高级", "首席"), choose(designers, R.id.expandtab_top_view, 1, 2));
		assertEquals(Arrays.asList("美甲师Coco"), names(designers, R.id.listview));
		// Index 0, 全部, clears the grade filter, and the tab title goes back to its default.
		choose(designers, R.id.expandtab_top_view, 1, 0);
		assertEquals("等级", title(designers, R.id.expandtab_top_view, 1));
		assertEquals(Arrays.asList("美甲师Amy", "美甲师Lily", "美甲师Coco"), names(designers, R.id.listview));
	}
}
