/*
 * Serializable bean carrying one record: an Integer key, a Short random id, a matching message,
 * four output strings for voice, text, video and image, an answering user id and an output message
 * tag. Every field is a nullable wrapper or String with a plain getter and setter, so a value that
 * was never set reads back as null. getId and getFirstKeyColumnName expose the key by value and by
 * field name, so generic code can find the key without knowing this class.
 */
package com.galbedex.base.dao.json.bean;

import java.io.Serializable;

public class SmSelfTestingValuesJson implements Serializable {
    /**
     * Fixed stream version id; changing it makes instances serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 5332345083279541L;

    /**
     * Primary key, returned by both getSmSelfTestingValuesId and getId.
     */
    protected Integer smSelfTestingValuesId;

    /**
     * Short wrapper, so values are limited to -32768..32767 and may be null.
     */
    protected Short randomId;

    protected String matchingMsg;

    protected String outVoice;

    protected String outMsg;

    protected String outVideo;

    protected String outImg;

    protected Integer answerUserId;

    protected String outMsgTag;

    /**
     * 获取smSelfTestingValuesId
     * @return smSelfTestingValuesId
     */
    public Integer getSmSelfTestingValuesId() {
        return smSelfTestingValuesId;
    }

    /**
     * 获取serialVersionUID
     * @return serialVersionUID
     */
    public static long getSerialVersionUID() {
        // Static accessor for the serialization constant; it does not depend on any instance.
        return serialVersionUID;
    }

    /**
     * 设置smSelfTestingValuesId
     * @param smSelfTestingValuesId
     */
    public void setSmSelfTestingValuesId(Integer smSelfTestingValuesId) {
        this.smSelfTestingValuesId = smSelfTestingValuesId;
    }

    /**
     * 获取randomId
     * @return randomId
     */
    public Short getRandomId() {
        return randomId;
    }

    /**
     * 设置randomId
     * @param randomId
     */
    public void setRandomId(Short randomId) {
        this.randomId = randomId;
    }

    /**
     * 获取matchingMsg
     * @return matchingMsg
     */
    public String getMatchingMsg() {
        return matchingMsg;
    }

    /**
     * 设置matchingMsg
     * @param matchingMsg
     */
    public void setMatchingMsg(String matchingMsg) {
        this.matchingMsg = matchingMsg;
    }

    /**
     * 获取outVoice
     * @return outVoice
     */
    public String getOutVoice() {
        return outVoice;
    }

    /**
     * 设置outVoice
     * @param outVoice
     */
    public void setOutVoice(String outVoice) {
        this.outVoice = outVoice;
    }

    /**
     * 获取outMsg
     * @return outMsg
     */
    public String getOutMsg() {
        return outMsg;
    }

    /**
     * 设置outMsg
     * @param outMsg
     */
    public void setOutMsg(String outMsg) {
        this.outMsg = outMsg;
    }

    /**
     * 获取outVideo
     * @return outVideo
     */
    public String getOutVideo() {
        return outVideo;
    }

    /**
     * 设置outVideo
     * @param outVideo
     */
    public void setOutVideo(String outVideo) {
        this.outVideo = outVideo;
    }

    /**
     * 获取outImg
     * @return outImg
     */
    public String getOutImg() {
        return outImg;
    }

    /**
     * 设置outImg
     * @param outImg
     */
    public void setOutImg(String outImg) {
        this.outImg = outImg;
    }

    /**
     * 获取answerUserId
     * @return answerUserId
     */
    public Integer getAnswerUserId() {
        return answerUserId;
    }

    /**
     * 设置answerUserId
     * @param answerUserId
     */
    public void setAnswerUserId(Integer answerUserId) {
        this.answerUserId = answerUserId;
    }

    public String getFirstKeyColumnName() {
        // The literal must equal the key field's name; renaming smSelfTestingValuesId without
        // updating it leaves this string naming a field that no longer exists.
        return "smSelfTestingValuesId";
    }

    public Integer getId() {
        // Same value as getSmSelfTestingValuesId; null until the key is set.
        return smSelfTestingValuesId;
    }

    /**
     * 获取outMsgTag
     * @return outMsgTag
     */
    public String getOutMsgTag() {
        return outMsgTag;
    }

    /**
     * 设置outMsgTag
     * @param outMsgTag
     */
    public void setOutMsgTag(String outMsgTag) {
        this.outMsgTag = outMsgTag;
    }
}
