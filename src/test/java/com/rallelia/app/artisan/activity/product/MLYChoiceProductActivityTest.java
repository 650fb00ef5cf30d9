/*
 * Opens a suggestion's works list with the extra the discover list passes. It checks the title and
 * the grid's names from the StubServer's data. Tapping the first work must open its detail page
 * with product_id 7.
 */
package com.rallelia.app.artisan.activity.product;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.Lists;

import java.util.Arrays;

import org.junit.Test;

public class MLYChoiceProductActivityTest extends Lists {

	@Test
	public void suggestionListsItsWorks() throws Exception {
		// the extra the discover list (WorksFragment) gives a suggestion
		Bundle extras = new Bundle();
		extras.putString("sug_id", "2");
		MLYChoiceProductActivity choice = start(MLYChoiceProductActivity.class, extras);
		assertEquals("夏日清爽发型", ((TextView) choice.findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList("男士精剪", "韩式纹理烫", "洗剪吹"), names(choice, R.id.gridView));
		// Index 0 is 男士精剪, the first name in the list above.
		clickItem(choice, R.id.gridView, 0);
		Intent detail = nextStarted();
		assertEquals(MLYProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("7", detail.getStringExtra("product_id"));
	}
}
