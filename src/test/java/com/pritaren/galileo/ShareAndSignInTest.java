/*
 * Tests of the SNSShare, WeixinOAuthSDK, TencentOAuthSDK and MeiQia modules as the page calls
 * them. WeChat is absent, so its sign-in and link share fail, and its answer to an image share is
 * fed in through the SDK's channel to WXEntryActivity. QQ is made to look installed by registering
 * its agent activity. QQ's screen is then read from the page's started-for-result intents, and
 * QQ's reply is fed back with receiveResult. MeiQia chat opens with the user info, and its begin
 * and end states reach the page as events.
 */
package com.pritaren.galileo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.pritaren.game.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareAndSignInTest extends AppPage {

    /**
     * fastjson's parse accepts the unquoted keys and single-quoted strings used in these tests.
     */
    private static JSONObject json(String text) {
        return JSONObject.parseObject(text);
    }

    @Test
    public void withoutWeixinSignInFailsAndTheLinkShareFailsOnceTheThumbnailIsLoaded() {
        call("SNSShare", "isWeixinInstalled", "c0");
        assertEquals(false, answer("c0"));
        call("WeixinOAuthSDK", "oauth", "c2");
        assertEquals("failure", answer("c2"));
        call("SNSShare", "shareToWeixin", json("{url:'http://a.example/g/1', title:'Game', desc:'Fun', isQuan:'1', imgURL:'"
                + IMAGE + "'}"), "c1");
        // The link share fails only after the thumbnail has been fetched, once.
        assertEquals("failure", answer("c1"));
        assertEquals(1, received("download.example", "/thumb.png").size());
        // a thumbnail that cannot be loaded: the launcher icon stands in, and the share goes on
        call("SNSShare", "shareToWeixin", json("{url:'http://a.example/g/1', title:'Game', desc:'Fun', isQuan:'0', imgURL:'"
                + "http://download.example/missing.png'}"), "c3");
        assertEquals("failure", answer("c3"));
    }

    @Test
    public void weixinAnswerReachesTheImageShareThroughWXEntryActivity() {
        call("SNSShare", "shareImage", json("{platform:'wxtimeline', type:'network', resource:'" + IMAGE + "'}"), "c1");
        await("image loaded", () -> received("download.example", "/thumb.png").size() == 1);
        settle(5);
        // The image share gives no answer until WeChat replies.
        assertTrue(answers("c1").isEmpty());

        // what WeChat sends back: its answer, through the SDK's channel, to <package>.wxapi.WXEntryActivity
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // A user cancel must reach the page as "isCancelled".
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The command type is put into the bundle beside the response fields that toBundle wrote.
        bundle.putInt("_wxapi_command_type", resp.getType());
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        MMessageActV2.send(app, args);
        // The intent the SDK started is taken and given the wx_token_key extra before
        // WXEntryActivity is built from it.
        Intent fromWeixin = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        assertEquals(WXEntryActivity.class.getName(), fromWeixin.getComponent().getClassName());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeixin).create().get();

        assertEquals("isCancelled", answer("c1"));
        // WXEntryActivity finishes after passing the answer on.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void qqShareWithoutQQFails() {
        call("SNSShare", "shareToQQ", json("{url:'http://a.example/g/1', title:'Game', desc:'Fun', imgURL:'" + IMAGE + "'}"), "c1");
        assertEquals("failure", answer("c1"));
    }

    /** QQ's screen, as the QQ app would answer it. */
    private ShadowActivity.IntentForResult qqAsked() {
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Tencent.QQ_PACKAGE, asked.intent.getComponent().getPackageName());
        return asked;
    }

    private void qqAnswers(ShadowActivity.IntentForResult asked, int result, String response) {
        // A null response sends no data intent, as when QQ is left without an answer.
        Intent data = response == null ? null : new Intent().putExtra("key_response", response);
        shadowOf(page).receiveResult(asked.intent, result, data);
    }

    @Test
    public void qqImageShareIsAnsweredThroughTheActivityResult() {
        // Registering QQ's agent activity makes QQ look installed, so the share asks QQ instead of
        // failing at once.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(Tencent.QQ_PACKAGE, Tencent.QQ_AGENT_ACTIVITY));
        call("SNSShare", "shareImage", json("{platform:'qqzone', type:'local', resource:'/sdcard/shot.png'}"), "c1");
        ShadowActivity.IntentForResult asked = qqAsked();
        assertEquals("/sdcard/shot.png", asked.intent.getStringExtra("imageLocalUrl"));
        // The intent carries the local image path and a cflag of 1.
        assertEquals(1, asked.intent.getIntExtra("cflag", 0));
        qqAnswers(asked, Activity.RESULT_CANCELED, null);
        assertEquals("isCancelled", answer("c1"));
    }

    @Test
    public void qqSignInAnswersTheTokenTheFailureOrTheCancel() {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(Tencent.QQ_PACKAGE, Tencent.QQ_AGENT_ACTIVITY));
        call("TencentOAuthSDK", "oauth", "c1");
        // QQ's access_token, openid and expires_in come back renamed to access_token, sns_id and
        // expire_date.
        qqAnswers(qqAsked(), Activity.RESULT_OK, "{\"access_token\":\"t1\",\"openid\":\"o1\",\"expires_in\":\"7776000\"}");
        Map<String, Object> token = new HashMap<>();
        token.put("access_token", "t1");
        token.put("sns_id", "o1");
        token.put("expire_date", "7776000");
        assertEquals(token, answer("c1"));

        call("TencentOAuthSDK", "oauth", "c2");
        // A reply with no token must answer "oauthfail".
        qqAnswers(qqAsked(), Activity.RESULT_OK, "{\"ret\":100030}");
        assertEquals("oauthfail", answer("c2"));

        call("TencentOAuthSDK", "oauth", "c3");
        qqAnswers(qqAsked(), Activity.RESULT_CANCELED, null);
        assertEquals("isCancelled", answer("c3"));
    }

    @Test
    public void meiqiaChatOpensWithTheUserInfoAndThePageHearsItsStates() {
        call("globalEvent", "addEventListener", "MeiQiaChatStateNotification", "e1");
        call("MeiQia", "showMeiQiaViewControllerWithUserInfo", json("{name:'Ann', tel:'123'}"));
        ShadowActivity.IntentForResult chat = shadowOf(page).getNextStartedActivityForResult();
        // The chat is started for a result with request code 19, and the user info is passed as
        // the clientInfo extra.
        assertEquals(19, chat.requestCode);
        assertEquals("Ann", ((Map<?, ?>) chat.intent.getSerializableExtra("clientInfo")).get("name"));
        // Both sides are turned into JSONObject so they compare equal whatever map type the answer
        // uses.
        assertEquals(json("{state:'begin'}"), json(JSONObject.toJSONString(answer("e1"))));

        shadowOf(page).receiveResult(chat.intent, Activity.RESULT_OK, null);
        // Returning from the chat sends a second event, the "end" state.
        assertEquals(json("{state:'end'}"), json(JSONObject.toJSONString(answers("e1").get(1))));

        call("MeiQia", "getMeiQiaUnreadMsgCount", "c1");
        // With no chat messages the unread count is 0.
        assertEquals(0, answer("c1"));
    }
}
