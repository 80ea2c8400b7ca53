/*
 * Drives a question-detail screen: it loads the question and its replies and sends the user's
 * actions on a reply (reward, like, accept, praise, evaluate, add or remove a favorite) to the
 * server, reporting outcomes to an AskReplyListView. Two callback styles are used:
 * ResultUICallback handlers with onNext/onError for getModeImpl and getPostModelImpl calls, and
 * ApiCallback or ListResponseCallback handlers with _onResponse/_onFailure for the manager
 * objects. Several actions count only the string "1" as success and send anything else to their
 * own error handling. View calls are guarded by a getView() null check, because replies can arrive
 * after the screen is gone.
 */
package com.galbedex.sm.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.galbedex.base.BaseConfig;
import com.galbedex.base.dao.entity.MasterEvaluation;
import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.dao.entity.SmAskReplyJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.ApiCallback;
import com.galbedex.base.net.http.HttpHelper;
import com.galbedex.base.net.http.ListResponseCallback;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.presenter.BasePresenter;
import com.galbedex.sm.ui.view.AskReplyListView;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ReplyPresenter extends BasePresenter<AskReplyListView> {

    public void loadStarsignTarotDetail(final int appUserId, int tqId) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("appuserId", String.valueOf(appUserId));
        params.put("smAskQuestionId", String.valueOf(tqId));
        // isShowImg is always sent as 1; appUserId and tqId are also passed to the call directly,
        // beside the map.
        params.put("isShowImg", String.valueOf(1));
        NetManagers.getModeImpl().getStarsignTarotDetailAndReplys(params, appUserId, tqId,
                new ResultUICallback(getView()) {
                    @Override
                    public void onNext(Object data) {
                        handleDetail((SmAskQuestionJson) data);
                    }

                    public void handleDetail(SmAskQuestionJson data) {
                        // The question is passed to the view without its own null check.
                        if (ReplyPresenter.this.getView() != null) {
                            ReplyPresenter.this.getView().showQuestion(data);
                        }


                    }
                });
    }

    public void loadReplies(Context context, int appUserId, int tqId, final int page) {
        Map<String, String> params = HttpHelper.buildCommonParams();

        params.put("appuserId", String.valueOf(appUserId));
        params.put("smAskQuestionId", String.valueOf(tqId));
        params.put("page", String.valueOf(page));
        // The anonymous TypeToken keeps the generic List<SmAskReplyJson> type, which erasure would
        // otherwise drop, so the callback can parse the body into reply objects.
        NetManagers.getStarsignTarotManager().request3Ints(context, appUserId, tqId, page, new ListResponseCallback<SmAskReplyJson>(getView(), new TypeToken<List<SmAskReplyJson>>() {
        }.getType()) {
            @Override
            public void _onResponse(Call call, List<SmAskReplyJson> data) throws IOException {
                if (ReplyPresenter.this.getView() != null) ReplyPresenter.this.getView().showReplyList(data);
            }

            @Override
            public void _onFailure(Call call, Throwable t) {
                super._onFailure(call, t);
                // Only a JSON parse failure becomes showReplyList(null), letting the view treat an
                // unparseable body like no result; other failures get only the base handling.
                if (t instanceof JsonSyntaxException) {
                    if (ReplyPresenter.this.getView() != null) {
                        ReplyPresenter.this.getView().showReplyList(null);
                    }
                }
            }
        }.unShowDefaultMessage());
    }


    public void rewardReply(final Context context, UserSystem userSystem, SmAskReplyJson askReplyJson, int score) {
        NetManagers.getPostModelImpl().dsUser(userSystem, askReplyJson, score, new ResultUICallback(getView()) {
            @Override
            public void onNext(Object data) {
                handleRewardResult((String) data);
            }

            public void handleRewardResult(String data) {
                // "1" means the reward went through. A broadcast tells other screens the user's
                // value changed, then the view is set refreshing.
                if (!TextUtils.isEmpty(data) && "1".equals(data)) {
                    BaseConfig.sendUserValueChangeBroadcast(context);
                    if (ReplyPresenter.this.getView() != null) {
                        ReplyPresenter.this.getView().setRefreshing(true);
                    }
                } else {
                    // Any other reply, empty included, goes through this callback's onError below,
                    // so the view's refreshing state is reset to false.
                    onError(new Throwable("打赏没成功,请重试下"));
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (ReplyPresenter.this.getView() != null) {
                    ReplyPresenter.this.getView().setRefreshing(false);
                }
            }
        });


    }


    public void likeReply(Context context, int appUserId, int replyId) {
        NetManagers.getStarsignTarotManager().deleteRequest(context, appUserId, replyId, new ApiCallback<String>(getView()) {
            @Override
            public void _onResponse(Call call, String data) throws IOException {
                // The like goes out through the manager's deleteRequest with the user and reply
                // ids.
                handleLikeResult(call, (String) data);
            }


            public void handleLikeResult(Call call, String data) throws IOException {
                // Any non-empty body counts as success and is shown as toast text; an empty body
                // goes to _onFailure with a null call.
                if (!TextUtils.isEmpty(data)) {
                    if (ReplyPresenter.this.getView() != null) {
                        ReplyPresenter.this.getView().showToast(data);
                    }
                } else {
                    _onFailure(null, new Throwable("赞失败,请重试!"));
                }

            }
        });

    }

    public void acceptReply2(final Context context, int appUserId, int replyId, UserSystem userSystem, final SmAskReplyJson data) {
        NetManagers.getModeImpl().acceptReply(String.valueOf(appUserId), replyId, userSystem, new ResultUICallback(getView()) {
            @Override
            public void onNext(Object datat) {
                handleAcceptResult((String) datat);
            }

            public void handleAcceptResult(String datat) {
                // Only "1" counts as accepted. The view is then given the reply object the caller
                // passed in, not the server's body.
                if (!TextUtils.isEmpty(datat) && "1".equals(datat)) {
                    BaseConfig.sendAcceptSucBroadcast(context);
                    if (ReplyPresenter.this.getView() != null) {
                        ReplyPresenter.this.getView().showReply(data, true);
                    }

                } else {
                    onError(new Throwable("采纳失败"));
                }

            }

            @Override
            public void onError(Throwable e) {
                // Network errors and a non-"1" answer both end here and call showReply(data,
                // false).
                super.onError(e);
                if (ReplyPresenter.this.getView() != null) {
                    ReplyPresenter.this.getView().showReply(data, false);
                }
            }
        });
    }

    public void praiseReply(String id, UserSystem userSystem, final SmAskReplyJson reply, final int position) {
        // This callback is created without a view argument.
        NetManagers.getModeImpl().czReply(id, userSystem, new ResultUICallback() {
            @Override
            public void onNext(Object data) {
                handlePraiseResult((String) data);

            }

            public void handlePraiseResult(String data) {
                // Any non-empty body is success; it is passed on with the reply and its list
                // position, so the view can update that row.
                if (!TextUtils.isEmpty(data)) {
                    if (ReplyPresenter.this.getView() != null) {
                        ReplyPresenter.this.getView().showReplyResult(true, data, reply, position);
                    }
                } else {
                    onError(new Throwable("称赞失败"));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (ReplyPresenter.this.getView() != null) {
                    // Failure keeps the same reply and position, so the view can restore that row.
                    ReplyPresenter.this.getView().showReplyResult(false, null, reply, position);
                }
            }

        }.unShowDefaultMessage());
    }

    public void submitEvaluation(final Context context, MasterEvaluation masterEvaluation, final boolean showResult) {
        // The MasterEvaluation fields are unpacked in the order addMasterAppraise takes them.
        NetManagers.getPostModelImpl().addMasterAppraise(masterEvaluation.getMa_level(), masterEvaluation.getMa_content(), masterEvaluation.getSmAskQuestionId(), masterEvaluation.getMaster_UserId(), masterEvaluation.getReply_id(), masterEvaluation.getReply_userId(), masterEvaluation.getIsDefault(), new ResultUICallback(getView()) {
            @Override
            public void onNext(Object data) {
                handleEvaluationResult((String) data);

            }

            public void handleEvaluationResult(String data) {
                // With showResult false the request still runs, but neither outcome is shown.
                if (showResult) {
                    if (!TextUtils.isEmpty(data) && "1".equals(data)) {
                        Toast.makeText(context, "评价成功！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "评价失败,请重试!", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
    }

    public void addFavorite(Context context, int appUserId, int tqId, int replyId) {
        NetManagers.getMyFavoriteManager().request3Ints(context, appUserId, tqId, replyId, new ApiCallback<String>(getView()) {


            @Override
            public void _onResponse(Call call, String data) throws IOException {
                handleFavoriteAdded(call, (String) data);
            }

            public void handleFavoriteAdded(Call call, String data) throws IOException {
                if (!TextUtils.isEmpty(data)) {
                    // Either "0" or "1" clears the view's replies; any other non-empty body is
                    // ignored without a message.
                    if ("0".equals(data) || "1".equals(data)) {
                        if (ReplyPresenter.this.getView() != null) {
                            ReplyPresenter.this.getView().clearReplies();
                        }
                    }
                } else {
                    _onFailure(null, new Throwable("收藏失败,请重试!"));

                }

            }


        });
    }

    public void removeFavorite(final Context context, int appUserId, int smAskQuestionId, int smAskReplyId) {
        // The question id is sent as a string here, unlike addFavorite.
        NetManagers.getMyFavoriteManager().requestWithString(context, appUserId, String.valueOf(smAskQuestionId), smAskReplyId, new ApiCallback<String>(getView()) {
            @Override
            public void _onResponse(Call call, String data) throws IOException {
                handleFavoriteRemoved(call, (String) data);
            }


            public void handleFavoriteRemoved(Call call, String data) throws IOException {
                // Only "1" hides the loading state; any other reply shows a toast on the captured
                // context.
                if (!TextUtils.isEmpty(data) && "1".equals(data)) {
                    if (ReplyPresenter.this.getView() != null) {
                        ReplyPresenter.this.getView().hideLoading();
                    }
                } else {
                    Toast.makeText(context, "取消收藏失败!", Toast.LENGTH_SHORT).show();
                }
            }


        });
    }

}
