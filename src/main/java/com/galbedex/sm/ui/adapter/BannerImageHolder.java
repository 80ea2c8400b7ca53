/*
 * Supplies banner pages through the convenientbanner library's Holder interface: createView builds
 * one center-cropped ImageView and keeps it in a field, and UpdateUI then binds an Smmaintip to
 * that same view, so createView must run before UpdateUI. Binding loads the item's full or
 * thumbnail image and attaches a click listener. The listener picks a target screen from the
 * item's mid value and passes the question id under a key that depends on that target.
 */
package com.galbedex.sm.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.galbedex.base.BaseConfig;
import com.galbedex.base.dao.entity.Smmaintip;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.sm.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 加载网络图片的Holder
 */
public class BannerImageHolder implements Holder<Smmaintip>
{
	/**
	 * Holds the view made by the latest createView(Context), so one holder instance serves one view.
	 */
	private ImageView imageView;
	/**
	 * Serves as the starting point for every route on click and as the context for image loading,
	 * instead of the Context passed to the Holder methods.
	 */
	private Activity activity;
	/**
	 * Fixed per holder: true loads getTimgurl, false loads getImgurl.
	 */
	private boolean useThumbnail;

	public BannerImageHolder(Activity activity)
	{
		// Defaults to full-size images.
		this(activity, false);
	}

	public BannerImageHolder(Activity activity, boolean useThumbnail)
	{
		this.activity = activity;
		this.useThumbnail = useThumbnail;
	}

	@Override
	public View createView(Context context)
	{
		// 你可以通过layout文件来创建，也可以用代码创建，不一定是ImageView
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageView;
	}

	@Override
	public void UpdateUI(Context context, int i, final Smmaintip item)
	{
		// A fresh listener is set on each bind, replacing the previous one, so a reused view
		// routes for the item bound last; item is final so the anonymous class can read it.
		imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Mid values 0, 1 and 2 all open the test detail screen and differ only in the
				// kind sent, which is mid plus 10 in these three cases, e.g. mid 1 sends kind
				// "11".
				if (item.getMid() != null && item.getMid() == 0)
				{
					Map<String, String> mapData = new HashMap<String, String>();
					mapData.put("stId", String.valueOf(item.getQuestionid()));
					mapData.put("kind", String.valueOf(10));
					ActivityRoute.startActivity(activity, BaseConfig.ActivityRouterConfig.ACTIVITY_TEST_DETAIL,
							mapData, false, 0);
				}
				else if (item.getMid() != null && item.getMid() == 1)
				{
					Map<String, String> mapData = new HashMap<String, String>();
					mapData.put("stId", String.valueOf(item.getQuestionid()));
					mapData.put("kind", String.valueOf(11));
					ActivityRoute.startActivity(activity, BaseConfig.ActivityRouterConfig.ACTIVITY_TEST_DETAIL,
							mapData, false, 0);
				}
				else if (item.getMid() != null && item.getMid() == 2)
				{
					Map<String, String> mapData = new HashMap<String, String>();
					mapData.put("stId", String.valueOf(item.getQuestionid()));
					mapData.put("kind", String.valueOf(12));
					ActivityRoute.startActivity(activity, BaseConfig.ActivityRouterConfig.ACTIVITY_TEST_DETAIL,
							mapData, false, 0);
				}
				else if (item.getMid() != null && item.getMid() == 3)
				{// 3:支付
					Map<String, String> mapData = new HashMap<String, String>();
					// The pay screen takes the question id under payid rather than stId.
					mapData.put("payid", String.valueOf(item.getQuestionid()));
					ActivityRoute.startActivity(activity, BaseConfig.ActivityRouterConfig.ACTIVITY_TEST_PAY_INPUT,
							mapData, false, 0);
				}
				else if (item.getMid() != null && item.getMid() == 4)
				{// 4:问答详情
					Map<String, String> mapData = new HashMap<String, String>();
					mapData.put("smAskQuestionId", String.valueOf(item.getQuestionid()));
					ActivityRoute.startActivity(activity, BaseConfig.ActivityRouterConfig.ACTIVITY_INFORMAITION,
							mapData, false, 0);
				}
				else if (item.getMid() != null && item.getMid() == 5)
				{// 5:个人中心
					// Passes the question id straight through, with no parameter map.
					ActivityRoute.startUserInfoActivity(activity, item.getQuestionid());
				}
				else
				{
					// A null mid, or any value outside 0 to 5, falls back to a web page built from
					// the item's title and web URI.
					ActivityRoute.startWebViewActivity(activity, item.getTitle(), item.getWeburi(), null, 4);
				}
			}
		});

		// Both branches use the same default drawable as the placeholder while the URL loads.
		if (useThumbnail)
			ImageLoader.getInstance().load(activity, item.getTimgurl(), imageView, R.drawable.icon_default_horizontal);
		else
			ImageLoader.getInstance().load(activity, item.getImgurl(), imageView, R.drawable.icon_default_horizontal);
	}
}
