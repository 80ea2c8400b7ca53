/*
 * Shows the first step: it lists a master's service types and, on a click, copies the chosen type
 * into the activity's shared MasterQuestion before moving to step two. The list comes from the
 * master already held by the activity, or is fetched by the uid argument when that master is not
 * there yet. It casts getActivity() to MasterChatActivity, so it only works when hosted by that
 * activity.
 */
package com.galbedex.qince.views;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.dao.entity.MasterQuestion;
import com.galbedex.base.dao.entity.SmMasterType;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.http.ListResponseCallback;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.qince.R;
import com.galbedex.qince.master.MasterServiceAdapter;
import com.galbedex.qince.service.ManagerRegistry;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

public class MasterChatFirstFragment extends BaseFragment {
    List<SmMasterType> smMasterTypeList;
    RecyclerView masterRv;
    MasterServiceAdapter mServiceAdapter;
    private int uid;
    private MasterQuestion masterQuestion;

    @Override
    public int getLayoutID() {
        return R.layout.fragment_chat_with_master_first;
    }

    private SmMasterType selectedType;
    @Override
    protected void initViewsAndEvents(View view) {
        // The key is absent when no type was preselected, giving null, which is passed on to
        // setPendingItem as is.
        selectedType = (SmMasterType) getArguments().getSerializable("selectedType");
        masterRv = (RecyclerView) view.findViewById(R.id.master_rv);
        mServiceAdapter = new MasterServiceAdapter((BaseActivity) getActivity());
        mServiceAdapter.unShowFooterView();
        mServiceAdapter.setPendingItem(selectedType);
        mServiceAdapter.setItemClickListener(new BaseRVAdapter.OnRvItemClickListener() {
            @Override
            public void onClick(RecyclerView.ViewHolder vh, int position) {
                // The click stores the type's stid, price, big image and title in the shared
                // question and gives the activity the whole item.
                mServiceAdapter.setTargetPosition(position);
                SmMasterType item = mServiceAdapter.getData().get(position);
                masterQuestion.setStid(item.getStid());
                masterQuestion.setPrice(item.getPrice());
                masterQuestion.setTypeimg(item.getBigimg());
                masterQuestion.setTypename(item.getTitle());
                ((MasterChatActivity)getActivity()).setMasterType(item);
                // The move to step two is posted on the RecyclerView 100 ms after the click.
                masterRv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((MasterChatActivity)getActivity()).onFragmentChanged(1);
                    }
                },100);
            }
        });
        masterRv.setAdapter(mServiceAdapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        masterRv.setLayoutManager(mLayoutManager);
        uid = getArguments().getInt("uid");
        // The click listener reads this field when a click happens, so assigning it after the
        // listener is set still takes effect.
        masterQuestion = ((MasterChatActivity)getActivity()).getMasterQuestion();
        UserSystem masterUser = ((MasterChatActivity)getActivity()).getMasterUser();
        // The activity's master may still be loading, in which case its list is not yet available
        // and the types are fetched by uid instead.
        if(masterUser!=null){
            smMasterTypeList = masterUser.getSmMasterTypeList();
            mServiceAdapter.addDataList(smMasterTypeList);
        }else {
            // The TypeToken subclass keeps the generic List<SmMasterType> type, which erasure
            // would otherwise lose, so the callback can parse the reply into a typed list.
            ManagerRegistry.getInstance().getMasterType(uid, new ListResponseCallback<SmMasterType>(this,new TypeToken<List<SmMasterType>>(){}.getType()) {

                @Override
                public void _onResponse(Call yCall, List<SmMasterType> list) throws IOException {
                    mServiceAdapter.addDataList(list);
                }
            });
        }
    }
}
