/*
 * Checks the VIP centre opened from the Me tab for a non-member: the membership text, the crown
 * icon and three plan prices. It then pays for the second plan by Alipay through SelectPayActivity
 * and PaymentActivity. The charge JSON's channel and amount are checked, and the payment
 * activity's result is handed back to the pay screen. Finally the centre is reloaded to confirm
 * the user is still not a member.
 */
package cn.evrivo.tianfutv.module.self;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.pingplusplus.android.PaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.evrivo.tianfutv.AppHost;
import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.module.self.activity.SelectPayActivity;
import cn.evrivo.tianfutv.module.self.activity.VIPCenterActivity;

/**
 * The VIP centre from the Me tab: the membership and its prices, and a plan paid for through the
 * payment stand-in, which never pays.
 */
@RunWith(RobolectricTestRunner.class)
public class VIPCenterActivityTest {

	@Before
	public void setUp() {
		AppHost.setUp();
	}

	private static String text(Activity on, int id) {
		return ((TextView) on.findViewById(id)).getText().toString();
	}

	private static int icon(Activity on, int id) {
		return shadowOf(((ImageView) on.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aPlanIsChargedOnTheServerAndLeftUnpaidSoTheUserStaysANonMember() {
		ActivityController<VIPCenterActivity> controller =
				AppHost.tap(AppHost.meTab("13800000001", "123456"), R.id.vip, VIPCenterActivity.class);
		Activity vip = controller.get();
		// The user's name filling in marks that the membership data has loaded.
		AppHost.waitFor("the membership", () -> "听书的小猫".equals(text(vip, R.id.user_name)));
		assertEquals("尚未开通会员", text(vip, R.id.vip_time));
		assertEquals(R.mipmap.huanguan, icon(vip, R.id.is_vip));
		assertEquals("￥15      /      1个月", text(vip, R.id.tv1));
		assertEquals("￥40      /      3个月", text(vip, R.id.tv2));
		assertEquals("￥148      /      12个月", text(vip, R.id.tv3));

		// v2 opens the pay screen for the second plan, which SelectPayActivity receives as the
		// string extra type "2".
		Activity pay = AppHost.tap(vip, R.id.v2, SelectPayActivity.class).get();
		assertEquals("2", pay.getIntent().getStringExtra("type"));
		pay.findViewById(R.id.zhifubao).performClick();
		AppHost.idle(100);
		// tuoyuan marks the chosen channel and tuoyuan_kongx marks the other one, so after the
		// Alipay click WeChat shows as unchosen.
		assertEquals(R.mipmap.tuoyuan, icon(pay, R.id.zhifubao_iv));
		assertEquals(R.mipmap.tuoyuan_kongx, icon(pay, R.id.weixin_iv));
		pay.findViewById(R.id.submit).performClick();
		AppHost.waitFor("the charge", () -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent charge = shadowOf(pay).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), charge.getComponent().getClassName());
		String json = charge.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE");
		// The amount is in units of one hundredth of a yuan: the ¥40 three-month plan gives 4000.
		assertTrue(json, json.contains("\"channel\":\"alipay\"") && json.contains("\"amount\":4000"));

		Activity payment = Robolectric.buildActivity(PaymentActivity.class, charge).setup().get();
		// The PaymentActivity built from the charge intent sets a result, and that result is
		// delivered to the pay screen the way Android would on return.
		shadowOf(pay).receiveResult(charge, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
		pay.finish();
		((TextView) vip.findViewById(R.id.vip_time)).setText("");
		controller.pause().resume();
		AppHost.waitFor("the membership again", () -> !((TextView) vip.findViewById(R.id.vip_time)).getText().toString().isEmpty());
		assertEquals("尚未开通会员", text(vip, R.id.vip_time));
		assertEquals(R.mipmap.huanguan, icon(vip, R.id.is_vip));
	}
}
