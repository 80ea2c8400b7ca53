/*
 * Search screen that runs a keyword search in one of six categories and shows the results as a
 * fragment inside a container. The category index decides which result fragment is built. It
 * starts from the injected "type" extra and can change through the dropdown popup or
 * setSearchType. The editor action, the search icon, a category change while the box has text, and
 * setSearchType each build a new result fragment with the trimmed keyword in its "key" argument.
 */
package com.galbedex.sm.ui.views.home;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.comment.util.AppEnvUtil;
import com.galbedex.comment.util.DensityUtil;
import com.galbedex.sm.R;

public class SearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    LinearLayout termLayout;
    FrameLayout resultContainer;
    ImageView searchImage;
    EditText searchEdit;
    ImageView dropdownImage;
    TextView termText;
    /**
     * Index into terms and into the switch in loadResultFragment; both depend on it staying within
     * 0..5.
     */
    private int termIndex = 2;
    private PopupWindow termPopup;
    private TermAdapter2 adapter;
    /**
     * The order must match loadResultFragment's cases, the popup rows, and the indexes passed in
     * as "type".
     */
    private String[] terms = {"全部", "用户名", "大师", "资讯", "自测", "悬赏"};
    private String keyword;

    @InjectParam(key = "type")
    String searchType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initViewsAndEvents() {
        // Must run before searchType is read below.
        Router.injectParams(this);
        termLayout = (LinearLayout) findViewById(R.id.public_search_term_linear);
        this.resultContainer = (FrameLayout) findViewById(R.id.search_result_content);
        this.searchImage = (ImageView) findViewById(R.id.terms_search_img);
        this.searchEdit = (EditText) findViewById(R.id.terms_search_edit);
        this.dropdownImage = (ImageView) findViewById(R.id.dropdown_img);
        this.termText = (TextView) findViewById(R.id.public_search_term_txt);
        setToolBarTitle("搜索");

        // Converts the injected string to an index, passing 2 (the field's starting value) as the
        // fallback argument; the label is set from it right away.
        termIndex = StringUtils.integerValueOf(searchType, 2);
        termText.setText(terms[termIndex]);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action runs the search, even with an empty keyword; returning false
                // leaves the action unconsumed.
                keyword = v.getText().toString().trim();
                loadResultFragment();
                return false;
            }
        });
        bindClickListeners();
    }

    private void loadResultFragment() {
        Fragment fragmet = null;
        Bundle bundle = new Bundle();
        bundle.putString("key", keyword);
        // Each index maps to its own fragment class; the default case covers any index outside
        // 0..5.
        switch (termIndex) {
            case 0:
                fragmet = new OverallSituationFragment();
                break;
            case 1:
                fragmet = new UserSearchFragment();
                break;
            case 2:
                fragmet = new SearchUserFragment();
                break;
            case 3:
                fragmet = new SearchInformationFragment();
                break;
            case 4:
                fragmet = new QuestionSearchFragment();
                break;
            case 5:
                fragmet = new SearchQuestionFragment();
                break;
            default:
                fragmet = new OverallSituationFragment();
                break;
        }
        fragmet.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace removes the previous result fragment, so only the latest search is shown.
        ft.replace(R.id.search_result_content, fragmet);
        ft.commit();
        AppEnvUtil.hideKeyboard(searchEdit);
    }

    private void bindClickListeners() {
        termLayout.setOnClickListener(this);
        searchImage.setOnClickListener(this);
    }

    /**
     * Switches the category and searches at once, even with no keyword yet. It creates the adapter
     * if the popup was never opened, so the checked state is ready whenever the popup is shown.
     */
    public void setSearchType(int term) {
        this.termIndex = term;
        if (adapter == null) {
            adapter = new TermAdapter2();
        }
        adapter.setChecked(term);
        adapter.notifyDataSetChanged();
        termText.setText(terms[term]);
        if (getLoadingViewManager() != null) {
            getLoadingViewManager().loading();
        }
        loadResultFragment();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.public_search_term_linear:
                showTermPopup();
                break;
            case R.id.terms_search_img:
                keyword = searchEdit.getText().toString().trim();
                //隐藏键盘
                AppEnvUtil.hideKeyboard(searchEdit);
                loadResultFragment();
                break;
        }
    }

    private void showTermPopup() {
        View temp = LayoutInflater.from(this).inflate(R.layout.search_popup, null);
        // Width is 120 dp converted to pixels by density; being focusable lets outside taps
        // dismiss it, which also needs the background drawable set next.
        termPopup = new PopupWindow(temp, (int) (DensityUtil.getDensity(this) * 120), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        termPopup.setBackgroundDrawable(new ColorDrawable());
        termPopup.setOutsideTouchable(true);
        termPopup.setFocusable(true);
        ListView listView = (ListView) temp.findViewById(R.id.term_list);
        // A new adapter is built each time the popup opens, marked with the current index.
        adapter = new TermAdapter2();
        adapter.setChecked(termIndex);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Shifts the popup 54 dp to the left and 4 px down from the dropdown icon.
        termPopup.showAsDropDown(dropdownImage, -(int) (DensityUtil.getDensity(this) * 54), 4);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The row position is used directly as the term index, which holds because the adapter
        // lists terms in their array order.
        termIndex = arg2;
        adapter.setChecked(arg2);
        adapter.notifyDataSetChanged();
        if (termPopup != null) {
            termPopup.dismiss();
            termPopup = null;
        }
        termText.setText(terms[termIndex]);
        keyword = searchEdit.getText().toString().trim();
        // A category change searches again only when the box has text; otherwise only the label
        // changes.
        if (!TextUtils.isEmpty(keyword)) {
            loadResultFragment();
        }
    }

    private class TermAdapter2 extends BaseAdapter {

        private LayoutInflater inflater = LayoutInflater.from(SearchActivity.this);
        private ViewHolder holder;
        /**
         * Checked flag for each row; setChecked fills every index from 0 to 5, and getView unboxes
         * the flag, so setChecked must run before the list is drawn.
         */
        private ArrayMap<Integer, Boolean> checkedStates = new ArrayMap<Integer, Boolean>();

        public TermAdapter2() {
        }

        /**
         * Exactly one index becomes true; a pos outside 0..5 leaves every flag false.
         */
        public void setChecked(int pos) {
            for (int i = 0; i < terms.length; i++) {
                if (pos == i) {
                    checkedStates.put(i, true);
                } else {
                    checkedStates.put(i, false);
                }
            }
        }

        @Override
        public int getCount() {
            return terms.length;
        }

        @Override
        public Object getItem(int position) {
            return getTermText(position);
        }

        public String getTermText(int position) {
            return terms[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: the holder is made once for each inflated view and read back from
            // its tag afterwards.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.terms_popup_item, null);
                holder = new ViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.item_choice_txt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleText.setText(getTermText(position));
            // The checked row is drawn in red and the others in grey.
            if (checkedStates.get(position)) {
                holder.titleText.setTextColor(Color.parseColor("#ea6767"));
            } else {
                holder.titleText.setTextColor(Color.parseColor("#6c6c6c"));
            }
            return convertView;
        }

        private class ViewHolder {
            TextView titleText;
        }
    }
}
