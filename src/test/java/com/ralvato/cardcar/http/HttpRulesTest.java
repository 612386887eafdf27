/*
 * Checks how answers from the backend reach an HttpCallback through BasePresenter.request. The
 * request helper stores what the callback receives in a Result, and call waits until onFinish sets
 * done before reading it. One test sends good bodies and bad bodies and checks the unwrapped data,
 * or the message and code. The other detaches the presenter while its request is still outstanding
 * and expects the callback to receive nothing.
 */
package com.ralvato.cardcar.http;

import com.ralvato.cardcar.AppTestCase;
import com.ralvato.cardcar.base.BasePresenter;
import com.ralvato.cardcar.ui.main.bean.BottomIconBean;
import com.ralvato.cardcar.ui.main.bean.ExamineBean;
import com.ralvato.cardcar.ui.usercenter.bean.CheckPhoneBean;

import org.junit.Test;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The response wrapper (RetrofitClient), RxTransformers' error path and HttpCallback's two error kinds. */
public class HttpRulesTest extends AppTestCase {

    private final ApiService api = RetrofitClient.getApi();

    @Test
    public void answersAreUnwrappedAndErrorsReportMessageAndCode() throws Exception {
        // "data":"" becomes an empty object, not a parse failure
        ExamineBean examine = (ExamineBean) call(api.getAndroidParams(json("{\"channel\":\"nochannel\"}"))).data;
        assertNull(examine.review);
        List<?> tabs = (List<?>) call(api.queryBottomIcon(json("{\"appType\":\"1\"}"))).data;
        assertEquals(5, tabs.size());
        assertTrue(tabs.get(0) instanceof BottomIconBean);
        CheckPhoneBean check = (CheckPhoneBean) call(api.checkPhoneNum(json("{\"phoneNum\":\"13711000099\"}"))).data;
        assertEquals("0", check.onlyType);

        // An empty phone number makes the backend fail checkPhoneNum with returnCode 4001 and its
        // own message, and onError receives both unchanged.
        Result refused = call(api.checkPhoneNum(json("{\"phoneNum\":\"\"}")));
        assertEquals("请输入手机号", refused.message);
        assertEquals(4001, refused.code);
        // A body that is not JSON makes the server answer with a plain-text 500 instead of a
        // wrapped reply. The callback reports that as HttpCallback.NETWORK_ERROR with code -1, and
        // onSuccess never runs.
        Result broken = call(api.checkPhoneNum(json("not json")));
        assertEquals(HttpCallback.NETWORK_ERROR, broken.message);
        assertEquals(-1, broken.code);
        assertNull(broken.data);
    }

    @Test
    public void aDetachedPresenterGetsNoAnswer() throws Exception {
        Result result = new Result();
        BasePresenter presenter = request(api.queryBottomIcon(json("{\"appType\":\"1\"}")), result);
        // The detach happens before settle, so the answer arrives only after the presenter has let
        // go.
        presenter.detach();
        settle();
        assertNull(result.data);
        assertNull(result.message);
    }

    private static class Result {
        Object data;
        String message;
        int code;
        /**
         * This field is volatile so that the waitFor polling in call sees the write that onFinish
         * makes on the thread delivering the answer.
         */
        volatile boolean done;
    }

    /**
     * Returns only once onFinish has run, so the Result then holds either data, or a message and a
     * code.
     */
    private Result call(Observable<?> observable) throws Exception {
        Result result = new Result();
        request(observable, result);
        waitFor("the answer", () -> result.done);
        return result;
    }

    /**
     * Hands back the presenter so that a caller can detach it while the request is still in
     * flight.
     */
    private static BasePresenter request(Observable<?> observable, Result result) {
        BasePresenter presenter = new BasePresenter() {
        };
        presenter.request(observable, new HttpCallback<Object>() {
            @Override
            protected void onSuccess(Object o) {
                result.data = o;
            }

            @Override
            protected void onError(String msg, int code) {
                result.message = msg;
                result.code = code;
            }

            @Override
            protected void onFinish() {
                result.done = true;
            }
        });
        return presenter;
    }

    /**
     * Every request in these tests is sent as a UTF-8 JSON body, even the deliberately malformed
     * one.
     */
    private static RequestBody json(String json) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }
}
