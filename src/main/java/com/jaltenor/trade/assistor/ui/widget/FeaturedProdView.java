package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.FeaturedProdAdapter;
import com.jaltenor.trade.assistor.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.data.to.ItemRecommendTO;
import com.jaltenor.trade.assistor.data.to.ItemTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.GameItemDetailActvity;

/**
 * 为你推荐：按当前物品向服务器要推荐物品列表，点一行进入该物品详情。
 */
public class FeaturedProdView extends LinearLayout {

	public FeaturedProdView(final Context context, ItemTO item) {
		super(context);
		View.inflate(context, R.layout.featured_prod_view, this);
		ListView listView = (ListView) findViewById(R.id.featured_prod_view_listview);

		final BaseListLoader<ItemRecommendTO> loader = new BaseListLoader<ItemRecommendTO>(
				JaltenorApp.get().getRequestQueue(),
				UriHelper.getFeaturedProdUri("", String.valueOf(item.id)), true);
		FeaturedProdAdapter adapter = new FeaturedProdAdapter(context, loader);
		adapter.setListView(listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 加载中/失败的底栏不是物品
				if (view instanceof DGLoading) {
					return;
				}
				ItemRecommendTO to = loader.getItem(position);
				// 详情页只凭 gameId(即物品id) 自己加载物品
				Intent intent = new Intent(context, GameItemDetailActvity.class);
				intent.putExtra("gameId", String.valueOf(to.id));
				intent.putExtra("gameName", to.title);
				context.startActivity(intent);
			}
		});
		loader.startLoadItems();
	}
}
