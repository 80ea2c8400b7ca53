/*
 * Tests RetrofitManager.rxTransformer, which turns a raw response body into the requested type.
 * With code 1 it unwraps content, which can be JSON, a plain string, or the whole envelope when
 * ReturnJson is asked for. Code 0 becomes ReturnJsonCodeException carrying content as its message,
 * and a body that is not an envelope fails with a no-data message.
 */
package com.galbedex.base.net;

import android.os.Looper;

import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.dao.entity.SmShare;
import com.galbedex.base.net.retrofit.RetrofitManager;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Type;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** RetrofitManager's transformer: the ReturnJson envelope and the errors it gives. */
@RunWith(RobolectricTestRunner.class)
public class RetrofitManagerTest {

    /**
     * Waits for a result by polling up to 500 times, 10 ms apart, idling the Robolectric main
     * looper each round so any work posted to it runs. After about five seconds the observer is
     * returned even if it is still empty.
     */
    private static <D> TestObserver<D> parse(String body, Type type) throws InterruptedException {
        TestObserver<D> observer = Observable.just(body)
                .compose(RetrofitManager.<D>rxTransformer(null, type))
                .test();
        for (int i = 0; i < 500 && observer.valueCount() == 0 && observer.errorCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return observer;
    }

    @Test
    public void unwrapsTheEnvelopeIntoTheAskedType() throws Exception {
        // content is a JSON string inside the envelope, hence the double escaping; it is parsed a
        // second time into SmShare.
        TestObserver<SmShare> share = parse("{\"code\":1,\"content\":\"{\\\"title\\\":\\\"分享\\\",\\\"url\\\":\\\"u\\\"}\"}", SmShare.class);
        share.assertNoErrors();
        assertEquals("分享", share.values().get(0).getTitle());

        TestObserver<String> text = parse("{\"code\":1,\"content\":\"正文\"}", String.class);
        text.assertValue("正文");

        // Asking for ReturnJson yields the envelope itself rather than its content.
        TestObserver<ReturnJson> whole = parse("{\"code\":1,\"content\":\"x\"}", ReturnJson.class);
        assertEquals(1, whole.values().get(0).getCode());
    }

    @Test
    public void codeZeroAndEmptyAnswersBecomeReturnJsonCodeException() throws Exception {
        parse("{\"code\":0,\"content\":\"余额不足\"}", SmShare.class)
                .assertError(ReturnJsonCodeException.class).assertErrorMessage("余额不足");
        parse("{\"code\":0,\"content\":\"未登录\"}", ReturnJson.class)
                .assertError(ReturnJsonCodeException.class).assertErrorMessage("未登录");
        // A bare number and non-JSON text both fail with the same no-data message.
        parse("1", SmShare.class).assertErrorMessage("没有数据");
        parse("not json", SmShare.class).assertErrorMessage("没有数据");
    }
}
