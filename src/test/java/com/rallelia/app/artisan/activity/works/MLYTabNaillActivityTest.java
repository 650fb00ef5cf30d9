/*
 * Checks the category tab host. Started with a category id and name, it shows the name as its
 * title and hosts tab screens that depend on the category. tab() from Lists returns the activity
 * of a given tab index. The tests then read list names and tap items or filter controls, checking
 * either the started intent or the reloaded list.
 */
package com.rallelia.app.artisan.activity.works;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.Lists;
import com.rallelia.app.artisan.activity.MLYNailActivity;
import com.rallelia.app.artisan.activity.artisan.MLYMeiJiaArtisanActivity;
import com.rallelia.app.artisan.activity.product.MLYMeiJiaProductActivity;
import com.rallelia.app.artisan.activity.product.MLYMeiJieProductActivity;
import com.rallelia.app.artisan.activity.product.MLYMeiZhuangProductActivity;
import com.rallelia.app.artisan.activity.product.MLYProductDetailActivity;

import java.util.Arrays;

import org.junit.Test;

public class MLYTabNaillActivityTest extends Lists {

	@Test
	public void nailCategoryListsWorksAndArtisansThatOpenTheirPages() throws Exception {
		// Both tests call loadFilters before any tab host starts.
		loadFilters();
		// Category "1" gives the nail tabs, with works at index 0 and artisans at index 1.
		MLYTabNaillActivity host = start(MLYTabNaillActivity.class, category("1", "美甲"));
		assertEquals("美甲", ((TextView) host.findViewById(R.id.title_text)).getText().toString());

		MLYMeiJiaProductActivity works = tab(host, 0, MLYMeiJiaProductActivity.class);
		assertEquals(Arrays.asList("樱花手绘美甲", "日式猫眼光疗", "法式简约美甲", "纯色跳色美甲", "基础美甲护理"), names(works, R.id.gridView));
		// Index 1 of the works grid is product "2".
		clickItem(works, R.id.gridView, 1);
		Intent detail = nextStarted();
		assertEquals(MLYProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("product_id"));

		MLYMeiJiaArtisanActivity designers = tab(host, 1, MLYMeiJiaArtisanActivity.class);
		assertEquals(Arrays.asList("美甲师Lily", "美甲师Coco", "美甲师Amy"), names(designers, R.id.listview));
		// Index 1 in the artisan list is artisan "2", the same artisan the detail test picks.
		clickItem(designers, R.id.listview, 1);
		Intent artisan = nextStarted();
		assertEquals(MLYNailActivity.class.getName(), artisan.getComponent().getClassName());
		assertEquals("2", artisan.getStringExtra("artisan_id"));
	}

	@Test
	public void eyelashSortButtonsAndMakeupTagsReloadTheWorks() throws Exception {
		loadFilters();
		// Category "3" puts the eyelash works screen in tab 0, with its two works in their first
		// order.
		MLYMeiJieProductActivity lashes = tab(start(MLYTabNaillActivity.class, category("3", "美睫")), 0, MLYMeiJieProductActivity.class);
		assertEquals(Arrays.asList("自然款睫毛嫁接", "睫毛嫁接-浓密款"), names(lashes, R.id.gridView));
		Button price = (Button) lashes.findViewById(R.id.price_low);
		// Each click changes the price button's label. The first click shows 价格最低, and the second
		// shows 价格最高 and reverses the order of the two works.
		price.performClick();
		runOn();
		assertEquals("价格最低", price.getText().toString());
		price.performClick();
		runOn();
		assertEquals("价格最高", price.getText().toString());
		assertEquals(Arrays.asList("睫毛嫁接-浓密款", "自然款睫毛嫁接"), names(lashes, R.id.gridView));

		// Category "7" puts the makeup screen in tab 0. Its top bar holds one view per label tag.
		MLYMeiZhuangProductActivity looks = tab(start(MLYTabNaillActivity.class, category("7", "美妆")), 0, MLYMeiZhuangProductActivity.class);
		assertEquals(Arrays.asList("新娘跟妆"), names(looks, R.id.gridView));
		ViewGroup tags = (ViewGroup) looks.findViewById(R.id.meizhuang_top);
		assertEquals("日常妆", ((TextView) tags.getChildAt(1)).getText().toString());
		// Child 1 of the tag bar is 日常妆, the label the jump-link test also uses. Tapping it
		// reloads the grid with that label's two works.
		tags.getChildAt(1).performClick();
		runOn();
		assertEquals(Arrays.asList("日常约会妆", "日常淡妆"), names(looks, R.id.gridView));
	}
}
