/*
 * Shows a full-screen, transparent-status-bar picker of ask types from UserSessionManager in a
 * three-column grid. Tapping a type sends a logged-out user to login. For a logged-in user it
 * opens QuesAskActivity with that type and closes the picker. Both the cancel icon and back close
 * it with a fade.
 */
package com.galbedex.sm.ui.views.ques;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.MainAskTypeJson;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;
import com.umeng.analytics.MobclickAgent;

public class QuesAskTypeSelectActivity extends BaseActivity {
	ImageView        cancelButton;
	RecyclerView     typeRecycler;

	@Override public int getStatusBarColor() {
		return Color.TRANSPARENT;
	}

	@Override public boolean getStatusBarLightMode() {
		return true;
	}

	@Override public boolean getStatusBarTranslucent() {
		return true;
	}

	@Override public int getLayoutId() {
		return R.layout.activity_ask_select_type;
	}

	@Override protected void initViewsAndEvents() {
		cancelButton = (ImageView) findViewById(R.id.dialog_ques_ask_cancel);
		typeRecycler = (RecyclerView) findViewById(R.id.dialog_ques_ask_type_rv);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				onBackPressed();
			}
		});
		TypeAdapter adapter = new TypeAdapter(this);
		typeRecycler.setHasFixedSize(true);
		typeRecycler.setLayoutManager(new GridLayoutManager(this, 3));
		typeRecycler.setAdapter(adapter);
		// The list comes from the session manager, and the adapter is attached before the data is
		// added.
		adapter.addDataList(UserSessionManager.getInstance().getMainAskTypeList());
	}

	@Override public void onBackPressed() {
		super.onBackPressed();
		// Applied right after the finish that super.onBackPressed performs, so closing uses the
		// fade animation instead of the default one.
		overridePendingTransition(R.anim.ask_fade_in,R.anim.ask_fade_out);
	}

	class TypeAdapter extends BaseRVAdapter<MainAskTypeJson> {
		Activity      activity;

		public TypeAdapter(Activity activity) {
			this.activity = activity;
			unShowFooterView();
		}

		@Override protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.activity_ask_select_type_item, parent, false);
			return new SparseArrayViewHolder(view);
		}

		@Override protected void onBindItemViewHolder(RecyclerView.ViewHolder baseHolder, int position, int realPosition) {
			final MainAskTypeJson item = (MainAskTypeJson) getData().get(position);
			SparseArrayViewHolder holder = (SparseArrayViewHolder) baseHolder;
			ImageView typeImage = (ImageView) holder.getView(R.id.select_type_item_iv);
			TextView typeName = (TextView) holder.getView(R.id.select_type_item_tv);
			typeName.setText(item.getSmaskquestiontypename());

			// icon_default is the placeholder for the type image.
			ImageLoader.getInstance().load( activity, item.getBimg(), R.drawable.icon_default, typeImage);

			baseHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					if (QuesAskTypeSelectActivity.this.getLoginUser() == null) {
						ActivityRoute.goToLoginActivity(activity);
					} else {
						// The event is recorded only for logged-in selections, before the ask
						// screen opens.
						MobclickAgent.onEvent(activity,"ask_first_from_main");
						Intent intent = new Intent(activity, QuesAskActivity.class);
						// QuesAskActivity reads this back with getSerializableExtra under the same
						// key when no draft is passed.
						intent.putExtra(QuesAskActivity.ASK_TYPE_EXTRA, item);
						QuesAskTypeSelectActivity.this.startActivity(intent);
						// Finishing here means back from the ask screen does not return to the
						// picker.
						QuesAskTypeSelectActivity.this.finish();
					}
				}
			});
		}
	}
}
